/*
 * Tests whether a file or URI points to a decodable image by reading only its header, and resolves
 * image URIs to file paths. isImageUri first turns the URI into a path through getFilePath, then
 * runs the same header check as isImageFile.
 */
package com.valmevex.yuguolibrary.text;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ImageFiles {
    public static boolean isImageFile(File file) {
        BitmapFactory.Options options = null;

        if (options == null)
            options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeFile fills only the size fields and returns no
        // bitmap. A failed decode leaves outWidth and outHeight at -1, which the return reads as
        // not an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
    }

    public static boolean isImageUri(Context context, Uri uri) {
        String path = getFilePath(context, uri);
        BitmapFactory.Options options = null;

        if (options == null)
            options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
    }

    /**
     * 根据图片uri获取文件路径
     */
    public static String getFilePath(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            // A bare path with no scheme and a file: URI both yield their path part. Any scheme
            // other than file or content leaves the result null.
            if (scheme == null)
                filePath = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // For content: URIs the path comes from the MediaStore DATA column of the first
                // row. A missing cursor, row or column returns null.
                Cursor cursor = context
                        .getContentResolver()
                        .query(uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA},
                                null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            filePath = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }
}
