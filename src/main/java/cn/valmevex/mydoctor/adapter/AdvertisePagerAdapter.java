/*
 * Shows a ViewPager of advertisement banners, each page an ImageView whose picture and click
 * action come from one YGAdvertisement. Pages are built through getView2, which the recycling base
 * class calls with a reused view when one is free, so a holder kept in the view's tag avoids
 * setting up the ImageView again. A one-shot pre-draw listener records the size of the first page
 * laid out into fields shared by the whole adapter. Replacing the list through setAdvertisements
 * resizes the bitmap array and calls notifyDataSetChanged, which also scraps the recycled views
 * held by the base class.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.utils.AdvertisementManager;

import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvertisePagerAdapter extends RecyclingPagerAdapter {
    private int measuredWidth;
    private int measuredHeight;
    private boolean sizeMeasured = false;
    private Context context;
    private List<YGAdvertisement> advertisements = new ArrayList<>();
    private HashMap<String, String> extras = new HashMap<>();
    private int pageLimit = 25;
    private int spacing = 8;
    public Bitmap[] bitmaps = null;

    public void setAdvertisements(List<YGAdvertisement> advertisements) {
        this.bitmaps = null;
        this.advertisements = advertisements;
        // Must run after the list is assigned, since getCount reads the new list's size; a list of
        // 5 ads gives an array of 5 empty slots.
        bitmaps = new Bitmap[getCount()];
        notifyDataSetChanged();
    }

    public List<YGAdvertisement> getAdvertisements() {
        return advertisements;
    }

    public AdvertisePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView2(int position, View convertView, ViewGroup container) {
        // A new ImageView gets its holder and scale type once; a recycled one already carries both
        // in its tag.
        ImageHolder holder;
        if (convertView == null) {
            convertView = new ImageView(context);
            holder = new ImageHolder();
            holder.imageView = ((ImageView) convertView);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        final YGAdvertisement advertisement = advertisements.get(position);

        //首先快速加载，如果未获取图片尺寸，则对图片尺寸进行测量
        final ImageView image = holder.imageView;
        // Each bind adds a listener, but it removes itself on its first pre-draw. The shared
        // sizeMeasured flag means only the first page ever measured sets the width and height;
        // later pages leave them alone.
        image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                image.getViewTreeObserver().removeOnPreDrawListener(this);
                if (!sizeMeasured) {
                    sizeMeasured = true;
                    measuredWidth = image.getMeasuredWidth();
                    measuredHeight = image.getMeasuredHeight();
                }
                return true;
            }
        });
        // A non-empty local path is loaded from storage, otherwise the banner is loaded through
        // ImageLoader.load.
        if (StringUtils2.isNullOrEmpty(advertisement.picSdPath)) {
            ImageLoader.INSTANCE.load(advertisement.banner, holder.imageView);
        } else {
            loadImage(advertisement.picSdPath, holder.imageView);
        }
        // The click listener is replaced on every bind, so a recycled view opens the ad for its
        // current position and not the one it showed before.
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdvertisementManager.handleAdvertisementClick(context, advertisement, false, null);
            }
        });
        return convertView;
    }

    private void loadImage(String imageURL, ImageView imageView) {
        ImageLoader.INSTANCE.loadLocal(imageURL, imageView, 0);
    }

    @Override
    public int getCount() {
        return advertisements.size();
    }

    /**
     * Kept in the view's tag so a recycled view can hand back its ImageView without a cast or
     * lookup.
     */
    private class ImageHolder {
        ImageView imageView;
    }
}
