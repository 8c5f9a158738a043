package cn.valmevex.mydoctor.fragment;

import android.view.View;

import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.utils.AdvertisementManager;

import java.util.List;

/**
 * Callback for the advertisement icon. topNewsLoaded is set on both outcomes, and view changes run
 * on the UI thread.
 */
class HomeFragment$25 implements AdvertisementManager.LoadCallback {
    final HomeFragment fragment;

    HomeFragment$25(final HomeFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public void onDataLoaded(final List<YGAdvertisement> list) {
        fragment.topNewsLoaded = true;
        fragment.activity.runOnUiThread(new HomeFragment$25$1(this, list));
    }

    @Override
    public void onNoData() {
        fragment.topNewsLoaded = true;
        fragment.activity.runOnUiThread(new java.lang.Runnable() {
            @Override
            public void run() {
                // With no data, the icon is hidden, the same as with an empty list.
                fragment.adsIcon.setVisibility(View.GONE);
            }
        });
    }
}
