// Stand-in for the maker's framework (not available): creates the request queue. Requests are
// sent with java.net.HttpURLConnection by the served Volley's dispatcher threads (Volley's own
// HTTP stacks need Apache HTTP classes that are not on the class path).
package com.chinaway.framework.swordfish.network.http.toolbox;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.chinaway.framework.swordfish.network.http.m_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class l {

    /** A started queue with a disk cache under the app's cache folder. */
    public static m_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        m_2 queue = new m_2(new DiskBasedCache(cacheDir), new UrlConnectionNetwork());
        queue.start();
        return queue;
    }

    /** Performs one request over HttpURLConnection, retrying as the request's policy allows. */
    static final class UrlConnectionNetwork implements Network {

        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            long start = SystemClock.elapsedRealtime();
            while (true) {
                HttpURLConnection connection = null;
                try {
                    Map<String, String> headers = new HashMap<String, String>();
                    Cache.Entry entry = request.getCacheEntry();
                    if (entry != null) {
                        if (entry.etag != null) {
                            headers.put("If-None-Match", entry.etag);
                        }
                        if (entry.lastModified > 0) {
                            headers.put("If-Modified-Since",
                                    e.httpDateFormat().format(new Date(entry.lastModified)));
                        }
                    }
                    headers.putAll(request.getHeaders());

                    connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    connection.setConnectTimeout(request.getTimeoutMs());
                    connection.setReadTimeout(request.getTimeoutMs());
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    writeMethodAndBody(connection, request);

                    int status = connection.getResponseCode();
                    if (status == -1) {
                        throw new IOException("Could not retrieve response code from HttpUrlConnection.");
                    }
                    Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                            responseHeaders.put(header.getKey(), header.getValue().get(0));
                        }
                    }
                    long elapsed = SystemClock.elapsedRealtime() - start;

                    if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        if (entry == null) {
                            return new NetworkResponse(status, null, responseHeaders, true, elapsed);
                        }
                        Map<String, String> merged = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                        if (entry.responseHeaders != null) {
                            merged.putAll(entry.responseHeaders);
                        }
                        merged.putAll(responseHeaders);
                        return new NetworkResponse(status, entry.data, merged, true, elapsed);
                    }

                    byte[] body = readBody(connection, request.getMethod(), status);
                    NetworkResponse response = new NetworkResponse(status, body, responseHeaders, false, elapsed);
                    if (status >= 200 && status <= 299) {
                        return response;
                    }
                    if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                        retry(request, new AuthFailureError(response));
                    } else {
                        throw new ServerError(response);
                    }
                } catch (SocketTimeoutException ex) {
                    retry(request, new TimeoutError());
                } catch (MalformedURLException ex) {
                    throw new RuntimeException("Bad URL " + request.getUrl(), ex);
                } catch (IOException ex) {
                    throw new NoConnectionError(ex);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }

        private static void retry(Request<?> request, VolleyError error) throws VolleyError {
            RetryPolicy policy = request.getRetryPolicy();
            policy.retry(error);
            request.addMarker("retry [timeout=" + request.getTimeoutMs() + "]");
        }

        private static void writeMethodAndBody(HttpURLConnection connection, Request<?> request)
                throws IOException, AuthFailureError {
            switch (request.getMethod()) {
                case Request.Method.DEPRECATED_GET_OR_POST:
                    byte[] postBody = request.getPostBody();
                    if (postBody != null) {
                        connection.setRequestMethod("POST");
                        writeBody(connection, request.getPostBodyContentType(), postBody);
                    }
                    break;
                case Request.Method.GET:
                    connection.setRequestMethod("GET");
                    break;
                case Request.Method.DELETE:
                    connection.setRequestMethod("DELETE");
                    break;
                case Request.Method.POST:
                    connection.setRequestMethod("POST");
                    writeBody(connection, request.getBodyContentType(), request.getBody());
                    break;
                case Request.Method.PUT:
                    connection.setRequestMethod("PUT");
                    writeBody(connection, request.getBodyContentType(), request.getBody());
                    break;
                case Request.Method.HEAD:
                    connection.setRequestMethod("HEAD");
                    break;
                case Request.Method.OPTIONS:
                    connection.setRequestMethod("OPTIONS");
                    break;
                case Request.Method.TRACE:
                    connection.setRequestMethod("TRACE");
                    break;
                case Request.Method.PATCH:
                    // HttpURLConnection has no PATCH; it goes as POST with the usual override header.
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                    writeBody(connection, request.getBodyContentType(), request.getBody());
                    break;
                default:
                    throw new IllegalStateException("Unknown method type.");
            }
        }

        private static void writeBody(HttpURLConnection connection, String contentType, byte[] body)
                throws IOException {
            if (body == null) {
                return;
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }

        private static byte[] readBody(HttpURLConnection connection, int method, int status) throws IOException {
            if (method == Request.Method.HEAD || status == HttpURLConnection.HTTP_NO_CONTENT
                    || (status >= 100 && status < 200)) {
                return new byte[0];
            }
            InputStream in;
            try {
                in = connection.getInputStream();
            } catch (IOException ex) {
                in = connection.getErrorStream();
            }
            if (in == null) {
                return new byte[0];
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
