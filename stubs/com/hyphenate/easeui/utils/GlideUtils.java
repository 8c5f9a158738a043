// Stand-in for the EaseUI image helper (not served): loads through the served Glide 3.x.
package com.hyphenate.easeui.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class GlideUtils {
    public static final GlideUtils INSTANCE = new GlideUtils();

    private GlideUtils() {
    }

    public void load(String url, ImageView view) {
        if (view != null) {
            Glide.with(view.getContext()).load(url).into(view);
        }
    }
}
