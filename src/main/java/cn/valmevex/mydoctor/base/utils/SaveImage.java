package cn.valmevex.mydoctor.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image cache of the other version's screens: bitmaps are kept in memory by URL (one cache for
 * all), and each one loaded is also written, under the last part of its URL, into the folder
 * `imagepath` names at that time.
 */
public class SaveImage implements ImageLoader.ImageCache {

    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    /** Folder the next loaded bitmap is written into; null writes none. */
    public String imagepath;

    @Override
    public Bitmap getBitmap(String url) {
        return MEMORY.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        MEMORY.put(url, bitmap);
        if (imagepath == null) {
            return;
        }
        File folder = new File(imagepath);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, url.substring(url.lastIndexOf('/') + 1)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The image file decoded at the largest power-of-two reduction that still covers width x height. */
    public Bitmap smartImage(String file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file, options);
    }
}
