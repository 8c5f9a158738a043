/*
 * Splits a URL into its path and query parameters and rebuilds it. path drops the query, filter
 * extracts non-empty parameters, purify overlays default parameters onto that map, and merge
 * appends a map back onto a URL. filter may return null, which purify accepts by starting from a
 * new map.
 */
package com.youzan.androidsdk.tool;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class UrlParse {

    /***
     * 获取uri中的path，去除query
     * @param uri
     * @return
     */
    public static String path(String uri) {
        // Null or empty input is returned as given. Otherwise the query is cleared and other
        // parts, such as a fragment, are kept.
        if (!TextUtils.isEmpty(uri)) {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            builder.clearQuery();
            uri = builder.build().toString();
        }
        return uri;
    }

    /***
     * 去除无效的query参数，并把url中的query和指定的query合并且去重
     * @param urlQuery 页面地址中的query参数
     * @param defaultQuery 业务默认query参数
     * @return
     */
    public static Map<String, String> purify(Map<String, String> urlQuery, Map<String, String> defaultQuery) {
        return purify(urlQuery, defaultQuery, true);
    }

    /***
     * 去除无效的query参数，并把url中的query和指定的query合并且去重
     * @param urlQuery
     * @param defaultQuery
     * @param append
     * @return
     */
    public static Map<String, String> purify(Map<String, String> urlQuery, Map<String, String> defaultQuery, boolean append) {
        //合并相同的query
        Map<String, String> dest;
        if (urlQuery != null) {
            // A non-null urlQuery is modified in place and returned, so the caller's map gains the
            // defaults.
            dest = urlQuery;
        } else {
            dest = new LinkedHashMap<String, String>();
        }
        if (append && defaultQuery != null && defaultQuery.size() > 0) {
            for (Map.Entry<String, String> entry : defaultQuery.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key)) {
                    value = TextUtils.isEmpty(value) ? "" : value;
                    // Defaults replace url values on matching keys. Empty keys are skipped, and
                    // null or empty values are stored as "".
                    dest.put(key, value);
                }
            }
        }
        return dest;
    }

    /***
     * 过滤无效的query参数
     * @param uri
     * @return
     */
    public static Map<String, String> filter(String uri) {
        Map<String, String> queryMap = new LinkedHashMap<String, String>();
        //提取url中的query参数
        if (!TextUtils.isEmpty(uri)) {
            // The split only detects whether a "?" exists. Names and values are then read through
            // Uri, which returns the first value of a repeated name.
            String[] parts = uri.split("\\?");
            if (parts.length > 1) {
                Uri uriObj = Uri.parse(uri);
                Set<String> queryNames = uriObj.getQueryParameterNames();
                if (queryNames != null && queryNames.size() > 0) {
                    for (String queryName : queryNames) {
                        String queryValue = uriObj.getQueryParameter(queryName);
                        if (!TextUtils.isEmpty(queryValue)) {
                            queryMap.put(queryName, queryValue);
                        }
                    }
                }
            }
        }
        // Returns null rather than an empty map when no parameter has a non-empty value.
        return queryMap.isEmpty() ? null : queryMap;
    }

    /***
     * 合并query到uri中去
     * @param uri
     * @param query
     * @return
     */
    public static String merge(String uri, Map<String, String> query) {
        if (query != null && query.size() != 0 && !TextUtils.isEmpty(uri)) {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // appendQueryParameter adds rather than replaces, so a key already in uri appears
                // twice, e.g. a?x=1 with {x:2} gives a?x=1&x=2.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            uri = builder.build().toString();
        }
        return uri;
    }
}
