/*
 * Shows one insurance plan: the plan id and a web-view flag come from the launching intent, the
 * plan is requested from the server, and a non-null result fills the name and description, builds
 * three fragment pages and loads company advertisements. The pages switch only through the three
 * tab layouts, and onClick keeps the tab highlight and the page index in step. Every touch is also
 * fed to a gesture detector, whose onScroll slides the contact button out or back in. Boolean
 * events from the default EventBus turn dragging of the top layout on or off, and they arrive only
 * between onResume and onPause.
 */
package cn.valmevex.mydoctor.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.fragment.InsureDetailHospitalFragment;
import cn.valmevex.mydoctor.fragment.InsureDetailPriceFragment;
import cn.valmevex.mydoctor.fragment.InsureDetailResponseFragment;
import cn.valmevex.mydoctor.framework.ApiError;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.request.CustomHttpResponseListener;
import cn.valmevex.mydoctor.framework.request.PagedRequest;
import cn.valmevex.mydoctor.missionguide.InsuranceDetailGuide;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.ShareHelper;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;
import cn.valmevex.mydoctor.view.widget.DragTopLayout;
import cn.valmevex.mydoctor.view.widget.NoScrollViewPager;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.s;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InsureDetailActivity extends BaseEaseMobActivity implements GestureDetector.OnGestureListener,
		View.OnClickListener {
	private GestureDetector gestureDetector;
	private DragTopLayout dragLayout;
	private TextView planNameView, planDescView;
	private LinearLayout responseLayout, hospitalLayout, priceLayout;
	private TextView responseView, hospitalView, priceView;
	private NoScrollViewPager viewPager;


	private Drawable defaultResponseIcon, selectedResponseIcon;
	private Drawable defaultHospitalIcon, selectedHospitalIcon;
	private Drawable defaultPriceIcon, selectedPriceIcon;

	private String planId;
	private YGInsurancePlan insurancePlan;
	private InsureDetailPagerAdapter pagerAdapter;

	private boolean fromWebView;

	private Button phoneButton;  //联系客服按钮
	/**
	 * Tracks whether the contact button is slid in, so onScroll starts an animation only when the
	 * scroll direction changes this state, not on every scroll event.
	 */
	private boolean buttonVisible = true;

	/**
	 * Millisecond time of the last share click that was accepted; the share listener compares new
	 * clicks against it.
	 */
	long lastClickTime = 0; //记录分享点击

	private AdvertiseViewPager advertisePager;
	private AdvertisePagerAdapter advertiseAdapter;
	private View advertiseParentView;
	private View belowAdvertiseView;

	/**
	 * One map reused for every analytics event and cleared before each use, so keys from the
	 * page-view event do not leak into the detail event.
	 */
	private Map<String, String > eventParams = new HashMap<>();
	@Override
	protected int getLayoutId() {
		return R.layout.a_insure_detail;
	}

	@Override
	protected void initViews() {
		navigationBar.setTitle(context.getResources().getString(R.string.nav_title_insurance_detail));
		navigationBar.showLeftArrow();
		navigationBar.showShareButton();
		navigationBar.setShareClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开始分享
				if (!PermissionUtils.checkOnlineOrWarn() || insurancePlan == null) return;
				// Debounce: a click opens the dialog only if more than 1000 ms have passed since
				// the last accepted click. With clicks at 5000, 5600 and 6100 ms, the second is
				// ignored (600 ms) and the third passes (1100 ms), because only accepted clicks
				// update lastClickTime. Clicks are dropped entirely while offline or before the
				// plan has loaded.
				long currentTime = new Date().getTime();
				if (currentTime - lastClickTime > 1000) {
					lastClickTime = currentTime;
					ShareHelper.showShareDialog(context, 102, new ShareHelper.ShareContent() {
							@Override
							public String getText() {
								// The share text is the plan name and description joined by a
								// full-width comma.
								return insurancePlan.name + "，" + insurancePlan.desc;
							}

							@Override
							public String getTitle() {
								return String.format(context.getResources().getString(R.string.share_insurance_title), insurancePlan.name);
							}

							@Override
							public String getShareUrl() {
								// The share link is the base share URL with the plan id appended.
								return ApiUrls.insuranceShareUrl + insurancePlan.id;
							}

							@Override
							public String getImageUrl() {
								return null;
							}

							@Override
							public String getImagePath() {
								// The image comes from a resource copied into a cached file, which
								// is why getImageUrl returns null.
								return ShareHelper.cacheResourceFile("ShareInsurance.png", R.drawable.share_logo_insurance);

							}

							@Override
							public void customizeShareParams(Platform platform, Platform.ShareParams shareParams) {
							}
						}
					);
				}
			}
		});
		initTabIcons();
	}

	private void initTabIcons() {
		defaultResponseIcon = context.getResources().getDrawable(R.drawable.default_response);
		// Bounds must be set because setCompoundDrawables draws with the drawable's own bounds,
		// and without them the tab icons would have no size.
		defaultResponseIcon.setBounds(0, 0, defaultResponseIcon.getMinimumWidth(), defaultResponseIcon.getMinimumHeight());
		selectedResponseIcon = context.getResources().getDrawable(R.drawable.selected_response);
		selectedResponseIcon.setBounds(0, 0, selectedResponseIcon.getMinimumWidth(), selectedResponseIcon.getMinimumHeight());

		defaultHospitalIcon = context.getResources().getDrawable(R.drawable.default_hospital);
		defaultHospitalIcon.setBounds(0, 0, defaultHospitalIcon.getMinimumWidth(), defaultHospitalIcon.getMinimumHeight());
		selectedHospitalIcon = context.getResources().getDrawable(R.drawable.selected_hospital);
		selectedHospitalIcon.setBounds(0, 0, selectedHospitalIcon.getMinimumWidth(), selectedHospitalIcon.getMinimumHeight());

		defaultPriceIcon = context.getResources().getDrawable(R.drawable.default_price);
		defaultPriceIcon.setBounds(0, 0, defaultPriceIcon.getMinimumWidth(), defaultPriceIcon.getMinimumHeight());
		selectedPriceIcon = context.getResources().getDrawable(R.drawable.selected_price);
		selectedPriceIcon.setBounds(0, 0, selectedPriceIcon.getMinimumWidth(), selectedPriceIcon.getMinimumHeight());
	}

	@Override
	protected void initData() {
		// Receives every touch through dispatchTouchEvent, not just touches on one view.
		gestureDetector = new GestureDetector(context, this);

		dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
		planNameView = (TextView) findViewById(R.id.plan_name_tv);
		planDescView = (TextView) findViewById(R.id.plan_desc_tv);
		responseView = (TextView) findViewById(R.id.response_tv);
		hospitalView = (TextView) findViewById(R.id.hospital_tv);
		priceView = (TextView) findViewById(R.id.price_tv);
		viewPager = (NoScrollViewPager) findViewById(R.id.pager);
		responseLayout = (LinearLayout) findViewById(R.id.response_ll);
		hospitalLayout = (LinearLayout) findViewById(R.id.hospital_ll);
		priceLayout = (LinearLayout) findViewById(R.id.price_ll);
		phoneButton = (Button) findViewById(R.id.btn_phone_counseling);
		// Finds the advertisement views that the loadAdvertise callbacks later show or hide.
		setupAdvertise();
		phoneButton.setOnClickListener(this);
		responseLayout.setOnClickListener(this);
		hospitalLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);

		// Shows the guide dialog offset below the navigation bar.
		showDetailGuide();
	}

	@Override
	protected void initListeners() {
		Intent intent = getIntent();
		// The id extra is sent unchanged as the insurancePlan request parameter; if the extra is
		// missing, it is null.
		planId = intent.getStringExtra("id");
		fromWebView = intent.getBooleanExtra("isWebViewKey", false);
		loadPlan();
		loginEaseMob();
	}

	/**
	 * 初始化分页并显示保险计划信息
	 */
	private void showPlan() {
		// The adapter must be built only after insurancePlan is set, because its constructor
		// passes the plan to each fragment factory.
		pagerAdapter = new InsureDetailPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 keeps all three pages alive, so tab switches never recreate a fragment.
		viewPager.setOffscreenPageLimit(3);
		// Converts 4 dp to pixels and truncates: at density 2.0 this gives 8 px, and at 2.625 it
		// gives 10 px (10.5 truncated).
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		// Page 0 is the response page, so its tab is highlighted to match.
		selectResponseTab();
		viewPager.setCurrentItem(0);
		// Swiping is disabled so the page can change only through onClick, which also updates the
		// tab highlight.
		viewPager.setScrollEnabled(false);

		if (null != insurancePlan) {
			// A null or empty description becomes an empty string; the name below is handled the
			// same way.
			if (!StringUtils2.isEmpty(insurancePlan.desc)) {
				planDescView.setText(insurancePlan.desc);
			} else {
				planDescView.setText("");
			}
			if (!StringUtils2.isEmpty(insurancePlan.name)) {
				planNameView.setText(insurancePlan.name);
			} else {
				planNameView.setText("");
			}
			// Advertisements are loaded only once the plan is known, since they are looked up by
			// the plan's companyId.
			loadAdvertise();
		}
		trackDetailEvent();
	}

	/**
	 * 记录保险详情统计事件
	 */
	private void trackDetailEvent() {
		// Marks id 15 as active for the application; onDestroy removes the same id.
		ValmevexApplication.getInstance().addActiveId(15);

		eventParams.clear();
		eventParams.put("name","保险详情");
		// The same detail event is sent to both analytics services.
		MobclickAgent.onEvent(context,"Insurance_Detail", eventParams);
		StatService.onEvent(context,"Insurance_Detail", "保险详情");
	}

	private void loadPlan() {
		// The loading state is dismissed in the success callback and in both error callbacks.
		showLoading();
		RequestParams params = new RequestParams();
		//添加请求参数
		params.put("insurancePlan", planId);
		// The callback parameter insurancePlan shadows the outer field, so this reference lets the
		// callback assign the activity's own field.
		InsureDetailActivity activity = this;
		new PagedRequest("/app.insurancePlanInfo", params, new CustomHttpResponseListener<YGInsurancePlan>() {
			@Override
			public void onSuccess(YGInsurancePlan insurancePlan) {
				dismissLoading();
				if (null != insurancePlan) {
					eventParams.clear();
					eventParams.put("id",insurancePlan.id);
					// The event label is "company_plan" when the plan has a company, so company A
					// with plan B gives "A_B"; otherwise it is just the plan name.
					eventParams.put("name",(null == insurancePlan.company) ? insurancePlan.name :  insurancePlan.company.name + "_" + insurancePlan.name);
					MobclickAgent.onEvent(context,"Insurance_PV", eventParams);
					StatService.onEvent(context,"Insurance_PV", (null == insurancePlan.company) ? insurancePlan.name :  insurancePlan.company.name + "_" + insurancePlan.name);
					// The plan must be stored before showPlan runs, because the
					// pager fragments and loadAdvertise read this field. A null plan from the
					// server only dismisses the loading state, so no pages are ever set up.
					activity.insurancePlan = insurancePlan;
					showPlan();
				}
			}
			@Override
			public void showErrorMessage(ApiError error) {
				// The superclass handles the error first, then the loading state is dismissed.
				super.showErrorMessage(error);
				dismissLoading();
			}
			@Override
			public void onErrorResponse(s error) {
				super.onErrorResponse(error);
				dismissLoading();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each tab resets the other two, highlights itself and shows its page; indexes 0, 1 and 2
		// match the adapter's fragment order.
		switch (view.getId()) {
			case R.id.response_ll:
				resetHospitalTab();
				resetPriceTab();
				selectResponseTab();
				viewPager.setCurrentItem(0);
				break;
			case R.id.hospital_ll:
				resetResponseTab();
				resetPriceTab();
				selectHospitalTab();
				viewPager.setCurrentItem(1);
				break;
			case R.id.price_ll:
				resetResponseTab();
				resetHospitalTab();
				selectPriceTab();
				viewPager.setCurrentItem(2);
				break;
			case R.id.btn_phone_counseling: //联系客服
				// The contact button only records a tracking event here.
				ServiceEventTracker.trackHomeEvent(this, "保险详情_联系客服");
				break;
			default:
				break;
		}
	}

	private void resetResponseTab() {
		responseView.setTextColor(context.getResources().getColor(R.color.text_title));
		responseView.setCompoundDrawables(defaultResponseIcon, null, null, null);
	}

	private void selectResponseTab() {
		responseView.setTextColor(context.getResources().getColor(R.color.insure_detail_section_selected));
		responseView.setCompoundDrawables(selectedResponseIcon, null, null, null);
	}

	private void resetHospitalTab() {
		hospitalView.setTextColor(context.getResources().getColor(R.color.text_title));
		hospitalView.setCompoundDrawables(defaultHospitalIcon, null, null, null);
	}

	private void selectHospitalTab() {
		hospitalView.setTextColor(context.getResources().getColor(R.color.insure_detail_section_selected));
		hospitalView.setCompoundDrawables(selectedHospitalIcon, null, null, null);
	}

	private void resetPriceTab() {
		priceView.setTextColor(context.getResources().getColor(R.color.text_title));
		priceView.setCompoundDrawables(defaultPriceIcon, null, null, null);
	}

	private void selectPriceTab() {
		priceView.setTextColor(context.getResources().getColor(R.color.insure_detail_section_selected));
		priceView.setCompoundDrawables(selectedPriceIcon, null, null, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding the detector before normal dispatch means scrolls inside child pages still reach
		// onScroll. Its result is ignored, so child views handle the touch as usual.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is the previous y minus the current y, so it is positive when the finger moves
		// up. The button then slides down by its measured height to hide.
		if (distanceY > 0 && buttonVisible) {
			//隐藏
			buttonVisible = false;
			ObjectAnimator.ofFloat(phoneButton, "translationY", 0, phoneButton.getMeasuredHeight()).start();
		} else if (distanceY < 0 && !buttonVisible) {
			//显示
			buttonVisible = true;
			// The show animation starts from the current translation, so a hide that is still
			// running is reversed smoothly from wherever it is.
			ObjectAnimator.ofFloat(phoneButton, "translationY", phoneButton.getTranslationY(), 0).start();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Boolean isDrag) {
		dragLayout.setDragEnabled(isDrag);
	}

	@Override
	protected void onDestroy() {
		ValmevexApplication.getInstance().removeActiveId(15);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration in onResume is paired with unregistration in onPause; registering twice
		// would make EventBus throw.
		EventBus.getDefault().register(this);
		StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_insurance_detail));
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_insurance_detail));

	}

	@Override
	public void onBackPressed() {
		// When the screen was opened from a web view, navigateTo(MainActivity) runs first, and the
		// normal back handling still follows.
		if (fromWebView) {
			navigateTo(MainActivity.class);
		}
		super.onBackPressed();
	}

	/**
	 * Builds all three fragments eagerly with the current plan, in the order response, hospital,
	 * price, which the tab indexes rely on.
	 */
	private class InsureDetailPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments = new ArrayList<>();

		public InsureDetailPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(InsureDetailResponseFragment.newInstance(insurancePlan));
			fragments.add(InsureDetailHospitalFragment.newInstance(insurancePlan));
			fragments.add(InsureDetailPriceFragment.newInstance(insurancePlan));
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * 设置广告
	 */
	public View setupAdvertise() {
		advertiseParentView = findViewById(R.id.rl_advertise_parent);
		advertisePager = (AdvertiseViewPager) advertiseParentView.findViewById(R.id.avp_advertise);
		belowAdvertiseView = advertiseParentView.findViewById(R.id.v_below_advertise);

		// Sets the advertisement pager's ratio to 25 by 8.
		advertisePager.setRatio(25, 8);

		return advertiseParentView;
	}

	private void loadAdvertise() {
		// Nothing is requested when there is no plan or the plan has no company id, so the
		// advertisement area keeps its layout visibility.
		if (null == insurancePlan || StringUtils2.isEmpty(insurancePlan.companyId))
			return;
		final InsureDetailActivity activity = this;
		AdvertisementManager.loadAdvertisements(18, insurancePlan.companyId, new AdvertisementManager.LoadCallback() {
			@Override
			public void onDataLoaded(List<YGAdvertisement> data) {
				// The adapter is created once and reused; a later load only replaces its data.
				if (null == advertiseAdapter) {
					advertiseAdapter = new AdvertisePagerAdapter(activity.context);
				}
				advertiseAdapter.setAdvertisements(data);
				advertisePager.setAdapter(advertiseAdapter);
				advertiseParentView.setVisibility(View.VISIBLE);
				advertisePager.setVisibility(View.VISIBLE);
				belowAdvertiseView.setVisibility(View.GONE);
				// Auto-scroll starts only when there are at least two advertisements to cycle
				// through.
				if (data.size() > 1) {
					advertisePager.startAutoScroll();
				}
			}

			@Override
			public void onNoData() {
				// With no data, the whole advertisement block and the view below it are hidden.
				advertiseParentView.setVisibility(View.GONE);
				advertisePager.setVisibility(View.GONE);
				belowAdvertiseView.setVisibility(View.GONE);
			}
		});
	}

	private void showDetailGuide() {
		InsuranceDetailGuide guide = new InsuranceDetailGuide(this);
		// The navigation bar height is converted to an int by truncation before it is used as the
		// guide's top padding.
		float topPadding = InsureDetailActivity.this.context.getResources().getDimension(R.dimen.nav_bar_height);
		MissionUi.showMissionGuideDialog(context,(int) topPadding,guide);
	}
}
