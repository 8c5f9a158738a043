/*
 * Backs a tabbed pager of fragments added in order by addTab, with a custom tab view and fixed
 * normal and selected backgrounds for every tab. getItem first looks in a saved Bundle for a tag
 * stored under a per-position key and, if the FragmentManager still holds that fragment, returns
 * it; otherwise it returns the fragment given to addTab. setScrollOffset and notifyPageSelected
 * pass scroll state to and from the page fragments, which must implement ScrollStateful for the
 * cast to succeed. getObservableFragment exposes the same pages to the smooth app bar layout.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.callback.ScrollStateful;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.henrytao.smoothappbarlayout.base.ObservableFragment;
import me.henrytao.smoothappbarlayout.base.ObservablePagerAdapter;

public class InsuranceSaleDetailPagerSlidingTabStripAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabStyleProvider, ObservablePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<CharSequence> titles = new ArrayList<>();
    private final FragmentManager fragmentManager;
    private final Map<Integer, String> fragmentTags = new HashMap<Integer, String>();
    private Context context;
    private int scrollPosition;

    private Bundle fragmentState = new Bundle();

    public InsuranceSaleDetailPagerSlidingTabStripAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        this.scrollPosition = 0;
        this.context = context;
    }

    /**
     * Builds the state key for a position, e.g.
     * "cn.valmevex.mydoctor.adapter.InsuranceSaleDetailPagerSlidingTabStripAdapter:2".
     */
    public static String getFragmentTag(int position) {
        return InsuranceSaleDetailPagerSlidingTabStripAdapter.class.getName() + ":" + position;
    }

    @Override
    public Fragment getItem(int position) {
        // With no state set, or no tag for this position, getString yields null and the fragment
        // from addTab is used.
        String tag = fragmentState.getString(getFragmentTag(position));
        Fragment fragment;
        if (!StringUtils2.isNullOrEmpty(tag)) {
            fragment = fragmentManager.findFragmentByTag(tag);
            // A tag left in the state whose fragment the manager no longer holds also falls back
            // to the list.
            if (fragment == null) {
                fragment = fragments.get(position);
            }
        } else {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public View getTabView(int position) {
        View tabView = View.inflate(context, R.layout.i_insurance_sale_tab_title, null);
        // Every tab gets the same minimum height, read from a dimension resource and cut to an
        // int.
        tabView.setMinimumHeight((int) context.getResources().getDimension(R.dimen.a_insurance_sale_detail_tab_title));
        TextView tvTitle = (TextView) tabView.findViewById(R.id.tv_title);
        tvTitle.setText(getPageTitle(position));
        return tabView;
    }

    @Override
    public int getTabNormalBackground(int position) {
        return R.drawable.a_insurance_sale_detail_web_title_normal_bg;
    }

    @Override
    public int getTabSelectedBackground(int position) {
        return R.drawable.a_insurance_sale_detail_web_title_select_bg;
    }

    /**
     * Titles and fragments are appended together, so index i in each list belongs to the same tab;
     * getCount counts fragments.
     */
    public void addTab(CharSequence title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    /**
     * The offset argument picks the fragment, and position is the value handed to
     * restoreScrollState; an offset at or past the fragment count is ignored.
     */
    public void setScrollOffset(int position, int offset) {
        this.scrollPosition = position;
        if (this.fragments.size() > offset) {
            ScrollStateful scrollStateful = (ScrollStateful) this.fragments.get(offset);
            if (scrollStateful != null) {
                scrollStateful.restoreScrollState(position);
            }
        }
    }

    /**
     * Saves the scroll state of the newly selected page; an index past the end does nothing.
     */
    public void notifyPageSelected(int position) {
        if (this.fragments.size() > position) {
            ScrollStateful scrollStateful = (ScrollStateful) this.fragments.get(position);
            if (scrollStateful != null) {
                scrollStateful.saveScrollState();
            }
        }
    }

    public void setFragmentState(Bundle state) {
        // A null state is swapped for an empty Bundle so getItem can always call getString on it.
        this.fragmentState = state != null ? state : new Bundle();
    }

    @Override
    public ObservableFragment getObservableFragment(int position) {
        // Returns null when the page is not an ObservableFragment; getItem runs twice here and
        // both calls return the same fragment for the same state.
        return getItem(position) instanceof ObservableFragment ? (ObservableFragment) getItem(position) : null;
    }
}
