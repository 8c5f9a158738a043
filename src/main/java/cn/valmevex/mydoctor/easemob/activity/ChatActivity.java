/*
 * Hosts a ChatFragment that receives the launching intent's extras, with the "userId" extra naming
 * the chat partner. initListeners publishes the activity in the static instance field, reads
 * userId, clears the customer-service notice and adds the fragment. A new intent for the same user
 * is passed on as usual, while one for another user finishes this screen and relaunches with that
 * intent. When the window gains focus, the keyboard height is measured and given to the fragment.
 */
package cn.valmevex.mydoctor.easemob.activity;

import android.content.Intent;
import android.graphics.Rect;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.easemob.fragment.ChatFragment;
import cn.valmevex.mydoctor.utils.ChatNoticeUtils;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 聊天消息界面
 */
public class ChatActivity extends BaseEaseMobActivity {

    /**
     * Reset in onDestroy only if it still points to this activity, so an older instance's teardown
     * won't clear a newer one.
     */
    public static ChatActivity instance = null;
    private EaseChatFragment chatFragment;
    String userId;
    /**
     * Values below 1 mean the height has not been measured yet.
     */
    private int keyboardHeight = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.em_activity_chat;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        instance = this;
        userId = getIntent().getExtras().getString("userId");
        // Must come after userId is read, since clearCustomerServiceNotice checks it.
        clearCustomerServiceNotice();
        chatFragment = new ChatFragment();
        // pass parameters to chat fragment
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

    }

    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String username = intent.getStringExtra("userId");
        clearCustomerServiceNotice();
        if (userId.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }

    }

    private void updateKeyboardHeight() {
        if (this.keyboardHeight < 1) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Screen height minus visible frame height, e.g. 1920 - 1200 = 720 px; once the result
            // is 1 or more it is kept and not measured again.
            this.keyboardHeight = ScreenUtil.getHeightPixels() - rect.height();
        }
        if (chatFragment != null) {
            if (chatFragment instanceof ChatFragment) {
                ((ChatFragment)chatFragment).setKeyboardHeight(keyboardHeight);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            updateKeyboardHeight();
        }
    }


    /**
     * 进入客服聊天
     */
    public void clearCustomerServiceNotice() {
        // Only the "kefu" user disables the notice; other ids leave it as is.
        if (!StringUtils2.isNullOrEmpty(userId) && userId.equals("kefu")) {
            ChatNoticeUtils.setCustomerServiceNoticeEnabled(false);
        }
    }
}
