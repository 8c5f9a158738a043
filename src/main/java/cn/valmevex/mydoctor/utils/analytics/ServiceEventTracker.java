/*
 * Reports a "Home" event carrying the given label to both Umeng and Baidu analytics, then opens
 * the services web page in the app's browser activity.
 */
package cn.valmevex.mydoctor.utils.analytics;

import android.content.Context;

import cn.valmevex.mydoctor.activity.web.BrowserActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ServiceEventTracker {

    public static void trackHomeEvent(Context context, String label) {
        HashMap<String, String> map = new HashMap<>();
        map.clear();
        map.put("Home", label);

        // umeng
        MobclickAgent.onEvent(context, "Home", map);

        // baidu
        StatService.onEvent(context, "Home", label);

        BrowserActivity.start(context, "http://web.example/services.html");
    }
}
