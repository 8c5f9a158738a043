// Stand-in for the Hyphenate IM SDK (not served): error codes passed to callbacks.
package com.hyphenate;

public class EMError {
    public static final int GENERAL_ERROR = 1;
}
