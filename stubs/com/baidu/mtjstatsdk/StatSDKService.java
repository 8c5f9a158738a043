// Stand-in for Baidu MTJ statistics (not served): records nothing.
package com.baidu.mtjstatsdk;

import android.content.Context;

public class StatSDKService {

    public static void onResume(Context context, String pageName) {
    }

    public static void onPause(Context context, String pageName) {
    }
}
