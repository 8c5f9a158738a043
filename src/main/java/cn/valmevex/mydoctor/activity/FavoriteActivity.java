/*
 * Shows the user's favorites as swipeable tabs, each backed by a FavoriteListFragment created for
 * its index. prepareTabs loads the tab titles from a string array and installs a page listener
 * that reports every tab switch to two analytics services. Position 0 is reported as doctor
 * favorites and every other position as hospital favorites. The title, count and view methods all
 * index tabTitles, so they depend on prepareTabs having run.
 */
package cn.valmevex.mydoctor.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BasePagerSlidingTabStripActivity;
import cn.valmevex.mydoctor.fragment.FavoriteListFragment;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 收藏列表
 */
public class FavoriteActivity extends BasePagerSlidingTabStripActivity {
    private String[] tabTitles;
    /**
     * Reused for every event and cleared on each page change, so only the current event's single
     * entry is sent.
     */
    private HashMap<String, String> eventAttributes = new HashMap<String, String>();

    @Override
    protected void prepareTabs() {
        tabTitles = context.getResources().getStringArray(R.array.favoriteTabs);
        final FavoriteActivity activity = this;
        setPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                eventAttributes.clear();
                String eventId;
                // Position 0 maps to "Doc_Keep" and any other position to "Hospital_Keep"; the
                // event id is also used as both the key and the value of the attribute.
                if (position == 0) {
                    eventId = "Doc_Keep";
                } else {
                    eventId = "Hospital_Keep";
                }
                eventAttributes.put(eventId, eventId);
                MobclickAgent.onEvent(activity.context, eventId, eventAttributes);
                if (position == 0) {
                    // StatService gets the same switch as one "Keep" event whose label differs per
                    // tab.
                    StatService.onEvent(activity.context, "Keep", "收藏医生");
                } else {
                    StatService.onEvent(activity.context, "Keep", "收藏医院");
                }
            }
        });
    }

    @Override
    protected Fragment createFragment(int index) {
        // The tab index is passed to the fragment factory, giving one fragment per tab position.
        return FavoriteListFragment.newInstance(index);
    }

    @Override
    protected CharSequence getPageTitle2(int position) {
        return tabTitles[position];
    }

    @Override
    protected int getPageCount() {
        return tabTitles.length;
    }

    @Override
    protected View getPageView(int i) {
        TextView textView = new TextView(getActivityContext());
        textView.setText(tabTitles[i]);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        // Each tab view starts with its normal background; index 0 uses the first-tab drawable and
        // every other index the last-tab drawable.
        textView.setBackgroundResource(getPageNormalBackground(i));
        return textView;
    }

    @Override
    protected int getPageNormalBackground(int index) {
        return index == 0 ? R.drawable.special_pager_sliding_tab_strip_first_normal_bg : R.drawable.special_pager_sliding_tab_strip_last_normal_bg;
    }

    @Override
    protected int getPageSelectedBackground(int index) {
        // Returns the matching selected-state backgrounds.
        return index == 0 ? R.drawable.special_pager_sliding_tab_strip_first_select_bg : R.drawable.special_pager_sliding_tab_strip_last_select_bg;
    }
}
