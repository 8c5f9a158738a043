/*
 * Supplies pages for a pager that previews the picked images at full size with zooming. getView2
 * binds each entry's path to a PhotoView through ImageLoader and a Glide target. A tap on the
 * selected area flips the entry's isSelected flag in the shared galleries list, which setGalleries
 * fills and getGalleries exposes.
 */
package cn.valmevex.mydoctor.view.multipleimagepick.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.RecyclingPagerAdapter;
import cn.valmevex.mydoctor.view.multipleimagepick.model.CustomGallery;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.valmevex.yuguolibrary.text.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 画廊预览适配器
 *
 */
public class GalleryPreviewAdapter extends RecyclingPagerAdapter {
    Activity activity;
    List<CustomGallery> galleries = new ArrayList<>();

    public GalleryPreviewAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView2(final int position, View convertView,
                         ViewGroup container) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.multiple_image_pick_gallery_preview_adapter_inflate, null);
            holder = new ViewHolder();
            holder.photoView = (PhotoView) convertView.findViewById(R.id.pv_image);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.selectedLayout = (LinearLayout) convertView.findViewById(R.id.ll_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A fresh attacher is made on every bind, recycled views included, and kept in the holder
        // so the load callback below can reach it.
        holder.attacher = new PhotoViewAttacher(holder.photoView);

        CustomGallery entity = galleries.get(position);
        if (entity != null) {
            ImageLoader.INSTANCE.display(entity.path,
                    new GlideDrawableImageViewTarget(holder.photoView) {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            // Once the drawable is set, update() recalculates the zoom state for
                            // the new image size.
                            holder.attacher.update();
                        }
                    }, R.drawable.plugin_camera_no_pictures);
            holder.selectedIcon.setSelected(entity.isSelected);
            // The listener is replaced on each bind and captures this position, so a tap toggles
            // that entry and refreshes the pages.
            holder.selectedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    galleries.get(position).isSelected = !galleries.get(position).isSelected;
                    holder.selectedIcon.setSelected(galleries.get(position).isSelected);
                    notifyDataSetChanged();
                }
            });
        } else {
            // A null entry is removed during binding and the pager refreshes, shifting later
            // positions down by one.
            galleries.remove(position);
            notifyDataSetChanged();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return galleries.size();
    }

    class ViewHolder {
        PhotoView photoView;
        ImageView selectedIcon;
        LinearLayout selectedLayout;
        PhotoViewAttacher attacher;
    }

    public List<CustomGallery> getGalleries() {
        return galleries;
    }

    public void setGalleries(List<CustomGallery> galleries) {
        try {
            this.galleries.clear();
            // Copies the references into the internal list. A null argument throws inside the try,
            // leaving the list empty before the refresh.
            this.galleries.addAll(galleries);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
}
