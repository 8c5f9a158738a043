package cn.valmevex.mydoctor.fragment;

import android.view.View;

import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.utils.AdvertisementManager;

import java.util.List;

/**
 * Callback for the header advertisements. Both outcomes set doctorListLoaded first, then post the
 * view changes to the UI thread.
 */
class HomeFragment$23 implements AdvertisementManager.LoadCallback {
    final HomeFragment fragment;

    HomeFragment$23(final HomeFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public void onDataLoaded(final List<YGAdvertisement> list) {
        fragment.doctorListLoaded = true;
        fragment.activity.runOnUiThread(new HomeFragment$23$1(this, list));
    }

    @Override
    public void onNoData() {
        // With no data, the header pager and the view below it are hidden, but showMasks still
        // runs, as it does after a load.
        fragment.doctorListLoaded = true;
        fragment.activity.runOnUiThread(new java.lang.Runnable() {
            @Override
            public void run() {
                fragment.headerAdvertisePager.setVisibility(View.GONE);
                fragment.headerBelowAdvertiseView.setVisibility(View.GONE);
                fragment.hideHeaderAdvertise();
                fragment.showMasks();
            }
        });
    }
}
