/*
 * Shows one message's title and body, read from the launching intent under TITLE_KEY and
 * CONTENT_KEY into the TextViews found in initData.
 */
package cn.valmevex.mydoctor.activity.message;

import android.content.Intent;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 消息详情页面
 *
 */
public class MessageDetailActivity extends BaseActivity {

    /**
     * Extra keys a caller must use when starting this screen; they are public and not final, so
     * any code can reassign them.
     */
    public static String TITLE_KEY = "messageDetailTitleKey";
    public static String CONTENT_KEY = "messageDetailContentKey";

    private TextView titleView;
    private TextView contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.a_message_detail;
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_message_detail));
    }

    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initListeners() {

        Intent intent = getIntent();

        // Without an intent both views keep their layout text; a missing or empty extra is shown
        // as an empty string.
        if (intent != null) {

            String title = intent.getStringExtra(TITLE_KEY);
            String content = intent.getStringExtra(CONTENT_KEY);

            if (StringUtils2.isNullOrEmpty(title)) {
                title = "";
            }

            if (StringUtils2.isNullOrEmpty(content)) {
                content = "";
            }

            titleView.setText(title);
            contentView.setText(content);
        }
    }
}
