// Stand-in for the cloud SDK's HTTP header type (com.client.net, not served): a name/value pair.
package com.client.net.header;

public class HttpHeader {
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
