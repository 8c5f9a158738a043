// Stand-in for the ShareSDK entry point (not served): hands out the sign-in-less platform stand-ins.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    public static void stopSDK() {
    }

    public static void stopSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /** The platforms the share page offers: those this stand-in has. */
    public static Platform[] getPlatformList() {
        return new Platform[] {getPlatform(Wechat.NAME), getPlatform(QQ.NAME), getPlatform(SinaWeibo.NAME)};
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }
}
