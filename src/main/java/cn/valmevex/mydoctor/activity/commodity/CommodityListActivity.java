/*
 * Shows commodity categories as swipeable tabs, with one list fragment per category. onCreate
 * calls initViews for the navigation bar, initData to bind the tab strip, pager, empty view and
 * info layout, then initListeners to request "/commodityCategory". On data or a no-data reply, an
 * "all" category is put at index 0, the list is stored in categories, and the pager adapter is
 * built on the UI thread. The adapter reads the shared categories field for count, titles and
 * fragments, so that field must be filled before setupViewPager runs.
 */
package cn.valmevex.mydoctor.activity.commodity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.CommodityListFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCommodityCategory;
import cn.valmevex.mydoctor.utils.analytics.CustomerPhone;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CommodityListActivity extends BaseActivity {

	/**
	 * Backing list for CommodityPagerAdapter; it is cleared before each category request and
	 * replaced through setCategories.
	 */
	List<YGCommodityCategory> categories = new ArrayList<>();

	PagerSlidingTabStrip tabStrip;

	ViewPager viewPager;

	CommodityPagerAdapter  pagerAdapter;

	LinearLayout infoLayout;
	View emptyView;

	// Replaces the category list; used by the category request handler.
	static List<YGCommodityCategory> setCategories(CommodityListActivity activity, List<YGCommodityCategory> list) {
		activity.categories = list;
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initData();
		initListeners();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_commodity_item_list;
	}

	@Override
	protected void initViews() {
		navigationBar.setTitle(context.getResources()
				.getString(R.string.nav_title_commodity_list_title));
		navigationBar.showLeftArrow();
		navigationBar.setRightIcon(R.drawable.customer_feedback);
		navigationBar.setShareClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right icon dials the stored customer-service number, or shows a warning
				// toast when there is none.
				String sCustomerPhone = CustomerPhone.getCustomerPhone(context);
				if (!StringUtils2.isNullOrEmpty(sCustomerPhone)) {
					DialUtil.dialNumber(CommodityListActivity.this.context, sCustomerPhone);
				} else {
					ToastUtils.showWarningToast(CommodityListActivity.this.context, CommodityListActivity.this.context.getResources()
							.getString(R.string.base_customer_service_get_phone_number_fail));
				}
			}
		});
	}


	@Override
	protected void initData() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.psts_commodity_category);
		viewPager = (ViewPager) findViewById(R.id.vp_commodity);
		tabStrip.setIndicatorColor(getResources().getColor(R.color.tint_color));
		tabStrip.setShouldExpand(true);

		// Converts 4 dp to pixels for the gap between pages; at a density of 2.0 this gives 8 px,
		// and the int cast drops any fraction.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		emptyView = findViewById(R.id.empty);
		infoLayout = (LinearLayout) findViewById(R.id.ll_info);
	}


	@Override
	protected void initListeners() {
		// Clearing first means the no-data path finds only the entry it adds itself, so it shows a
		// single tab.
		categories.clear();
		RequestParams params = new RequestParams();
		final CommodityListActivity activity = this;
		new ApiRequest("/commodityCategory", params, new HttpResponseHandler<List<YGCommodityCategory>>() {

			@Override
			public void handleData(List<YGCommodityCategory> ygCommodityCategories) {
				// A null payload becomes an empty list so the "all" entry can still be inserted.
				if (ygCommodityCategories == null) {
					ygCommodityCategories = new ArrayList<>();
				}

				YGCommodityCategory category = new YGCommodityCategory();
				category.id = "";
				category.name = activity.context.getResources().getString(R.string.a_commodity_list_categroy_all);
				// Inserting at 0 makes "all" the first tab and shifts the server categories right;
				// 3 returned categories give 4 tabs.
				ygCommodityCategories.add(0, category);
				if (ygCommodityCategories.size() > 0) {
					activity.showListState();
					CommodityListActivity.setCategories(activity, ygCommodityCategories);
					// setupViewPager touches views, so it is posted to the UI thread after the
					// list has been stored.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.setupViewPager();
							activity.showListState();
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.showEmptyState();
						}
					});
				}
			}

			@Override
			public void showNoDataToast() {
				// Reuses the cleared list when one exists, so a no-data reply yields exactly one
				// "all" tab.
				if (activity.categories == null) {
					CommodityListActivity.setCategories(activity, new ArrayList());
				}

				YGCommodityCategory category = new YGCommodityCategory();
				category.id = "";
				category.name = activity.context.getResources().getString(R.string.a_commodity_list_categroy_all);
				activity.categories.add(0, category);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.setupViewPager();
						activity.showListState();
					}
				});
			}

			@Override
			public void onErrorResponse(HttpError error) {
				super.onErrorResponse(error);
				activity.showEmptyState();
			}
		});
	}

	protected  void setupViewPager() {
		// Each call builds a new adapter on the support fragment manager and rebinds the tab strip
		// so the tab titles come from it.
		pagerAdapter = new CommodityPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
	}

	public void showEmptyState() {
		emptyView.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.GONE);
	}

	public void showListState() {
		emptyView.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
	}

	public class CommodityPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds the outer activity so every adapter call reads the current categories field rather
		 * than a copy.
		 */
		final CommodityListActivity activity = CommodityListActivity.this;

		public CommodityPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions run from 0 to getCount() - 1, so index 0 is the "all" entry in both reply
			// paths.
			return activity.categories.get(position).name;
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment gets its category and tab position.
			return CommodityListFragment.newInstance(activity.categories.get(position), position);
		}

		@Override
		public int getCount() {
			return activity.categories.size();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// When SplashManager reports that an ad jump happened, resumeJump runs before the activity
		// is closed by super.onBackPressed.
		if (SplashManager.getInstance().isHasGoAds()) {
			SplashManager.getInstance().resumeJump(context);
		}
		super.onBackPressed();
	}

}
