package cn.valmevex.mydoctor.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valmevex.yuguolibrary.text.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen viewer for a list of image urls: swipe between them, pinch to zoom, tap to close.
 * The page number ("2/5") and, when names are given, the name of the shown image are written at
 * the bottom.
 */
public class BigImgDialog extends Dialog {

    private final List<String> urls;
    private final List<String> names;
    private final int position;
    private TextView indexView;
    private TextView nameView;

    public BigImgDialog(Context context, List<String> urls) {
        this(context, urls, null, 0);
    }

    public BigImgDialog(Context context, List<String> urls, int position) {
        this(context, urls, null, position);
    }

    /**
     * names may be null or shorter than urls; an image without a name shows no caption.
     */
    public BigImgDialog(Context context, List<String> urls, List<String> names, int position) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.urls = urls != null ? urls : new ArrayList<String>();
        this.names = names;
        this.position = position;
        init(context);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        HackyViewPager pager = new HackyViewPager(context);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        float density = context.getResources().getDisplayMetrics().density;
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        nameParams.bottomMargin = (int) (48 * density);
        root.addView(nameView, nameParams);

        indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        indexView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        indexParams.bottomMargin = (int) (16 * density);
        root.addView(indexView, indexParams);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                showCaption(page);
            }
        });
        int start = position >= 0 && position < urls.size() ? position : 0;
        pager.setCurrentItem(start);
        showCaption(start);
    }

    private void showCaption(int page) {
        indexView.setText(urls.isEmpty() ? "" : (page + 1) + "/" + urls.size());
        String name = names != null && page < names.size() ? names.get(page) : null;
        nameView.setText(name == null ? "" : name);
        nameView.setVisibility(name == null || name.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            PhotoView photoView = new PhotoView(container.getContext());
            ImageLoader.INSTANCE.display(urls.get(page), photoView);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    dismiss();
                }
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }
    }
}
