/*
 * Pages a list of images in a ViewPager, each with an optional text description shown in a bottom
 * sheet under the picture. Every page is inflated fresh in instantiateItem and removed in
 * destroyItem, and the inflated view itself is the page key. An image path is tried first as a
 * file path as given, then relative to the medical record files directory, and only then as a
 * network URL. The description list, when given, is read by the same index as the image list.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordActivity;

import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.UrlHelper;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class BigImageAdapter extends PagerAdapter {


    private Context context;
    private List<String> imageUrls;
    private List<String> descriptions;
    private int descriptionHeight;

    public BigImageAdapter(Context context, List<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.context = context;
        // The description area takes a quarter of the screen height, e.g. 480 px on a 1920 px
        // screen.
        descriptionHeight = ScreenUtil.getHeightPixels() / 4;

    }

    public BigImageAdapter(Context context, List<String> imageUrls, List<String> descriptions) {
        this.imageUrls = imageUrls;
        this.descriptions = descriptions;
        this.context = context;
        descriptionHeight = ScreenUtil.getHeightPixels() / 4;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view returned by instantiateItem is the key, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.case_img_item_no_center_crop, null);
        PhotoView imageView = (PhotoView) view.findViewById(R.id.imageView);
        // The placeholder shows until a load replaces it, and stays when the URL is null or empty.
        imageView.setImageResource(R.drawable.plugin_camera_no_pictures);
        String imgUrl = imageUrls.get(position);
        if (!StringUtils2.isNullOrEmpty(imgUrl)) {
            loadImage(imgUrl, imageView);
        }
        TextView tvImageDesc = (TextView) view.findViewById(R.id.tv_image_desc);
        LinearLayout.LayoutParams tvImageDescLp = (LinearLayout.LayoutParams) tvImageDesc.getLayoutParams();
        tvImageDescLp.height = descriptionHeight;

        NestedScrollView nsvText = (NestedScrollView) view.findViewById(R.id.nsv_text);
        // Nested scrolling is switched off for the text, and the bottom sheet wraps the same
        // scroll view.
        nsvText.setNestedScrollingEnabled(false);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(nsvText);

        // A page has a description only if the list exists, is not empty and its entry at this
        // position is not empty; then the sheet opens, otherwise it is cleared and collapsed.
        if (descriptions != null && !descriptions.isEmpty() && !StringUtils2.isNullOrEmpty(descriptions.get(position))) {
            tvImageDesc.setText(descriptions.get(position));
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            tvImageDesc.setText("");
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        container.addView(view);
        return view;
    }

    private void loadImage(String albumUrl, ImageView imageView) {
        // For an album path "a/b.jpg" the second candidate is the files directory path with
        // "a/b.jpg" appended; a network load follows only when neither file exists.
        String filesAlbumUrl = MedicalRecordActivity.filesDirPath + albumUrl;
        File file = new File(albumUrl);
        File filesFile = new File(filesAlbumUrl);
        if (file.exists()) {
            loadLocalImage(albumUrl, imageView);

        } else if (filesFile.exists()) {
            loadLocalImage(filesAlbumUrl, imageView);

        } else {
            loadNetImage(UrlHelper.completeUrl(albumUrl), imageView);
        }
    }

    private void loadLocalImage(String imageUrl, ImageView imageView) {
        ImageLoader.INSTANCE.loadLocal(imageUrl, imageView, 0);
    }

    private void loadNetImage(String imageUrl, ImageView imageView) {
        // Network images use load options passed as fixed numbers, unlike the local loader, which
        // takes a single 0.
        ImageLoader.INSTANCE.loadWithOptions(imageUrl, imageView, 4, -1, -1, -1);
    }
}
