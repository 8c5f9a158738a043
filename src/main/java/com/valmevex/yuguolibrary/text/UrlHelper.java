/*
 * Makes a scheme-less address absolute by prefixing a fixed base URL. Addresses with a scheme pass
 * through unchanged, and null or empty input yields an empty string.
 */
package com.valmevex.yuguolibrary.text;

import android.net.Uri;

public class UrlHelper {
    public static String completeUrl(String inputUrl) {
        String realUrl = "";

        if (!StringUtils2.isNullOrEmpty(inputUrl)) {
            Uri uri = Uri.parse(inputUrl);

            if (uri.getScheme() == null) {
                realUrl = "http://cdn.example/" + inputUrl;
            } else {
                realUrl = inputUrl;
            }

        }

        return realUrl;
    }
}
