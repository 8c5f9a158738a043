package cn.valmevex.mydoctor.utils.tools;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One app entry: its display label, icon and the intent it carries.
 */
public class AppItem {
    public CharSequence label;
    public Drawable icon;
    public Intent intent;
}
