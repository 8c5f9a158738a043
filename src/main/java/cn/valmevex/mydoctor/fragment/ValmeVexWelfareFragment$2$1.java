package cn.valmevex.mydoctor.fragment;

import android.view.View;

import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;

import java.util.List;

/**
 * Runs on the UI thread after ads load. The adapter is built once and reused; only its list is
 * replaced.
 */
class ValmeVexWelfareFragment$2$1 implements Runnable{
final ValmeVexWelfareFragment$2 outer;
final List val$advertisements;

ValmeVexWelfareFragment$2$1(ValmeVexWelfareFragment$2 this$0,List advertisements){
	outer=this$0;this.val$advertisements=advertisements;
   }

@Override
public void run() {
   	if(outer.fragment.advertiseAdapter==null){
		ValmeVexWelfareFragment.setAdvertiseAdapter(outer.fragment, new AdvertisePagerAdapter(outer.fragment.getActivity()));
	}
	outer.fragment.advertiseAdapter.setAdvertisements(val$advertisements);
	outer.fragment.advertiseViewPager.setAdapter(outer.fragment.advertiseAdapter);
	outer.fragment.advertiseViewPager.setVisibility(View.VISIBLE);
	outer.fragment.belowAdvertiseView.setVisibility(View.VISIBLE);
	// Auto-scroll starts only when there is more than one ad.
	if(val$advertisements.size()>1){
		outer.fragment.advertiseViewPager.startAutoScroll();
	}
	outer.fragment.showAdvertise();
	}
}
