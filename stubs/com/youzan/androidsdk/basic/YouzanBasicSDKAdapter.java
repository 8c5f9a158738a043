// Stand-in for the Youzan shop SDK basic adapter (not served).
package com.youzan.androidsdk.basic;

public class YouzanBasicSDKAdapter {
}
