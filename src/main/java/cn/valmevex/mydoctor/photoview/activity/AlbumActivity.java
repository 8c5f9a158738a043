/*
 * Shows every image from all album folders that AlbumHelper finds in one grid, and tracks the
 * user's picks in the shared static list SelectedImages.images. The limit comes from the
 * "album_count_key" intent extra and defaults to 9. The finish label always reads
 * "finish(selected/max)", and preview is enabled only while at least one image is selected. Grid
 * checks, back, preview and finish clicks go to separate listener classes that are handed this
 * activity. A broadcast receiver for "data.broadcast.action" lives from onCreate to onDestroy, and
 * pressing back empties the shared selection.
 */
package cn.valmevex.mydoctor.photoview.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valmevex.mydoctor.photoview.adapter.AlbumGridAdapter;
import cn.valmevex.mydoctor.utils.tools.ActivityCollector;
import cn.valmevex.mydoctor.utils.tools.AlbumFolder;
import cn.valmevex.mydoctor.utils.tools.AlbumHelper;
import cn.valmevex.mydoctor.utils.tools.ImageItem;
import cn.valmevex.mydoctor.utils.tools.ResourceUtils;
import cn.valmevex.mydoctor.utils.tools.SelectedImages;

/**
 * 这个是进入相册显示所有图片的界面
 */
public class AlbumActivity extends Activity {
    // 显示手机里的所有图片的列表控件
    private GridView gridView;

    // 当手机里没有图片时，提示用户没有图片的控件
    private TextView emptyText;

    // 完成按钮
    TextView finishText;
    // 返回按钮
    private LinearLayout backLayout;
    // 预览按钮
    private Button previewButton;

    /**
     * Built over allImages and the shared SelectedImages.images list, so grid check state and the
     * finish count read the same list; check events go to ImageCheckListener.
     */
    AlbumGridAdapter adapter;
    private AlbumHelper albumHelper;
    private String emptyString = "";
    Context context;

    /**
     * Static, so the folders loaded by the latest initViews stay reachable without an instance.
     */
    public static List<AlbumFolder> albumFolders;
    ArrayList<ImageItem> allImages;
    /**
     * Upper figure in the finish label; replaced by the launching intent's "album_count_key" extra
     * when the intent is present.
     */
    int maxCount = 9;
    /**
     * Static and decoded again on every onCreate, so each new instance replaces the previous
     * bitmap.
     */
    public static Bitmap noPicturesBitmap;
    /**
     * Holds this activity; registered in onCreate and unregistered in onDestroy, and those two
     * calls must stay paired.
     */
    BroadcastReceiver dataReceiver = new DataBroadcastReceiver(this);
    /**
     * Rebuilt from scratch on each collectSelectedPaths call.
     */
    ArrayList<String> selectedPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtils.init(this);
        setContentView(ResourceUtils.getLayoutId("plugin_camera_album"));

        ActivityCollector.activities.add(this);

        context = this;
        // 注册一个广播，当发送一个携带有指定action的广播时，接收器就会收到该广播
        IntentFilter filter = new IntentFilter("data.broadcast.action");
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this must run before onDestroy can.
        registerReceiver(dataReceiver, filter);
        noPicturesBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtils.getDrawableId("plugin_camera_no_pictures"));
        // Must run before setListeners and updateFinishButton, which dereference adapter,
        // finishText and previewButton created here.
        initViews();
        // 设置监听器
        setListeners();
        updateFinishButton();
    }

    /**
     * 初始化当前的界面视图
     */
    private void initViews() {
        Intent intent = this.getIntent();
        if (intent != null) {
            maxCount = intent.getIntExtra("album_count_key", 9);
        }
        // 实例化辅助类，从手机中获取所有相册图片
        albumHelper = AlbumHelper.getInstance();
        albumHelper.init(getApplicationContext());
        // 从手机中获取所有的相册，并保存在albumFolders中
        albumFolders = albumHelper.getImageFolders(false);
        allImages = new ArrayList<>();
        // Flattens the folders in order, so folders holding 3 and 5 images give an 8-item grid;
        // with no folders the grid is empty and the empty view shows.
        for (int i = 0; i < albumFolders.size(); i++) {
            allImages.addAll(albumFolders.get(i).imageList);
        }

        backLayout = (LinearLayout) findViewById(ResourceUtils.getId("back"));
        backLayout.setOnClickListener(new BackClickListener(this));
        previewButton = (Button) findViewById(ResourceUtils.getId("preview"));
        previewButton.setOnClickListener(new PreviewClickListener(this));
        // 得到网格控件实例对象
        gridView = (GridView) findViewById(ResourceUtils.getId("myGrid"));
        // 为网格控件实例对象设置适配器
        adapter = new AlbumGridAdapter(this, allImages, SelectedImages.images);
        gridView.setAdapter(adapter);
        // The grid shows emptyText in its place whenever the adapter has no items.
        gridView.setEmptyView(emptyText = (TextView) findViewById(ResourceUtils.getId("myText")));


        finishText = (TextView) findViewById(ResourceUtils.getId("ok_button"));
        // With 2 images already selected and a limit of 9, the label ends in "(2/9)".
        String positiveText = ResourceUtils.getString("finish") + "(" + SelectedImages.images.size() + "/"
                + maxCount + ")";
        finishText.setText(positiveText);
    }

    // 设置监听器
    private void setListeners() {
        adapter.setOnCheckListener(new ImageCheckListener(this));
        finishText.setOnClickListener(new FinishClickListener(this));
    }

    /**
     * 更新Finish按钮
     */

    public void updateFinishButton() {
        // 根据已选择的图片最新情况，更新“完成（num/total）”按钮
        if (SelectedImages.images.size() > 0) {
            // Both branches write the same label; they differ only in whether preview is enabled
            // and finish is clickable, which happens only with one or more selections.
            String positiveText = ResourceUtils.getString("finish") + "(" + SelectedImages.images.size()
                    + "/" + maxCount + ")";
            finishText.setText(positiveText);
            previewButton.setClickable(true);
            previewButton.setEnabled(true);
            previewButton.setTextColor(context.getResources().getColor(2131427640));
            finishText.setClickable(true);

        } else {
            String positiveText = ResourceUtils.getString("finish") + "(" + SelectedImages.images.size()
                    + "/" + maxCount + ")";
            finishText.setText(positiveText);
            previewButton.setClickable(false);
            previewButton.setEnabled(false);
            previewButton.setTextColor(context.getResources().getColor(2131427637));
            finishText.setClickable(false);
        }
    }

    /**
     * 取消选择的图片
     *
     * @param image 要取消选择的图片
     * @return 图片原先已被选中并已移除时为true
     */

    final boolean deselectImage(ImageItem image) {
        // Removes the image only when it is in the shared list and refreshes the label, but leaves
        // the preview and finish states to updateFinishButton; returns false and changes nothing
        // otherwise.
        boolean isDeselected = false;
        if (SelectedImages.images.contains(image)) {
            SelectedImages.images.remove(image);
            // 根据已选择的图片最新情况，更新“完成（num/total）”按钮
            String positiveText = ResourceUtils.getString("finish") + "(" + SelectedImages.images.size()
                    + "/" + maxCount + ")";
            finishText.setText(positiveText);
            isDeselected = true;
        }
        return isDeselected;
    }

    @Override
    public void onBackPressed() {
        // Empties the shared selection before leaving, so a later album screen starts with nothing
        // selected.
        clearSelection();
        super.onBackPressed();

    }

    /**
     * 从SelectedImages里面获得图片绝对路径存入selectedPaths中
     */

    public void collectSelectedPaths() {
        // Always a fresh list, empty rather than null when nothing is selected.
        selectedPaths = new ArrayList<>();
        if (SelectedImages.images.size() > 0) {
            for (ImageItem item : SelectedImages.images) {
                selectedPaths.add(item.imagePath);
            }
        }

    }

    public void clearSelection() {
        // Clears the static list in place, which also empties what GalleryActivity pages through.
        SelectedImages.images.clear();
    }

    @Override
    protected void onRestart() {
        // 重新回到本界面时刷新按钮状态
        updateFinishButton();
        // Picks up any change to the shared selection made while this activity was stopped.
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dataReceiver);
    }
}
