// Stand-in for the cloud storage SDK (not served): a file or folder in the cloud.
package com.cloud.sdk.model;

public class CloudItem {
}
