/*
 * Collects request parameters in a mutable map through chained put calls and converts them on
 * demand: to a string map through toString, to a copied object map, or to a URL query string. Each
 * conversion builds a new map, so later puts don't change a map already returned. BaseHttpRequest
 * uses the string form for its params map and, when no other body is set, as its JSON body.
 */
package cn.valmevex.mydoctor.framework;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 请求参数
 */
public class RequestParams {

    /**
     * A later put with the same key replaces the earlier value.
     */
    Map<String, Object> params = new HashMap<String, Object>();
    
    /**
     * Returns this so calls chain, e.g. new RequestParams().put("page", 1).put("q", "a").
     */
    public RequestParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> toStringMap() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        for(String key: params.keySet()) {
            // toString is called on each value, so a null value throws NullPointerException; an
            // Integer 5 becomes "5".
            paramsMap.put(key, params.get(key).toString());
        }
        return paramsMap;
    }
    
    /**
     * Same as toStringMap.
     */
    public Map<String, String> toMap() {
        return toStringMap();
    }

    /**
     * Copies the values as they are, with no string conversion.
     */
    public Map<String, Object> toObjectMap() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        for(String key: params.keySet()) {
            paramsMap.put(key, params.get(key));
        }
        return paramsMap;
    }

    /**
     * Same as toObjectMap: a new map for a request body.
     */
    public Map<String, Object> newHandler() {
        return toObjectMap();
    }

    /**
     * Starts with ? and joins UTF-8 encoded key=value pairs with &, in HashMap iteration order. An
     * empty map gives an empty string, and {q: "a b"} gives ?q=a+b.
     */
    public String toQueryString() {
        StringBuilder encodedParams = new StringBuilder();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap = toStringMap();
        String paramsEncoding = getEncoding();
        try {
            if(paramsMap.size() >0) {
                Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
                encodedParams.append("?");
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    if(iter.hasNext()) {
                        encodedParams.append('&');
                    }
                }
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    private String getEncoding() {
        return "UTF-8";
    }
    
}
