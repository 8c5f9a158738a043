/*
 * Hosts two tabs, named by the multi_appointment_titles resource, with the appointment list at
 * index 0 and the self-paid list at the other index. prepareTabs loads the titles and reads the
 * extras, and onPagerReady then selects selectType, which falls back to 0 when no user is logged
 * in. Tab clicks and page drags both pass through canSwitchPage, which opens the login screen and
 * blocks the move to the second tab while logged out. loginPending lets only one login screen open
 * at a time, and the login result refreshes whichever fragments exist. Back also opens
 * MainActivity when the screen was started from a notification.
 */
package cn.valmevex.mydoctor.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.base.BasePagerSlidingTabStripActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.fragment.pay.AppointmentListFragment;
import cn.valmevex.mydoctor.fragment.pay.CustomPayListFragment;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 预约、自费挂号通用列表
 */
public class MultiAppointmentsActivity extends BasePagerSlidingTabStripActivity {

    /**
     * 缺省类型：0:预约 1:自费
     */
    private int selectType;

    /**
     * Stays 0 in this class; tab clicks pass it to canSwitchPage as the offset to compare against.
     */
    private int selectedIndex = 0;

    /**
     * Set from the title count in prepareTabs; getPageCount reads titles.length directly.
     */
    private int tabCount = -1;

    /**
     * 页面标题
     */
    private String[] titles;

    /**
     * Kept so onActivityResult can refresh it; null until createFragment builds position 0.
     */
    private AppointmentListFragment appointmentFragment;

    /**
     * Null until createFragment builds a page other than 0.
     */
    private CustomPayListFragment customFragment;

    /**
     * Read from "key_start_type"; onBackPressed compares it with StringKeys.notificationType.
     */
    private String startType;

    /**
     * 登录界面是否已打开，等待返回结果
     */
    private boolean loginPending;

    /**
     * selectType is the initial tab index, 0 or 1. The other overload leaves startType null, so
     * back never opens MainActivity. The push receiver starts it this way from its own context,
     * which has no task of its own.
     */
    public static void start(Context context, int selectType, String startType) {
        Intent intent = new Intent(context, MultiAppointmentsActivity.class);
        intent.putExtra("key_select_type", selectType);
        intent.putExtra("key_start_type", startType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds no FLAG_ACTIVITY_NEW_TASK, so the context passed in must be able to start activities
     * without it, such as an Activity.
     */
    public static void start(Context context, int selectType) {
        Intent intent = new Intent(context, MultiAppointmentsActivity.class);
        intent.putExtra("key_select_type", selectType);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();

        navigationBar.setRightIcon(R.drawable.add_medical);

        // The right-hand icon uses the share listener slot and opens the screen that creates a new
        // appointment record.
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentRecordingActivity.startCreate(context);
            }
        });
    }

    @Override
    protected void prepareTabs() {
        titles = context.getResources().getStringArray(R.array.multi_appointment_titles);
        tabCount = titles.length;
        // With two titles, a limit of 1 keeps the other page alive, so both fragments stay
        // created.
        viewPager.setOffscreenPageLimit(1);

        // Extras are read here so that selectType is known before onPagerReady selects the tab.
        readIntentExtras();
    }

    /**
     * 读取Intent中传递过来的参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            selectType = intent.getIntExtra("key_select_type", 0);
            // A logged-out user always starts on tab 0, whatever the caller asked for.
            if (!loadCurrentUser()) {
                selectType = 0;
            }
            startType = intent.getStringExtra("key_start_type");
        }
    }

    @Override
    protected void onPagerReady() {
        // The tab must be selected before the base class finishes its setup.
        setSelectedTab(selectType);
        super.onPagerReady();
    }

    protected void setSelectedTab(int selectedTab) {
        tabStrip.setSelectedPosition(selectedTab);
        viewPager.setCurrentItem(selectedTab);
    }


    @Override
    protected PagerSlidingTabStrip.OnTabClickListener getOnTabClickListener() {
        return new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public boolean onTabClick(int index) {
                // Returning false blocks the click. Trace: clicking index 1 gives position 1 and
                // offset 0, which equals selectedIndex 0, so a login is required; clicking index 0
                // has offset 0, not above 0, so it is allowed.
                return canSwitchPage(index, selectedIndex);
            }
        };
    }

    /**
     * 页面切换事件
     */
    @Override
    protected ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While logged out, a drag from page 0 (offset above 0) or a settled page 1
                // (offset 0) is refused, and the strip indicator is held at position instead of
                // following the drag.
                if (!canSwitchPage(position, positionOffset)) {
                    // set current selected position
                    tabStrip.setCurrentPosition(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    @Override
    protected Fragment createFragment(int pos) {
        SpecialListFragment fragment;
        if (pos == 0) {
            appointmentFragment = AppointmentListFragment.newInstance();
            fragment = appointmentFragment;
        } else {
            // The self-paid list receives the login state at the moment it is created.
            customFragment = CustomPayListFragment.newInstance(loadCurrentUser());
            fragment = customFragment;
        }
        return fragment;
    }

    @Override
    protected CharSequence getPageTitle2(int pos) {
        return titles[pos];
    }

    @Override
    protected int getPageCount() {
        return titles.length;
    }

    @Override
    protected View getPageView(int pos) {
        TextView view = new TextView(getActivityContext());
        view.setText(titles[pos]);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        // set item icon background
        view.setBackgroundResource(getPageNormalBackground(pos));
        return view;
    }

    @Override
    protected int getPageNormalBackground(int pos) {
        // Position 0 gets the "first" background and every other position the "last" one, which
        // suits a two-tab strip.
        return pos == 0 ? R.drawable.special_pager_sliding_tab_strip_first_normal_bg : R.drawable.special_pager_sliding_tab_strip_last_normal_bg;
    }

    @Override
    protected int getPageSelectedBackground(int pos) {
        return pos == 0 ? R.drawable.special_pager_sliding_tab_strip_first_select_bg : R.drawable.special_pager_sliding_tab_strip_last_select_bg;
    }

    @Override
    public void onBackPressed() {
        // Only a start from a notification opens MainActivity, which is started before the normal
        // back handling closes this screen.
        if (!StringUtils2.isNullOrEmpty(startType)) {
            if (StringKeys.notificationType.equals(startType)) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        super.onBackPressed();
    }

    /**
     * 判断是否能切换页面
     */
    private boolean canSwitchPage(int position, float positionOffset) {
        // The login state is read again on every call, so a login made in the meantime takes
        // effect at once.
        boolean loggedIn = loadCurrentUser();
        switch (position) {
            case 0:
                if (positionOffset > 0) {
                    // if user is not logged in, navigate to login page
                    if (!loggedIn) {
                        navigateToLogin();
                    }
                    return loggedIn;
                }
                break;
            default:
                // Casting the offset to compare it with selectedIndex makes this branch match
                // position 1 only at offset 0, that is, when page 1 is fully shown.
                if (position == 1 && positionOffset == selectedIndex) {
                    // if user is not logged in, navigate to login page
                    if (!loggedIn) {
                        navigateToLogin();
                    }
                    return loggedIn;
                }
                break;
        }
        return true;
    }

    /**
     * 跳转到登录界面
     */
    @Override
    protected void navigateToLogin() {
        // Scroll callbacks fire many times during one drag; this flag keeps repeated calls from
        // opening more login screens.
        if (loginPending) {
            return;
        }
        loginPending = true;
        Intent intent = new Intent(context, LoginActivity.class);
        // Request code 257 is the one matched in onActivityResult.
        startActivityForResult(intent, 257);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 257:
                // The flag is cleared whatever the result code, so a cancelled login can be
                // retried.
                loginPending = false;
                // return back from LoginActivity, refresh data if user logged in
                if (loadCurrentUser()) {
                    if (appointmentFragment != null) {
                        appointmentFragment.refresh();
                    }
                    if (customFragment != null) {
                        customFragment.refresh();
                    }
                }
                break;
        }
    }
}
