// Stand-in for the cloud storage SDK (not served): a signed-in cloud client.
package com.cloud.sdk.model;

public interface CloudClient {
}
