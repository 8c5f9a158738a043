/*
 * Maps null or empty input to an empty string, so the result is never null; other input is parsed
 * to check for a scheme.
 */
package com.hyphenate.easeui.utils;

import android.net.Uri;
import android.text.TextUtils;

public class QiNiuUtils {

    public static  String convertUrl(String url){
        if(TextUtils.isEmpty(url)){
            url="";
        }else{
            Uri uri=Uri.parse(url);
            if(uri.getScheme()==null){
                url=""+url;
            }
        }
       return  url;
    }
}
