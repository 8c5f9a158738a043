/*
 * Shows the hospitals covered by one insurance item in the selected city, split into a full-pay
 * tab and a self-pay tab in a ViewPager. The item id comes from the launching intent. The stored
 * device location is parsed into latitude and longitude, and then the hospital list and the city
 * list are requested. The first hospital response builds the pager adapter. Picking another city
 * from the nav bar dialog requests hospitals again and pushes the new lists into the existing tab
 * fragments. The city field is shared by the title label, the picker and each request.
 */
package cn.valmevex.mydoctor.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.InsureMoreHospitalFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest2;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGInsuranceItemHospital;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class InsureMoreHospital extends BaseActivity {
	private HospitalPagerAdapter adapter;
	

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	
	/**
	 * Query parameter names for the device position sent with the hospital request.
	 */
	private static String LATITUDE_KEY = "latitude";
	private static String LONGITUDE_KEY ="longitude";
	private String itemId;
	/**
	 * Both stay at 0.0 when no location is stored, so the request then sends "0.0" for each.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Currently selected city; its id goes into each hospital request and its name into the nav
	 * bar's right label.
	 */
	YGCity city;
	/**
	 * Cities offered by the picker; while this is null or empty, a tap on the label requests them
	 * again instead of opening the dialog.
	 */
	List<YGCity> cities;
	@Override
	protected int getLayoutId() {
		return R.layout.a_manager_insure_hos;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_insurance_hospital));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_insurance_hospital));
	}

	@Override
	protected void initViews() {
		navigationBar.setTitle(getString(R.string.nav_title_insurance_hospital));
		navigationBar.applyDefaultStyle();
		navigationBar.setRightLabelClickListener(createCityClickListener());
		navigationBar.setRightLabelDrawables(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down), null, 0);
		
	}

	@Override
	protected void initData() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// With only two tabs, a limit of 2 keeps both pages alive, so setItems can find both
		// fragments by tag.
		viewPager.setOffscreenPageLimit(2);   
		city = CityManager.getInstance().getSelectedCity();
		setNavTitle(city.name);
	}

	@Override
	protected void initListeners() {
		viewPager.setOffscreenPageLimit(2);
		// The item id is read before loading so the request carries it, and loadLocation runs
		// before loadInsuranceItems so the coordinates are set when its parameters are built.
		itemId = getIntent().getStringExtra("extra_ITEM_id");
		loadLocation();
		loadInsuranceItems();
		loadCities();
	}
	
	final void loadInsuranceItems() {
		showCancelableLoading(true);
		RequestParams params = new RequestParams();
		params.put("insurance", itemId);
		params.put(LATITUDE_KEY, ""+latitude );
		params.put(LONGITUDE_KEY, ""+longitude);
		final InsureMoreHospital activity = this;
		// The item id and city id are passed alongside the params; a city change calls this again
		// with the new city.id.
		new ApiRequest2("/insuranceItemHospitals",params,itemId, city.id, new HttpResponseHandler<List<YGInsuranceItemHospital>>() {
			@Override
			public void handleData(final List<YGInsuranceItemHospital> data) {
				// The first response creates the adapter and binds the tab strip. Later responses
				// go through setItems, because FragmentPagerAdapter reuses its existing fragments
				// and does not call getItem again for them.
				if (adapter == null) {
					adapter = activity.new HospitalPagerAdapter(getSupportFragmentManager(), data);
					viewPager.setAdapter(adapter);
					tabStrip.setViewPager(viewPager);
				} else {
					adapter.setItems(data);
				}
				dismissLoading();
			}
		});
	}
	
	
	public void loadLocation() {
		String lat = LocationHelper.getLatitude(context);
		String lon = LocationHelper.getLongitude(context);
		// Coordinates are replaced only when both strings are present. If only the longitude fails
		// to parse, the latitude has already been updated.
		if (!StringUtils2.isNullOrEmpty(lat) && !StringUtils2.isNullOrEmpty(lon)) {
			try {
				latitude = Double.valueOf(lat);
				longitude = Double.valueOf(lon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void loadCities() {
		RequestParams params = new RequestParams();
		final InsureMoreHospital activity = this;
		new ApiRequest("/cities", params, new HttpResponseHandler<List<YGCity>>() {

			@Override
			public void handleData(List<YGCity> data) {
				// A null list falls back to the cities cached by CityManager.
				if (data != null) {
					activity.cities = data;
				} else {
					activity.cities = CityManager.getInstance().getAllCities();
				}
				// The title is refreshed from CityManager's selection, not from the response.
				activity.city = CityManager.getInstance().getSelectedCity();
				if (activity.city != null && !TextUtils.isEmpty(activity.city.name)) {
					setNavTitle(activity.city.name);
				}
			}
			
			@Override
			public void onErrorResponse(HttpError error) {
				ToastUtils.showText(activity.context, activity.getResources().getString(R.string.home_get_cities_fail));
			}
		});
	}
	private View.OnClickListener createCityClickListener() {
		return (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no city list yet, it is fetched again and the method returns, so the user
				// has to tap once more to open the picker.
				if (cities == null || cities.size() <= 0) {
					//重新请求
					loadCities();
					return;
				}
				DialogHelper.showCityPickerDialog(context, null, city, cities, new DialogHelper.CityPickListener() {
					
					@Override
					public void onCitySelected(YGCity city) {
						// Cities are compared by name. Choosing the current one does nothing;
						// otherwise the label, the shared city and the hospital list are all
						// updated.
						if (city.name.equals(InsureMoreHospital.this.city.name)) {
							return ;
						} else {
							setNavTitle(city.name);
							InsureMoreHospital.this.city = city;
							loadInsuranceItems();
						}
					}
				});
			}
		});
	}
	
	
	private void setNavTitle(String name) {
		navigationBar.setRightLabelText(name);
	}
	
	/**
	 * Holds two fixed tabs, full-pay first and self-pay second, and the hospitals split between
	 * them.
	 */
	private class HospitalPagerAdapter extends FragmentPagerAdapter {
		private String[] titles;
		private String fullPayTitle = getString(R.string.insurance_pay_full);
		private String selfPayTitle = getString(R.string.insurance_pay_self);
		private List<YGInsuranceItemHospital> fullPaidItems;
		private List<YGInsuranceItemHospital> selfPaidItems;
		/**
		 * Tags of instantiated pages in creation order; setItems uses the first two to reach the
		 * full-pay and self-pay fragments.
		 */
		private List<String> fragmentTags;
		private FragmentManager fragmentManager;
		
		
		public HospitalPagerAdapter(FragmentManager fm,  List<YGInsuranceItemHospital> items) {
			super(fm);
			splitItems(items);
			fragmentTags = new ArrayList<>();
			this.fragmentManager = fm;
			initTitles();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Picks the list by title: position 0 matches fullPayTitle and gets the full-paid
			// items, and position 1 gets the self-paid ones.
			return (titles[position].equals(fullPayTitle)
					? InsureMoreHospitalFragment.newInstance(fullPaidItems, true)
					: InsureMoreHospitalFragment.newInstance(selfPaidItems, false));
		}
		
		@Override  
		public Object instantiateItem(ViewGroup container, int position) {  
		   // Records the tag the FragmentManager stores the page under, e.g.
		   // "android:switcher:<pager id>:0" for the first tab, since getItemId defaults to the
		   // position.
		   fragmentTags.add(makeFragmentTag(container.getId(), getItemId(position)));
		   return super.instantiateItem(container, position);  
		}
		
		private String makeFragmentTag(int viewId, long id) {
			// Same format FragmentPagerAdapter uses for its own tags, so findFragmentByTag can
			// locate the pages.
			return "android:switcher:" + viewId + ":" + id;
		}
		
		private void splitItems(List<YGInsuranceItemHospital> items) {
			this.fullPaidItems = new ArrayList<>();
			this.selfPaidItems = new ArrayList<>();
			for (YGInsuranceItemHospital item : items) {
				// Only a percent of exactly 1 counts as full pay; for example, 0.8 goes to the
				// self-pay list.
				if (item.percent == 1.f) {
					fullPaidItems.add(item);
				} else {
					selfPaidItems.add(item);
				}
			}
		}
		
		public void setItems(List<YGInsuranceItemHospital> items) {
			splitItems(items);
			// Indexes 0 and 1 are the first two tags recorded in instantiateItem, the full-pay
			// page and the self-pay page; a fragment that is not found is skipped.
			InsureMoreHospitalFragment f1 = (InsureMoreHospitalFragment) fragmentManager.findFragmentByTag(fragmentTags.get(0));
			InsureMoreHospitalFragment f2 = (InsureMoreHospitalFragment) fragmentManager.findFragmentByTag(fragmentTags.get(1));
			if (f1 != null) {
				f1.updateHospitals(fullPaidItems);
			}
			if (f2 != null) {
				f2.updateHospitals(selfPaidItems);
			}
			// Refreshes the tab count and titles; the page contents were already pushed above.
			notifyDataSetChanged();
		}
		
		public void initTitles() {
			titles = new String[]{
					fullPayTitle, selfPayTitle
			};
		}
	}
}
