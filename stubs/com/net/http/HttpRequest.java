// Stand-in for the cloud SDK's request interface (not served): what UrlConnection reads of a request.
package com.net.http;

import com.client.net.header.HttpHeader;

import java.net.URL;
import java.util.List;

public interface HttpRequest {
    URL getUrl();

    HttpMethod getMethod();

    List<HttpHeader> getHeaders();
}
