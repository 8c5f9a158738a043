// Stand-in for the cloud storage SDK (not served): error of a cloud call.
package com.cloud.sdk.core;

public class CloudException extends RuntimeException {
    public CloudException(String message) {
        super(message);
    }
}
