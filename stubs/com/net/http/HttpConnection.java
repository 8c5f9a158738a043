// Stand-in for the cloud SDK's connection interface (not served), which UrlConnection implements.
package com.net.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface HttpConnection {
    void setFollowRedirects(boolean enabled);

    void addHeader(String name, String value);

    OutputStream getOutputStream();

    InputStream getResponseBody();

    int getResponseCode();

    String getResponseMessage();

    void disconnect();

    Map<String, String> getHeaders();

    String getMethod();
}
