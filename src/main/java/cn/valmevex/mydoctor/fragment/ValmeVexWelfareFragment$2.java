package cn.valmevex.mydoctor.fragment;

import android.view.View;

import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.utils.AdvertisementManager;

import java.util.List;

/**
 * Both results are posted to the UI thread before any view is touched.
 */
class ValmeVexWelfareFragment$2 implements AdvertisementManager.LoadCallback{
final ValmeVexWelfareFragment fragment;

@Override
public void onNoData() {
		//没有内容，广告位消失
		fragment.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.advertiseViewPager.setVisibility(View.GONE);
				fragment.belowAdvertiseView.setVisibility(View.GONE);
				fragment.hideAdvertise();
	}
		});
	}

@Override
public void onDataLoaded(final List<YGAdvertisement> list) {
	fragment.activity.runOnUiThread(new ValmeVexWelfareFragment$2$1(this, list));
}

/**
 * The fragment's ad views must exist before a callback arrives.
 */
ValmeVexWelfareFragment$2(ValmeVexWelfareFragment fragment){
	this.fragment=fragment;
   }
}
