package cn.valmevex.mydoctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.fragment.HomeFragment;
import cn.valmevex.mydoctor.fragment.MyInformationFragment;
import cn.valmevex.mydoctor.fragment.ShowInsuranceFragment;
import cn.valmevex.mydoctor.fragment.WelfareFragment;
import cn.valmevex.mydoctor.listener.DataChangeListener;
import cn.valmevex.mydoctor.utils.stats.PageStatTracker;

/**
 * 首页：首页、福利、保险、我的 四个标签页的容器
 */
public class MainActivity extends BaseEaseMobActivity implements View.OnClickListener {

    private static final int TAB_HOME = 0;
    private static final int TAB_WELFARE = 1;
    private static final int TAB_INSURANCE = 2;
    private static final int TAB_ME = 3;

    /** 标签页的Fragment类，顺序与底部标签一致 */
    private static final Class[] TAB_FRAGMENTS = {HomeFragment.class, WelfareFragment.class,
            ShowInsuranceFragment.class, MyInformationFragment.class};

    /** 底部标签 */
    private TextView[] tabViews;
    /** 已创建的标签页，未打开过的为null */
    private Fragment[] tabFragments = new Fragment[TAB_FRAGMENTS.length];
    private int currentTab = -1;

    /** 是否有未读的推送消息 */
    private boolean hasMessages;
    /** 城市切换后，其他标签页在下次显示时重新创建 */
    private boolean tabRefreshPending;
    /** 上次可见时的登录状态，用于在登录或退出后通知各标签页 */
    private Boolean loggedInWhenPaused;

    private BroadcastReceiver messageReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.a_main;
    }

    @Override
    protected void initViews() {
        tabViews = new TextView[] {
                (TextView) findViewById(R.id.tv_tab_home),
                (TextView) findViewById(R.id.tv_tab_welfare),
                (TextView) findViewById(R.id.tv_tab_insurance),
                (TextView) findViewById(R.id.tv_tab_me)};
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // Tabs the system kept after a restart are picked up again instead of added a second time.
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            tabFragments[i] = fragmentManager.findFragmentByTag(tabTag(i));
        }
        showTab(TAB_HOME);
    }

    @Override
    protected void initListeners() {
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (StringKeys.messageReceivedAction.equals(action)) {
                    // 收到推送消息，显示消息提示
                    setHasMessages(true);
                } else if ("data_refresh_action".equals(action)) {
                    // A message marked read on the message list means the user has seen them.
                    if ("Message".equals(intent.getStringExtra("intent_entity_key"))) {
                        setHasMessages(false);
                    }
                } else if ("system_out_action".equals(action)) {
                    // 退出登录
                    setHasMessages(false);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringKeys.messageReceivedAction);
        filter.addAction("data_refresh_action");
        filter.addAction("system_out_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                showTab(TAB_HOME);
                break;
            case R.id.tv_tab_welfare:
                showTab(TAB_WELFARE);
                break;
            case R.id.tv_tab_insurance:
                showTab(TAB_INSURANCE);
                break;
            case R.id.tv_tab_me:
                showTab(TAB_ME);
                break;
            default:
                break;
        }
    }

    /**
     * 显示指定标签页，其余标签页隐藏但保留状态
     */
    private void showTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (tabRefreshPending) {
            // The city changed on the home tab: the other tabs were built for the old city, so
            // they are dropped here and built again when shown.
            tabRefreshPending = false;
            for (int i = 0; i < tabFragments.length; i++) {
                if (i != TAB_HOME && tabFragments[i] != null) {
                    transaction.remove(tabFragments[i]);
                    tabFragments[i] = null;
                }
            }
        }
        if (currentTab >= 0 && currentTab != index && tabFragments[currentTab] != null) {
            transaction.hide(tabFragments[currentTab]);
            PageStatTracker.pageEnd(this, TAB_FRAGMENTS[currentTab]);
        }
        if (tabFragments[index] == null) {
            tabFragments[index] = createTab(index);
            transaction.add(R.id.fl_main_content, tabFragments[index], tabTag(index));
        } else {
            transaction.show(tabFragments[index]);
        }
        transaction.commitAllowingStateLoss();
        if (currentTab != index) {
            PageStatTracker.pageStart(this, TAB_FRAGMENTS[index]);
        }
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case TAB_WELFARE:
                return new WelfareFragment();
            case TAB_INSURANCE:
                return new ShowInsuranceFragment();
            case TAB_ME:
                return new MyInformationFragment();
            default:
                return new HomeFragment();
        }
    }

    private static String tabTag(int index) {
        return "main_tab_" + index;
    }

    /**
     * 是否有未读消息
     */
    public boolean hasMessages() {
        return hasMessages;
    }

    /**
     * The home and "me" tabs show the message dot; they are told at once, not only on their next
     * resume.
     */
    private void setHasMessages(boolean hasMessages) {
        this.hasMessages = hasMessages;
        boolean showNotice = hasMessages && loadCurrentUser();
        if (tabFragments[TAB_HOME] instanceof HomeFragment && tabFragments[TAB_HOME].getView() != null) {
            ((HomeFragment) tabFragments[TAB_HOME]).setMessageNoticeVisible(showNotice);
        }
        if (tabFragments[TAB_ME] instanceof MyInformationFragment) {
            ((MyInformationFragment) tabFragments[TAB_ME]).setMessageNoticeVisible(hasMessages);
        }
    }

    /**
     * 标记其他标签页需要刷新（如城市切换后），下次切换标签时重新创建
     */
    public void setTabRefreshPending(boolean tabRefreshPending) {
        this.tabRefreshPending = tabRefreshPending;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login or logout made on another screen is passed on to the tabs that follow it.
        boolean loggedIn = loadCurrentUser();
        if (loggedInWhenPaused != null && loggedInWhenPaused != loggedIn) {
            for (Fragment fragment : tabFragments) {
                if (fragment instanceof DataChangeListener) {
                    ((DataChangeListener) fragment).refreshChildren(loggedIn);
                }
            }
        }
        loggedInWhenPaused = null;
    }

    @Override
    protected void onPause() {
        loggedInWhenPaused = loadCurrentUser();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        super.onDestroy();
    }
}
