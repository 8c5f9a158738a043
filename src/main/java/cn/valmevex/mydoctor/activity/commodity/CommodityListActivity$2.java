package cn.valmevex.mydoctor.activity.commodity;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGCommodityCategory;

import com.chinaway.framework.swordfish.network.http.HttpError;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the category response. Every path that yields a list puts an "all" entry with an empty
 * id at index 0.
 */
class CommodityListActivity$2 extends HttpResponseHandler<List<YGCommodityCategory>> {
	final CommodityListActivity activity;

	CommodityListActivity$2(CommodityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(List<YGCommodityCategory> ygCommodityCategories) {
		// A null response counts as empty, so the "all" tab still appears.
		if (ygCommodityCategories == null) {
			ygCommodityCategories = new ArrayList<>();
		}

		YGCommodityCategory category = new YGCommodityCategory();
		category.id = "";
		category.name = this.activity.context.getResources().getString(R.string.a_commodity_list_categroy_all);
		// Index 0 makes "all" the first tab, so three categories become four pages.
		ygCommodityCategories.add(0, category);
		if (ygCommodityCategories.size() > 0) {
			this.activity.showListState();
			CommodityListActivity.setCategories(this.activity,ygCommodityCategories);
			this.activity.runOnUiThread(new CommodityListActivity$2$1(this));
		} else {
			this.activity.runOnUiThread(new CommodityListActivity$2$2(this));
		}
	}

	@Override
	public void showNoDataToast() {
		// This path keeps any existing entries and puts "all" in front.
		if (this.activity.categories == null) {
			CommodityListActivity.setCategories(this.activity,new ArrayList());
		}

		YGCommodityCategory category = new YGCommodityCategory();
		category.id = "";
		category.name = this.activity.context.getResources().getString(R.string.a_commodity_list_categroy_all);
		this.activity.categories.add(0, category);
		this.activity.runOnUiThread(new CommodityListActivity$2$3(this));
	}

	@Override
	public void onErrorResponse(HttpError error) {
		super.onErrorResponse(error);
		this.activity.showEmptyState();
	}
}
