/*
 * Pages through a list of image URLs, each page an ImageView that stretches its picture to fill
 * the page. Each view is created once and later reused through a holder kept in the view's tag.
 * Replacing the URL list notifies the pager.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valmevex.mydoctor.framework.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class HospitalPagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<String> imageUrls = new ArrayList<>();

    public HospitalPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView2(int position, View view, ViewGroup container) {

        HospitalViewHolder holder;

        if (view == null) {

            view = new ImageView(context);
            holder = new HospitalViewHolder(this);
            holder.imageView = (ImageView) view;
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);

        } else {

            holder = (HospitalViewHolder) view.getTag();

        }

        // The position is reduced modulo the list size, so with three URLs, position 5 loads the
        // URL at index 2.
        ImageLoadHelper.INSTANCE.displayImage(imageUrls.get(position % imageUrls.size()), holder.imageView);

        return view;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to it
     * appear on the next refresh.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * The recycled page's image view.
     */
    static class HospitalViewHolder {
        final HospitalPagerAdapter adapter;
        ImageView imageView;

        HospitalViewHolder(HospitalPagerAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
