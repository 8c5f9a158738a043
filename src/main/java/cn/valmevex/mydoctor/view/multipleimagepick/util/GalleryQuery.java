/*
 * Collects the file paths of images in the external MediaStore into CustomGallery items. getImages
 * sorts by modification date and then reverses the list, so the most recently modified images come
 * first. queryImages takes any sort column and an optional reversal of the finished list.
 */
package cn.valmevex.mydoctor.view.multipleimagepick.util;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.valmevex.mydoctor.view.multipleimagepick.model.CustomGallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryQuery {

    public static List<CustomGallery> getImages(Activity activity)
    {
        return queryImages(activity,MediaStore.Images.ImageColumns.DATE_MODIFIED,true);
    }

    public static List<CustomGallery> queryImages(Activity activity, String sortMethod, boolean reverse){
        List<CustomGallery> list = new ArrayList<CustomGallery>();
        try{
            String columns[] = new String[] {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID};
            // sortMethod is passed as the SQL sort order, so a bare column name sorts ascending.
            // If any exception is thrown, the items read so far are still returned.
            Cursor imageCursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,columns,null,null,sortMethod);
            if((imageCursor!=null) && (imageCursor.getCount()>0)){
                while (imageCursor.moveToNext()){
                    CustomGallery item = new CustomGallery();
                    // Only the DATA path is copied into each item; the requested _ID column is not
                    // read.
                    int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    item.path = imageCursor.getString(dataColumnIndex);
                    list.add(item);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reversal happens after the query, so it also applies to a partial list left by an
        // exception.
        if(reverse){
            Collections.reverse(list);
        }
        return list;
    }
}
