/*
 * Pages through the images passed in the "preview_data" extra and shows the current position as
 * "n/total". Either the back control or the confirm text puts the paths of items still marked
 * selected into "preview_data" with RESULT_OK before closing, and GalleryActivity reads that list
 * back. The adapter is built in initData and filled in initListeners, so that order is needed.
 */
package cn.valmevex.mydoctor.view.multipleimagepick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.view.multipleimagepick.adapter.GalleryPreviewAdapter;
import cn.valmevex.mydoctor.view.multipleimagepick.model.CustomGallery;
import cn.valmevex.mydoctor.view.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class GalleryPreviewActivity extends BaseActivity {
    TextView positionText;
    TextView confirmText;
    LinearLayout backLayout;
    HackyViewPager viewPager;
    GalleryPreviewAdapter adapter;

    /**
     * Size of the received list; the denominator of the position label.
     */
    int totalCount;
    ArrayList<CustomGallery> previewData;
    /**
     * Zero-based index of the page shown, kept by the page listener.
     */
    int currentPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.multiple_image_pick_gallery_preview;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before going back so the caller still gets the selection when
                // the user leaves this way.
                final GalleryPreviewActivity activity = GalleryPreviewActivity.this;
                activity.finishWithSelection();
                activity.onBackPressed();
            }
        });
        positionText = (TextView) findViewById(R.id.tv_position);
        confirmText = (TextView) findViewById(R.id.tv_ok);
        confirmText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GalleryPreviewActivity activity = GalleryPreviewActivity.this;
                activity.finishWithSelection();
                activity.finish();
            }
        });

        viewPager = (HackyViewPager) findViewById(R.id.hvp_preview);
        viewPager.setOnPageChangeListener(pageChangeListener);
        adapter = new GalleryPreviewAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        previewData = intent.<CustomGallery> getParcelableArrayListExtra("preview_data");

        // With no images to show there is nothing to preview, so the activity closes at once.
        if (previewData == null || previewData.size() <= 0) {
            finish();
            return;
        }

        totalCount = previewData.size();
        // A missing extra gives 1; GalleryActivity always passes 0.
        currentPosition = intent.getIntExtra("preview_position", 1);
        updatePositionText();

        adapter.setGalleries(previewData);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Only page selection matters here, to keep the position label current.
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            updatePositionText();
        }
    };

    /**
     * Converts the zero-based index to a one-based label: index 0 of 3 reads "1/3".
     */
    private void updatePositionText() {
        String text = currentPosition + 1 + "/" + totalCount;
        positionText.setText(text);
    }

    /**
     * Keeps only items whose isSelected flag is still set, so any deselected in the pager drop out
     * of the returned list.
     */
    private void finishWithSelection() {
        ArrayList<String> selectedData = new ArrayList<String>();
        List<CustomGallery> galleries = adapter.getGalleries();
        for (int i = 0; i < galleries.size(); i++) {
            CustomGallery gallery = galleries.get(i);
            if (gallery.isSelected) {
                selectedData.add(gallery.path);
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("preview_data", selectedData);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }
}
