/*
 * Renders text into a new ARGB_8888 bitmap of the given size by drawing the Picture from
 * TextPictureBuilder laid out over the whole area; when text is null, empty or "null", the bitmap
 * is instead filled black.
 */
package com.valmevex.yuguolibrary.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valmevex.yuguolibrary.picture.TextPictureBuilder;

public class TextBitmapUtils {
    /**
     * 生成文字位图
     *
     * @param width     宽度(px)
     * @param height    高度(px)
     * @param text      文字
     */
    public static Bitmap createTextBitmap(int width, int height, String text) {
        // width and height must be positive, or createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.BLACK);

        if (!StringUtils2.isNullOrEmpty(text)) {
            TextPictureBuilder textPictureBuilder = TextPictureBuilder.createPicture(text, 0, 0, width, height);
            canvas.drawPicture(textPictureBuilder.toPicture());
        } else {
            canvas.drawRect(new Rect(0, 0, width, height), paint);
        }
        return bitmap;
    }

}
