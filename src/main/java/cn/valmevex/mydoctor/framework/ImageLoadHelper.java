package cn.valmevex.mydoctor.framework;

import android.widget.ImageView;

import com.valmevex.yuguolibrary.text.ImageLoader;

/**
 * Single-instance entry for showing a remote image in a view.
 */
public enum ImageLoadHelper {
    INSTANCE;

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.INSTANCE.display(url, imageView);
    }
}
