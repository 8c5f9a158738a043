package cn.valmevex.mydoctor.fragment;

import android.view.View;

import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.utils.AdvertisementManager;

import com.valmevex.yuguolibrary.text.ImageLoader;

import java.util.List;

class HomeFragment$25$1 implements java.lang.Runnable {
    final HomeFragment$25 outer;

    final List list;

    HomeFragment$25$1(final HomeFragment$25 outer, final List list) {
        super();
        this.outer = outer;
        this.list = list;
    }

    @Override
    public void run() {
        // Only the first advertisement is used. An empty list hides the icon instead of reaching
        // get(0).
        if (list.size() > 0) {
            ImageLoader.INSTANCE.loadImage(((YGAdvertisement)list.get(0)).icon, outer.fragment.adsIcon);
            outer.fragment.adsIcon.setVisibility(View.VISIBLE);
            // The listener reads list.get(0) at click time, not when it is set up.
            outer.fragment.adsIcon.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AdvertisementManager.handleAdvertisementClick(outer.fragment.activity, (YGAdvertisement)list.get(0), false, null);
                }
            });
        } else {
            outer.fragment.adsIcon.setVisibility(View.GONE);
        }
    }
}
