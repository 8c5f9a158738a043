package cn.valmevex.mydoctor.utils.tools;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHolder {

    private static Resources resources;
    private static String packageName;

    /**
     * Stores the context's package name and Resources for static access.
     */
    public static void init(Context context) {
        packageName = context.getPackageName();
        resources = context.getResources();
    }
}
