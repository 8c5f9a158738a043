/*
 * Shows an advertisement carousel inside a list cell: each bind finds the pager and divider, sets
 * the pager's aspect ratio and asks the advertisement manager for ads. The callback either fills
 * the pager and shows the header, pager and divider, or hides all three when there are no ads.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGInsuranceAds;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.List;

public class InsuranceAdvertiseCell extends ListViewCell<YGInsuranceAds> {

	private Context context;

	/**
	 * Created on the first successful load and reused, so later loads only swap its ad list.
	 */
	private AdvertisePagerAdapter pagerAdapter;
	private AdvertiseViewPager adsPager;
	private View adsDivider;

	public InsuranceAdvertiseCell(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onItemClick() {
		ToastUtils.showText(context, "广告");
	}

	@Override
	public void bindView() {
		adsPager = (AdvertiseViewPager) findView(R.id.avp_advertise);
		adsDivider = findView(R.id.v_below_advertise);
		// Fixes the pager's width-to-height ratio at 25 to 8.
		adsPager.setRatio(25, 8);
		loadAds();
	}

	private void loadAds() {
		AdvertisementManager.loadAdvertisements(13, "",
				new AdvertisementManager.LoadCallback() {
					@Override
					public void onDataLoaded(List<YGAdvertisement> ads) {

						// The callback reads the adsPager and adsDivider fields when it runs, so
						// it acts on the views found by the latest bindView.
						if (pagerAdapter == null) {
							pagerAdapter = new AdvertisePagerAdapter(context);
						}

						pagerAdapter.setAdvertisements(ads);
						adsPager.setAdapter(pagerAdapter);
						showView(R.id.ads_header_rl);
						adsPager.setVisibility(View.VISIBLE);
						adsDivider.setVisibility(View.VISIBLE);

						// Auto-scroll starts only with two or more ads; a single ad stays still.
						if (ads.size() > 1) {
							adsPager.startAutoScroll();
						}
					}

					@Override
					public void onNoData() {
						// All three views are hidden together, so the header never shows without a
						// pager.
						hideView(R.id.ads_header_rl);
						adsPager.setVisibility(View.GONE);
						adsDivider.setVisibility(View.GONE);
					}

				});
	}

}
