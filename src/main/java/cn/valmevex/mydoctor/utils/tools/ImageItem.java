package cn.valmevex.mydoctor.utils.tools;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One image entry with a name, a bitmap and a selection flag, unselected by default.
 */
public class ImageItem implements Serializable {
    public String name;
    public Bitmap bitmap;
    public boolean selected = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
