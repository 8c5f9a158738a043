// Stand-in for the cloud SDK's HTTP method list (not served); UrlConnection sends these by name.
package com.net.http;

public enum HttpMethod {
    GET, POST, PUT, PATCH, DELETE
}
