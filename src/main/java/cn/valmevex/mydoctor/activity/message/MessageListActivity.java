/*
 * Hosts a two-tab screen, a message list and a notice list, in a ViewPager bound to a sliding tab
 * strip. The launching intent may carry a url, which opens straight in BrowserActivity, or a
 * message id. An id is fetched first, and a message that has a url is then opened and updated as
 * read. A read reply then goes out as a data_refresh_action broadcast. startMessageList routes
 * logged-out users through the login action first.
 */
package cn.valmevex.mydoctor.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.fragment.MessageListFragment;
import cn.valmevex.mydoctor.fragment.NoticeListFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGMessage;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.google.gson.Gson;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 通知页面
 */
public class MessageListActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MessagePagerAdapter pagerAdapter;

    /**
     * Value of the type extra; compared with StringKeys.notificationType on back press.
     */
    public String messageType;// 消息类型

    /**
     * Starts the list by intent action, not by class. Logged-out users get the login action
     * instead, with the list action stored under target_intent_action_key. Bundle extras are
     * copied onto either intent, and a requestCode above 0 starts for a result while 0 or below
     * starts normally.
     */
    public static void startMessageList(Activity activity, Bundle bundle, int requestCode) {

        Intent intent = new Intent();

        if (isUserLoggedIn()) {
            intent.setAction("cn.valmevex.mydoctor.intent.action.other.MessageList");
        } else {
            intent.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
            intent.putExtra("target_intent_action_key", "cn.valmevex.mydoctor.intent.action.other.MessageList");
        }

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_message_list;
    }

    @Override
    protected void initViews() {

        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_hospital_message_list));
    }

    @Override
    protected void initData() {

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pats_tabs);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.tint_color));
        tabStrip.setShouldExpand(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // 4dp converted to pixels for this screen's density; at a density of 2.0 that gives 8px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        //设置Adapter
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        //将ViewPager和标签栏绑定到一起
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initListeners() {

        Intent intent = getIntent();

        if (intent != null) {

            messageType = intent.getStringExtra("type");

            // 读取url
            String messageId = intent.getStringExtra("id");
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");

            // A url takes priority: when present the browser opens directly and any id is ignored;
            // only without a url is the message fetched by id, and with neither nothing opens.
            if (!StringUtils2.isNullOrEmpty(url)) {
                openBrowser(this, title, url);
            } else if (!StringUtils2.isNullOrEmpty(messageId)) {
                requestMessageAndOpen(messageId, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics agents get paired start and end calls in onResume and onPause, using the
        // same page title string.
        MobclickAgent.onResume(this);
        StatService.onPageStart(MessageListActivity.this, context.getResources().getString(R.string.nav_title_hospital_message_list));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(MessageListActivity.this, context.getResources().getString(R.string.nav_title_hospital_message_list));

    }

    @Override
    public void onBackPressed() {

        // When launched with the notification type, MainActivity is started before the normal back
        // handling finishes this screen.
        if (!StringUtils2.isNullOrEmpty(messageType) && StringKeys.notificationType.equals(messageType)) {

            Intent i = new Intent(MessageListActivity.this, MainActivity.class);
            startActivity(i);
        }

        super.onBackPressed();
    }

    private class MessagePagerAdapter extends FragmentPagerAdapter {

        private String[] pageTitles;

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
            // Tab count and titles come from the message_type string array, so its length decides
            // how many pages getItem is asked for.
            pageTitles = context.getResources().getStringArray(R.array.message_type);
        }

        @Override
        public Fragment getItem(int position) {

            SimpleListFragment<YGMessage> fragment;

            // Position 0 is the message list and 1 the notice list; any other position falls back
            // to another message list.
            switch (position) {
                case 0:
                    fragment = new MessageListFragment();
                    break;
                case 1:
                    fragment = new NoticeListFragment();
                    break;
                default:
                    fragment = new MessageListFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }

    private void openBrowser(Context context, String title, String url) {

        Intent i = new Intent(context, BrowserActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);

        // When the app is not running, the browser gets the same notification type that this
        // screen checks on back press.
        if (!DeviceUtils.isAppRunning(context)) {
            i.putExtra("type", StringKeys.notificationType);
        }

        // NEW_TASK lets the start work from any Context, not only an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 请求消息内容并打开,这里同时标记为已读
     *
     * @param messageId 消息id
     */
    private void requestMessageAndOpen(final String messageId, boolean markAsRead) {

        // Fetches the message by id; when it has a url it is opened in the browser and then
        // updated as read through requestMessageBroadcast.
        RequestParams params = new RequestParams();

        if (markAsRead) {
            params.put("read", 1);
        }

        new ApiRequest("/messages/:id", messageId, new HttpResponseHandler<YGMessage>() {
            @Override
            public void handleData(YGMessage message) {

                // A message without a url opens nothing and is not updated.
                if (StringUtils2.isNullOrEmpty(message.url)) {
                    return;
                }

                openBrowser(MessageListActivity.this, message.title, message.url);

                requestMessageBroadcast(messageId, true);
            }
        });
    }

    private void requestMessageBroadcast(final String messageId, boolean markAsRead) {

        RequestParams params = new RequestParams();

        if (markAsRead) {
            params.put("read", 1);
        }

        // Sends the update for this id, with read set to 1 when markAsRead is true.
        new ApiUpdateRequest("/messages/:id", messageId, params, new HttpResponseHandler<YGMessage>() {
            @Override
            public void handleData(YGMessage message) {

                // Only a reply flagged as read is broadcast; the entity key is the message _type,
                // or Message when that is empty, and the whole message goes as Gson JSON under
                // intent_json_key.
                if (message.read == true) {

                    Intent intent = new Intent();
                    intent.setAction("data_refresh_action");

                    if (!StringUtils2.isNullOrEmpty(message._type)) {
                        intent.putExtra("intent_entity_key", message._type);
                    } else {
                        intent.putExtra("intent_entity_key", "Message");
                    }

                    intent.putExtra("intent_json_key", new Gson().toJson(message));
                    sendBroadcast(intent);
                }
            }
        });
    }
}
