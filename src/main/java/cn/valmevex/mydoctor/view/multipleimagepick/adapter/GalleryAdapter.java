/*
 * Backs an AdapterView of local images for picking. setGalleries filters the supplied entries down
 * to existing image files, and getView binds each entry's path into a recycled row through
 * ImageLoader. When showChoose is on, each row's check icon mirrors the entry's isSelected flag.
 * toggleSelection flips that flag and the bound row's icon, and getSelectedGalleries collects the
 * flagged entries. setShowChoose should run before rows are first inflated.
 */
package cn.valmevex.mydoctor.view.multipleimagepick.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.view.multipleimagepick.model.CustomGallery;

import com.valmevex.yuguolibrary.text.ImageFiles;
import com.valmevex.yuguolibrary.text.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 画廊适配器
 *
 */
public class GalleryAdapter extends BaseAdapter {
    Context context;
    List<CustomGallery> galleries = new ArrayList<>();
    /**
     * Read at inflation to set the check icon's visibility, and on each bind to decide whether to
     * apply the selected state.
     */
    boolean showChoose;

    public GalleryAdapter(Context c) {
        context = c;
    }

    public void setShowChoose(boolean showChoose) {
        this.showChoose = showChoose;
    }

    // 获取图片的个数
    public int getCount() {
        return galleries.size();
    }

    // 获取指定位置的图片
    public CustomGallery getGallery(int position) {
        return galleries.get(position);
    }

    // 获取图片ID
    public long getItemId(int position) {
        // Ids are just positions, so they shift when entries are removed.
        return position;
    }

    public Object getItem(int position) {
        return getGallery(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.multiple_image_pick_gallery_adapter_inflate, null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView
                    .findViewById(R.id.rl_parent);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.iv_image);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_choose_tag);
            // Visibility is fixed here at inflation, and a recycled row keeps whatever it got
            // then.
            if (showChoose) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomGallery gallery = getGallery(position);
        try {
            if (gallery != null) {
                ImageLoader.INSTANCE.loadLocal(gallery.path,
                        holder.image, R.drawable.plugin_camera_no_pictures);
                if (showChoose) {
                    holder.checkIcon.setSelected(gallery.isSelected);
                }
            } else {
                // A null entry is dropped at render time and the adapter refreshes, so later
                // positions move up by one.
                galleries.remove(position);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setGalleries(List<CustomGallery> galleries) {
        try {
            this.galleries.clear();
            if (galleries != null && galleries.size() > 0) {
                for (int i = 0; i < galleries.size(); i++) {
                    CustomGallery gallery = galleries.get(i);
                    // An entry survives only if its path exists and ImageFiles accepts it. The
                    // removal edits the caller's list itself.
                    File mFile = new File(gallery.path);
                    boolean mIsImage = mFile.exists() && ImageFiles.isImageFile(mFile);
                    if (!mIsImage) {
                        galleries.remove(i);
                        // 删除后下一项移到当前位置，需重新检查
                        i--;
                    }
                }
                this.galleries.addAll(galleries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RelativeLayout container;
        ImageView image;
        ImageView checkIcon;
    }

    public ArrayList<CustomGallery> getSelectedGalleries() {
        ArrayList<CustomGallery> selectedGalleries = new ArrayList<CustomGallery>();
        for (int i = 0; i < galleries.size(); i++) {
            if (galleries.get(i).isSelected) {
                selectedGalleries.add(galleries.get(i));
            }
        }
        return selectedGalleries;
    }


    public List<CustomGallery> getGalleries() {
        // Returns the live list, so outside edits need notifyDataSetChanged to show.
        return galleries;
    }

    /**
     * view must be a row from getView, whose tag holds the ViewHolder. The flag and icon change
     * without a full refresh.
     */
    public void toggleSelection(View view, int position) {
        CustomGallery entity = getGallery(position);
        entity.isSelected = !entity.isSelected;
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.checkIcon.setSelected(entity.isSelected);
    }
}
