/*
 * Shows a two-pane picker of medical specialties, with top-level entries on the left, the selected
 * entry's sub-entries on the right, and an advertisement banner above them. initListeners starts
 * an asynchronous load that fills the shared professions and professionalGroups lists, then hands
 * them to the two adapters on the UI thread. Parent position i is paired with
 * professionalGroups.get(i), and the click handler relies on this pairing. Tapping a child entry
 * logs analytics events and opens the recommendation screen for that specialty. Page start and end
 * are reported to two analytics services in onResume and onPause.
 */
package cn.valmevex.mydoctor.activity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorHospitalActivity;
import cn.valmevex.mydoctor.activity.search.SearchingActivity;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.adapter.ProfessionalAdapter;
import cn.valmevex.mydoctor.adapter.recommend.ProfessionalTabAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.analytics.ProfessionalDataLoader;
import cn.valmevex.mydoctor.utils.analytics.ResultCallback;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfessionalActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView searchText;
	AdvertiseViewPager advertisePager;
	RelativeLayout advertiseLayout;
	private View advertiseDivider;

	private ProfessionalTabAdapter parentAdapter;
	private ProfessionalAdapter childAdapter;

	private ListView parentListView, childListView;

	AdvertisePagerAdapter advertisePageAdapter;

	List<YGProfessional> professionalList = new ArrayList<>();
	/**
	 * Top-level entries filled by the loader; parent-list position i uses
	 * professionalGroups.get(i) as its child entries.
	 */
	private List<YGProfessional> professions;
	private List<List<YGProfessional>> professionalGroups;
	/**
	 * Reused on every child click; it is cleared before being filled so that keys from an earlier
	 * click don't carry over.
	 */
	private HashMap<String, String> eventParams = new HashMap<>();

	@Override
	protected int getLayoutId() {
		return R.layout.a_professional;
	}

	@Override
	protected void initViews() {
		navigationBar.showLeftArrow();
		navigationBar.setTitle(
				context.getResources().getString(R.string.nav_title_professional));
		navigationBar.showLeftArrow();
	}

	@Override
	public void initData() {
		searchText = (TextView) findViewById(R.id.tv_search);
		parentListView = (ListView) findViewById(R.id.lv_parent);
		childListView = (ListView) findViewById(R.id.lv_child);
		// 广告相关
		bindAdvertiseViews();
		// Both adapters start with no data and are filled only after loading completes, in
		// updateProfessionalList.
		parentAdapter = new ProfessionalTabAdapter(this, null);
		childAdapter = new ProfessionalAdapter(this, null);
		parentListView.setAdapter(parentAdapter);
		// Single-choice mode keeps exactly one parent row marked as selected.
		parentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		parentListView.setOnItemClickListener(this);
		childListView.setOnItemClickListener(this);
		childListView.setAdapter(childAdapter);

		searchText.setText(getResources().getString(R.string.select_professional_search));
		searchText.setOnClickListener(this);
	}

	// 绑定广告栏的视图
	private void bindAdvertiseViews() {
		advertiseLayout = (RelativeLayout) findViewById(R.id.rl_advertise_parent);
		advertisePager = (AdvertiseViewPager) findViewById(R.id.avp_advertise);
		advertiseDivider = findViewById(R.id.v_below_advertise);
		advertisePager.setRatio(25, 8);
	}

	@Override
	public void initListeners() {
		// The lists are created here, before the load starts, because the completion callback
		// reads these same instances.
		professions = new ArrayList<>();
		professionalGroups = new ArrayList<>();
		ProfessionalDataLoader.getInstance().loadProfessionalGroups(professions, professionalGroups,
				new ResultCallback() {
					@Override
					public void onComplete() {
						// Adapter changes must happen on the UI thread, so the update is posted
						// with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateProfessionalList();
							}
						});
					}

					@Override
					public void onCancel() {
						// On cancel, a network-failure toast is shown and a city-based static data
						// load is started.
						ToastUtils.showNetFailToast(context);
						StaticDataLoader.getInstance().startLoadWithCity(context);
					}
				});
		// 广告相关
		bindAdvertiseViews();
		loadAdvertisements();

	}

	/**
	 * Shows every parent entry and, by default, the first group's children, then hides the loading
	 * indicator.
	 */
	public void updateProfessionalList() {
		parentAdapter.setProfessionals(professions);
		childAdapter.setProfessionals(professionalGroups.get(0));
		dismissLoading();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.lv_parent:
				// Marks the tapped parent row, then swaps the child list to the group at the same
				// position.
				parentAdapter.setSelectedPosition(position);
				YGProfessional ygProfessional = parentAdapter.getProfessional(position);
				// The child list changes only when the adapter returns an entry for this position.
				if (null != ygProfessional) {
					childAdapter.setProfessionals(professionalGroups.get(position));
				}
				break;
			case R.id.lv_child:
				openDoctorList(childAdapter.getProfessional(position));
				break;
		}
	}

	/**
	 * 打开医生列表
	 *
	 * @param professional 科目数据
	 */
	public void openDoctorList(YGProfessional professional) {
		// Only this click's identifier and name are sent with the event.
		eventParams.clear();
		eventParams.put("ProfessionalID", professional.id);
		eventParams.put("name", professional.name);
		MobclickAgent.onEvent(context, "department_count", eventParams);
		StatService.onEvent(context, "department_count", "科室点击次数");
		// Launch arguments carry this professional and the professional recommendation type.
		Bundle bundle = RecommendDoctorHospitalActivity.createArguments(1, null,
				"", professional, false, "recommend_type_professional");
		RecommendDoctorHospitalActivity.start(context, bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_search:
				navigateTo(SearchingActivity.class);
				break;
		}
	}

	// 报告页面开始
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume begins a page session in both analytics services, and onPause ends it under
		// the same names.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ProfessionalActivity");
		StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_professional));
	}

	// 报告页面结束
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ProfessionalActivity");
		StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_professional));
	}

	private void loadAdvertisements() {
		// Requests advertisements; the outcome arrives in exactly one of the two callbacks below.
		AdvertisementManager.loadAdvertisements(6,
				"", new AdvertisementManager.LoadCallback() {
					@Override
					public void onDataLoaded(final List<YGAdvertisement> advertisements) {
						runOnUiThread(() -> {
							// The pager adapter is created once and then reused, so later loads
							// only replace its list.
							if (null == advertisePageAdapter) {
								advertisePageAdapter = new AdvertisePagerAdapter(context);
							}
							advertisePageAdapter.setAdvertisements(advertisements);
							advertisePager.setAdapter(advertisePageAdapter);
							advertiseLayout.setVisibility(View.VISIBLE);
							advertisePager.setVisibility(View.VISIBLE);
							// Auto-scroll starts only for two or more advertisements; a single
							// advertisement stays still.
							if (advertisements.size() > 1) {
								advertisePager.startAutoScroll();
							}
						});
					}

					@Override
					public void onNoData() {
						runOnUiThread(() -> {
							// Without data, both the banner container and the pager are removed
							// from the layout.
							advertiseLayout.setVisibility(View.GONE);
							advertisePager.setVisibility(View.GONE);
						});
					}
				});
	}
}
