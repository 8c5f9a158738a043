/*
 * Builds pages of a ViewPager from a list of title, tag, class and arguments records and keeps a
 * tab strip bound to that pager. addPage appends a record and notifies right away;
 * attachToViewPager then sets this adapter on the pager and binds the strip to it. getItem makes a
 * fresh fragment each time from the record's class name and arguments, and getItemPosition marks
 * every page as gone, so any data change makes the pager rebuild all its pages.
 */
package cn.valmevex.mydoctor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Each page is a new fragment created from a class name and arguments, with tab labels taken from
 * each page's title.
 */
@SuppressLint("Recycle")
public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    protected PagerSlidingTabStrip tabStrip;
    private final ViewPager viewPager;

    private final ArrayList<TabInfo> items = new ArrayList<>();

    public ViewPagerFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip tabStrip, ViewPager viewPager) {
        super(fm);
        // The context used to instantiate fragments comes from the pager's view.
        this.context = viewPager.getContext();
        this.tabStrip = tabStrip;
        this.viewPager = viewPager;
    }

    public void addPage(String title, String tag, Class<?> clss, Bundle args) {
        addPageInfo(new TabInfo(title, tag, clss, args));
    }

    public void attachToViewPager() {
        viewPager.setAdapter(this);
        // The pager gets this adapter before the strip is bound to it.
        tabStrip.setViewPager(viewPager);
    }

    private void addPageInfo(TabInfo info) {
        if (info != null) {
            // A null record is skipped; each accepted one refreshes the pager and the titles it
            // reads.
            items.add(info);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager no page keeps its place, so after a change every fragment
        // is dropped and made again through getItem.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = items.get(position);
        // A new fragment per call: for a record of class X with arguments B, Fragment.instantiate
        // builds X by its name and sets B as its arguments.
        return Fragment.instantiate(context, info.clazz.getName(), info.args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    /**
     * One page: its title (the tab label), its tag, the fragment class and its arguments.
     */
    static class TabInfo {
        final String title;
        final String tag;
        final Class<?> clazz;
        final Bundle args;

        TabInfo(String title, String tag, Class<?> clazz, Bundle args) {
            this.title = title;
            this.tag = tag;
            this.clazz = clazz;
            this.args = args;
        }
    }
}
