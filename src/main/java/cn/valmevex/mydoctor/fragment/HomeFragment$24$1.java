package cn.valmevex.mydoctor.fragment;

import android.view.View;

import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;

import java.util.List;

class HomeFragment$24$1 implements java.lang.Runnable {
    final HomeFragment$24 outer;

    final List list;

    HomeFragment$24$1(final HomeFragment$24 outer, final List list) {
        super();
        this.outer = outer;
        this.list = list;
    }

    @Override
    public void run() {
        // The footer adapter is created on the first load and reused after that.
        if (outer.fragment.footerPagerAdapter == null) {
            outer.fragment.footerPagerAdapter = new AdvertisePagerAdapter(outer.fragment.getActivity());
        }
        outer.fragment.footerPagerAdapter.setAdvertisements(list);
        outer.fragment.footerAdvertisePager.setAdapter(outer.fragment.footerPagerAdapter);
        outer.fragment.footerAdvertisePager.setVisibility(View.VISIBLE);
        outer.fragment.footerBelowAdvertiseView.setVisibility(View.VISIBLE);
        // With one advertisement, the pager is shown but never auto-scrolls. Unlike the header, no
        // masks are shown here.
        if (list.size() > 1) {
            outer.fragment.footerAdvertisePager.startAutoScroll();
        }
        outer.fragment.showFooterAdvertise();
    }
}
