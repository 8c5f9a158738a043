package cn.valmevex.mydoctor.fragment;

import android.view.View;

import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;

import java.util.List;

class HomeFragment$23$1 implements java.lang.Runnable {
    final HomeFragment$23 outer;

    final List list;

    HomeFragment$23$1(final HomeFragment$23 outer, final List list) {
        super();
        this.outer = outer;
        this.list = list;
    }

    @Override
    public void run() {
        // The adapter is created only once and then reused, so a later load just replaces its
        // advertisements.
        if (outer.fragment.headerPagerAdapter == null) {
            outer.fragment.headerPagerAdapter = new AdvertisePagerAdapter(outer.fragment.getActivity());
        }
        outer.fragment.headerPagerAdapter.setAdvertisements(list);
        outer.fragment.headerAdvertisePager.setAdapter(outer.fragment.headerPagerAdapter);
        outer.fragment.headerAdvertisePager.setVisibility(View.VISIBLE);
        outer.fragment.headerBelowAdvertiseView.setVisibility(View.VISIBLE);
        // Auto-scroll starts only with two or more advertisements; a single one stays still.
        if (list.size() > 1) {
            outer.fragment.headerAdvertisePager.startAutoScroll();
        }
        outer.fragment.showHeaderAdvertise();
        outer.fragment.showMasks();
    }
}
