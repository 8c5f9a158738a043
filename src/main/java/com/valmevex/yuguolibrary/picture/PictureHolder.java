/*
 * Pairs a Picture with its bounds and an optional clip rectangle. Only code in this package can
 * create it or set the clip, and only the picture is read back.
 */
package com.valmevex.yuguolibrary.picture;

import android.graphics.Picture;
import android.graphics.RectF;

public class PictureHolder {
    private Picture picture;

    private RectF rect;
    private RectF clipRect = null;

    PictureHolder(Picture picture, RectF bounds) {
        this.picture = picture;
        rect = bounds;
    }

    void setClipRect(RectF clipRect) {
        this.clipRect = clipRect;
    }

    public Picture getPicture() {
        return picture;
    }
}
