package cn.valmevex.mydoctor.fragment;

import android.view.View;

import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.utils.AdvertisementManager;

import java.util.List;

/**
 * Callback for the footer advertisements. Each outcome sets doctorLoaded, then posts the view
 * changes to the UI thread.
 */
class HomeFragment$24 implements AdvertisementManager.LoadCallback {
    final HomeFragment fragment;

    HomeFragment$24(final HomeFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public void onDataLoaded(final List<YGAdvertisement> list) {
        fragment.doctorLoaded = true;
        fragment.activity.runOnUiThread(new HomeFragment$24$1(this, list));
    }

    @Override
    public void onNoData() {
        // With no data, the footer pager and the view below it are hidden.
        fragment.doctorLoaded = true;
        fragment.activity.runOnUiThread(new java.lang.Runnable() {
            @Override
            public void run() {
                fragment.footerAdvertisePager.setVisibility(View.GONE);
                fragment.footerBelowAdvertiseView.setVisibility(View.GONE);
                fragment.hideFooterAdvertise();
            }
        });
    }
}
