/*
 * Shows one announcement: the launching intent's "title" and "model" extras set the navigation
 * title and pick the announcement to request from AnnouncementApi, whose content then fills a
 * single TextView. The screen closes when it has no intent or no model to request. contentView is
 * bound in initData and is written only later from the callback, so the view lookup must have run
 * before any result arrives.
 */
package cn.valmevex.mydoctor.activity.system;

import android.content.Intent;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGAnnouncement;
import cn.valmevex.mydoctor.utils.AnnouncementApi;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class AnnouncementActivity extends BaseActivity {

    TextView contentView;

    String title;
    String model;

    @Override
    protected int getLayoutId() {
        return R.layout.a_system_announcement;
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        contentView = (TextView) findViewById(R.id.tv_announcement_content);
    }

    @Override
    protected void initListeners() {

        Intent data = getIntent();
        if (data != null) {
            title = data.getStringExtra("title");
            model = data.getStringExtra("model");
            // Both extras are stored first because fetchAnnouncement reads them from the fields
            // rather than from the intent.
            fetchAnnouncement();
        } else {
            finish();
        }
    }

    private void fetchAnnouncement() {
        if (!StringUtils2.isNullOrEmpty(title)) {
            navigationBar.setTitle(title);
        }

        if (!StringUtils2.isNullOrEmpty(model)) {
            AnnouncementApi.fetchAnnouncement(model, new AnnouncementApi.AnnouncementCallback() {
                @Override
                public void onAnnouncement(final YGAnnouncement result) {
                    // The callback's thread is not fixed here, so the text update is posted to the
                    // UI thread, where views may be changed.
                    AnnouncementActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentView.setText(result.content);
                        }
                    });
                }

                @Override
                public void onNoAnnouncement() {

                }
            });
        } else {
            // Without a model there is nothing to request, so the empty screen is closed instead
            // of shown.
            finish();
        }
    }
}
