/*
 * Pages through the images in SelectedImages.images, starting at the intent's "ID" index, and
 * shows a one-based "index/total" counter. The limit comes from the "album_count_key" extra and
 * defaults to 9, and the send button is clickable only while the selection is non-empty. Back,
 * send and page changes are handled by listener classes that are handed this activity.
 */
package cn.valmevex.mydoctor.photoview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.utils.tools.ActivityCollector;
import cn.valmevex.mydoctor.utils.tools.ResourceUtils;
import cn.valmevex.mydoctor.utils.tools.SelectedImages;
import cn.valmevex.mydoctor.view.widget.HackyViewPager;

public class GalleryActivity extends Activity {

    HackyViewPager viewPager;
    TextView positionText;
    GalleryPagerAdapter galleryPagerAdapter;
    Context context;
    int pageIndex = 0;

    private Intent intent;
    /**
     * Parsed from the "position" string extra and compared with 1 and 2 when back is pressed.
     */
    private int currentPosition;

    // 返回按钮
    private LinearLayout backLayout;
    // 发送按钮
    private TextView sendButton;
    private int maxCount = 9;
    private OnPageChangeListener onPageChangeListener = new PageChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("plugin_camera_gallery"));

        ActivityCollector.activities.add(this);

        context = this;
        backLayout = (LinearLayout) findViewById(ResourceUtils.getId("gallery_back"));
        sendButton = (TextView) findViewById(ResourceUtils.getId("send_button"));
        positionText = (TextView) findViewById(ResourceUtils.getId("tv_position"));
        backLayout.setOnClickListener(new GalleryBackClickListener(this));
        sendButton.setOnClickListener(new SendClickListener(this));
        intent = this.getIntent();
        if (intent != null) {
            // The "position" extra must hold a decimal integer string, or parseInt throws
            // NumberFormatException.
            currentPosition = Integer.parseInt(intent.getStringExtra("position"));
            maxCount = intent.getIntExtra("album_count_key", 9);
        }
        // Needs sendButton, which is looked up above.
        updateSendButton();
        viewPager = (HackyViewPager) findViewById(ResourceUtils.getId("hvp_gallery"));
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // 传入已选择的图片
        galleryPagerAdapter = new GalleryPagerAdapter(this, SelectedImages.images);
        viewPager.setAdapter(galleryPagerAdapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("ui_10_dip")));
        // 得到当前点击的图片下标
        int id = intent.getIntExtra("ID", 0);
        viewPager.setCurrentItem(id);
        // Left-to-right evaluation adds id + 1 as numbers before the text is joined, so ID 2 with
        // 5 selected shows "3/5", not "21/5".
        positionText.setText(id + 1 + "/" + SelectedImages.images.size());

    }

    /**
     * 更新发送按钮
     */

    public void updateSendButton() {
        if (SelectedImages.images.size() > 0) {
            sendButton.setClickable(true);
        } else {
            sendButton.setClickable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Every branch ends in finish(), and the method returns true for every key code.
            if (currentPosition == 1) {
                finish();
            } else if (currentPosition == 2) {
                finish();
            }
            finish();
        }

        return true;
    }
}
