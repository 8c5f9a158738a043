/*
 * Lets the user pick one or several images from a grid and returns the chosen file paths to the
 * caller. The intent action chooses the mode: a single-pick tap returns one path under
 * "single_path" at once. Multiple pick toggles items up to a limit and returns the paths under
 * "multiple_path" when confirmed. In multiple mode the chosen items can be sent to
 * GalleryPreviewActivity with request code 101, and the list it returns replaces the selection.
 * initListeners needs the action from initViews and the views from initData, so those must run
 * before it.
 */
package cn.valmevex.mydoctor.view.multipleimagepick.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.view.multipleimagepick.adapter.GalleryAdapter;
import cn.valmevex.mydoctor.view.multipleimagepick.model.CustomGallery;
import cn.valmevex.mydoctor.view.multipleimagepick.util.GalleryQuery;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
    GridView gridView;
    Handler handler;
    GalleryAdapter adapter;

    TextView emptyText;

    TextView confirmText;
    LinearLayout backLayout;
    Button previewButton;

    /**
     * Upper limit on selected images; it stays 0 in single-pick mode and comes from the
     * "multiple_count" extra (default 9) in multiple mode.
     */
    int maxCount;
    /**
     * Intent action that picks single or multiple mode.
     */
    String action;

    /**
     * Number of images selected so far, kept in step with the adapter's selection by the click
     * listener and by the preview result.
     */
    int selectedCount;

    @Override
    protected int getLayoutId() {
        return R.layout.multiple_image_pick_gallery;
    }

    @Override
    protected void initViews() {
        checkAction();
    }

    /**
     * With no action there is no mode to run in, so the activity closes.
     */
    private void checkAction() {
        action = getIntent().getAction();

        if (StringUtils2.isNullOrEmpty(action)) {
            finish();
            return;
        }
    }

    @Override
    protected void initData() {
        gridView = (GridView) findViewById(R.id.gv_gallery);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        confirmText = (TextView) findViewById(R.id.tv_ok);
        previewButton = (Button) findViewById(R.id.btn_preview);
        emptyText = (TextView) findViewById(R.id.tv_not_have_image);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        previewButton.setOnClickListener(previewClickListener);
    }

    @Override
    protected void initListeners() {
        selectedCount = 0;
        maxCount = 0;
        // The handler is bound to the looper of the thread that builds it, so work posted to it
        // runs there rather than on the thread started below.
        handler = new Handler();
        adapter = new GalleryAdapter(getApplicationContext());
        Intent intent = getIntent();
        if (action.equals("cn.valmevex.mydoctor.ACTION_PICK")) {
            gridView.setOnItemClickListener(singlePickListener);
            adapter.setShowChoose(false);
            confirmText.setVisibility(View.GONE);
        }
        else if (action.equals("cn.valmevex.mydoctor.ACTION_MULTIPLE_PICK")) {
            gridView.setOnItemClickListener(multiplePickListener);
            adapter.setShowChoose(true);
            maxCount = intent.getIntExtra("multiple_count", 9);

            updateConfirmText();
            updateButtonState();

            confirmText.setOnClickListener(doneClickListener);
        }

        gridView.setAdapter(adapter);

        // The new thread only posts the image query and the empty-view update to the handler, then
        // prepares, quits and enters its own looper, which returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.setGalleries(GalleryQuery.getImages(GalleryActivity.this));
                        updateEmptyView();
                    }
                });

                Looper.myLooper().quit();
                Looper.loop();

            }
        }).start();
    }

    /**
     * Shows the "no images" text only when the query gave the adapter nothing.
     */
    private void updateEmptyView() {
        if(adapter.isEmpty()){
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the path of every selected gallery item into a list and returns it with RESULT_OK;
     * with nothing selected the list is empty.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<CustomGallery> galleries = adapter.getSelectedGalleries();
            ArrayList<String> paths = new ArrayList<String>();

            for (int i = 0; i < galleries.size(); i++) {
                paths.add(galleries.get(i).path);
            }

            Intent data = new Intent().putExtra("multiple_path", paths);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * When a tapped item is already selected the count drops. Otherwise it rises only below
     * maxCount. With maxCount 9 and 9 selected, a tap on an unselected item shows a toast and
     * leaves the selection unchanged.
     */
    AdapterView.OnItemClickListener multiplePickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean shouldUpdate = true;
            if (adapter.getGallery(position).isSelected) {
                selectedCount--;
            }
            else {
                if (selectedCount < maxCount) {
                    selectedCount++;
                }
                else {

                    // Posted to the UI thread before the toast is shown.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            ToastUtils.showText(context, String.format(context.getResources().getString(
                                    R.string.only_choose_num), maxCount));
                        }
                    });

                    shouldUpdate = false;
                }
            }

            // The count changes before toggleSelection, so the label and button show the new count
            // as the item flips.
            if (shouldUpdate) {
                updateConfirmText();
                updateButtonState();
                adapter.toggleSelection(view, position);
            }
        }
    };

    /**
     * Returns the tapped item's path at once and closes; there is no selection state in this mode.
     */
    AdapterView.OnItemClickListener singlePickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CustomGallery item = adapter.getGallery(position);
            Intent data = new Intent().putExtra("single_path", item.path);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * Fills the finish label with the count and limit, for example 3 and 9. The label is made
     * visible, and it is drawn in white only when at least one item is chosen.
     */
    final void updateConfirmText() {
        String text = String.format(context.getResources()
                .getString(R.string.multiple_pick_image_finish), selectedCount, maxCount);
        confirmText.setText(text);
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setTextColor(context.getResources().getColor(
                selectedCount > 0 ? R.color.white : R.color.transparent_white));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or carry another request code leave the selection as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    handlePreviewResult(data);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Marks each gallery item selected exactly when its path is in the returned list, then counts
     * the adapter's selection again. If 3 were chosen and one was dropped in preview, the count
     * becomes 2.
     */
    private void handlePreviewResult(Intent data) {
        if (data != null) {
            ArrayList<String> previewData = data.getStringArrayListExtra("preview_data");
            List<CustomGallery> galleries = adapter.getGalleries();
            for (int i = 0; i < galleries.size(); i++) {
                CustomGallery gallery = galleries.get(i);
                boolean selected = previewData.contains(gallery.path);
                galleries.get(i).isSelected = selected;
            }
            adapter.notifyDataSetChanged();
            
            selectedCount = adapter.getSelectedGalleries().size();
            updateConfirmText();
            updateButtonState();
        }
    }

    /**
     * Sends the selected items as parcelables, starting at position 0. The request code 101 must
     * match the case in onActivityResult.
     */
    View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedCount > 0) {
                Intent intent = new Intent();
                intent.putExtra("preview_position", 0);
                intent.putParcelableArrayListExtra("preview_data",
                        adapter.getSelectedGalleries());
                intent.setClass(GalleryActivity.this, GalleryPreviewActivity.class);
                startActivityForResult(intent, 101);
            }
        }
    };

    /**
     * The preview button is enabled and shown in the title colour only while something is
     * selected; otherwise it is disabled and greyed.
     */
    final void updateButtonState() {
        if (selectedCount > 0) {
            previewButton.setClickable(true);
            previewButton.setEnabled(true);
            previewButton.setTextColor(context.getResources().getColor(R.color.text_title));
        }
        else {
            previewButton.setClickable(false);
            previewButton.setEnabled(false);
            previewButton.setTextColor(context.getResources().getColor(R.color.text_content_deep_gray));
        }
    }
}
