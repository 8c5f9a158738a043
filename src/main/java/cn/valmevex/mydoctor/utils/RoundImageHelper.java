/*
 * Produces a solid round-cornered bitmap sized to an ImageView once the view has been measured.
 * roundImage registers a one-shot pre-draw listener whose first pass reads the measured size,
 * draws through createRoundedBitmap and hands the bitmap to the callback.
 */
package cn.valmevex.mydoctor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class RoundImageHelper {
    /**
     * Reset to false at the start of every roundImage call and read in onPreDraw.
     */
    static boolean rendered = false;

    /**
     * The result is a rectangle of fillColor with roundRadius corners.
     */
    public static Bitmap createRoundedBitmap(int scaleWidth, int scaleHeight, int fillColor, float roundRadius)
    {

        // ARGB_8888 keeps the area outside the corners transparent; width and height must both be
        // above 0 or createBitmap throws.
        Bitmap output = Bitmap.createBitmap(scaleWidth,
                scaleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // 画一个标准的圆角矩形框
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        RectF rectF = new RectF(0, 0, scaleWidth, scaleHeight);
        // One radius for both axes, so each corner is a circular arc.
        canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);

        return output;
    }

    public static interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public static void roundImage(final ImageView imageView, final int fillColor, final float roundRadius, final BitmapCallback callback) {
        // rendered is static and shared by every call. The listener removes itself on its first
        // pre-draw pass, which builds the bitmap and calls back.
        rendered = false;
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener before drawing makes it fire once, even if drawing or the
                // callback throws.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (!RoundImageHelper.rendered) {
                    final Bitmap bitmap = createRoundedBitmap(imageView.getMeasuredWidth(), imageView.getMeasuredHeight(), fillColor, roundRadius);
                    if (callback != null) {
                        callback.onBitmapReady(bitmap);
                    }
                }
                // Returning true lets the current frame draw normally.
                return true;
            }
        });
    }
}
