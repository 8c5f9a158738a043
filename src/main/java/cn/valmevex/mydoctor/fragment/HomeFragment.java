/*
 * Builds and runs the home screen: a swipe-refreshable list of recommended doctors. Above the
 * doctor rows sits one composite header with a top advertisement pager, a function bundle, a
 * function grid, a bottom advertisement pager, hot news, hot hospitals and a more-doctors link.
 * initViews creates every header part before it starts the network loads that fill them. Each
 * loader clears its own readiness flag and sets it again in its callbacks, and isReadyToShowPopup
 * combines these flags to decide whether the city chooser may open. City state is read again on
 * every resume, and a city change reloads the advertisements and all list sections. Once the top
 * advertisement settles, a chain of intro masks walks from the register tile to the scan button.
 */
package cn.valmevex.mydoctor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.ChooseCityActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.chunyu.ChunYuMaskLauncher;
import cn.valmevex.mydoctor.activity.commodity.CommodityListActivity;
import cn.valmevex.mydoctor.activity.doctor.RegisterDoctorActivity;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleListActivity;
import cn.valmevex.mydoctor.activity.intro.IntroHelper;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordActivity;
import cn.valmevex.mydoctor.activity.message.MessageListActivity;
import cn.valmevex.mydoctor.activity.news.HotNewsActivity;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorActivity;
import cn.valmevex.mydoctor.activity.recommend.RecommendHospitalActivity;
import cn.valmevex.mydoctor.activity.search.SearchingActivity;
import cn.valmevex.mydoctor.activity.user.BindPhoneNumberActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.activity.web.ActivityDetailActivity;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.activity.web.KuaiFangActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassActivity;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.adapter.HomeDoctorAdapter;
import cn.valmevex.mydoctor.adapter.HomeOtherFunctionAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.cell.HomeHospitalCell;
import cn.valmevex.mydoctor.cell.HotNewsCell;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.config.ServerConfig;
import cn.valmevex.mydoctor.dao.ActivityShowDao;
import cn.valmevex.mydoctor.framework.ApiError;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseSwipeRefreshListFragment;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.request.CustomHttpResponseListener;
import cn.valmevex.mydoctor.framework.request.PagedRequest;
import cn.valmevex.mydoctor.listener.DataChangeListener;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.YGActivity;
import cn.valmevex.mydoctor.model.YGActivityShow;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGFunctionModule;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGNews;
import cn.valmevex.mydoctor.model.YGYouZan;
import cn.valmevex.mydoctor.model.home.YGHomeOtherFunction;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.LoginChecker;
import cn.valmevex.mydoctor.utils.NewFeatureUtils;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.analytics.ScanNavigator;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.view.buiness.YGHomeHorizontalFunctionView;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import co.mobiwise.materialintro.a.c;
import co.mobiwise.materialintro.b.a_2;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A list fragment whose layout, swipe container and list ids go to the base class through the
 * constructor. It is its own click listener for the function bundle tiles, the navigation bar
 * labels, the activity icon and the footer button. It also implements DataChangeListener, so a
 * login reloads the current activity.
 */
public class HomeFragment extends BaseSwipeRefreshListFragment implements
		View.OnClickListener, DataChangeListener {

	/**
	 * 额外数据
	 */
	private HashMap<String, String> eventParams = new HashMap<String, String>();
	/**
	 * 导航栏
	 */
	NavigationBar navigationBar;
	/**
	 * 顶部广告
	 */
	AdvertiseViewPager headerAdvertisePager;
	/**
	 * 业务板块
	 */
	LinearLayout registerLayout, commodityLayout, weClassLayout;
	/**
	 * 业务图标
	 */
	private YGHomeHorizontalFunctionView functionGrid;
	/**
	 * 底部广告
	 */
	AdvertiseViewPager footerAdvertisePager;
	/**
	 * 头部广告适配器
	 */
	AdvertisePagerAdapter headerPagerAdapter;
	/**
	 * 尾部广告适配器
	 */
	AdvertisePagerAdapter footerPagerAdapter;
	/**
	 * 新信息标签View
	 */
	ImageView newIconView;

	/**
	 * Shows the first advertisement returned by loadFunctions. initViews makes it square, one
	 * sixth of the screen width on each side.
	 */
	ImageView adsIcon;

	/**
	 * 医生列表适配器
	 */
	HomeDoctorAdapter doctorAdapter;

	/**
	 * 展示医生更多view
	 */
	private View footerMoreDoctorView;

	/**
	 * 头标签
	 */
	private View headerAdvertiseView, functionBundleView, otherFunctionView,
			footerAdvertiseView, newsView, hospitalsView,
			moreDoctorView;

	/**
	 * loadHospitals empties this container and then adds one inflated cell per hospital returned.
	 */
	LinearLayout hospitalsLayout;

	/**
	 * 底部广告
	 */
	View footerBelowAdvertiseView;
	/**
	 * 头部广告
	 */
	View headerBelowAdvertiseView;

	/**
	 * loadHotNews empties this container and then adds one inflated cell per news item.
	 */
	LinearLayout newsLayout;

	/**
	 * 加载标签
	 */
	boolean iconAdvertiseLoaded, footerAdvertiseLoaded;

	/**
	 * 顶部广告加载标签
	 */
	private boolean headerAdvertiseLoaded;

	/**
	 * 活动icon
	 */
	private ImageView activityIcon;

	/**
	 * 活动对象
	 */
	private YGActivity activity;

	/**
	 * 弹框检测flag
	 */
	private boolean popupChecked;

	/**
	 * Readiness flags for the city chooser. Each loader sets its flag false when it starts and
	 * true when it finishes, whether it succeeds or fails. A successful hospital response whose
	 * list is null leaves hospitalsLoaded false.
	 */
	private boolean cityLoaded, hospitalsLoaded, doctorsLoaded, hotNewsLoaded;

	/**
	 * 活动弹框及城市相关
	 */
	private Dialog activityDialog;
	/**
	 * The last record built by buildActivityShow. The popup's cancel handler saves this record
	 * when no stored record matched it.
	 */
	private YGActivityShow activityShowProbe;
	/**
	 * currentCity is the city the user chose and locatedCity is the device's located city.
	 * loadCity reads both again from CityManager on every resume.
	 */
	private YGCity currentCity, locatedCity;
	/**
	 * Only initCityNames sets this to true. loadCity clears it the first time the located city is
	 * a hot city, so the change prompt is offered at most once after setup.
	 */
	private boolean needCityCheck;
	/**
	 * Loaded from the string array resource. onCitySelected only checks it for null before it
	 * reports the selection event.
	 */
	private String[] cityNames;

	/**
	 * loadYouzanUrl sets this flag. openCommodityList opens the web page only when the flag is
	 * true and commodityUrl is not empty.
	 */
	private boolean hasCommodityUrl;

	/**
	 * Keeps its last non-empty value even after the flag turns false. That is harmless, because
	 * openCommodityList reads it only when the flag is true.
	 */
	private String commodityUrl;

	/**
	 * The list behind the function grid. A clicked grid position is used as an index into this
	 * list, so its order must match what the adapter was last given.
	 */
	private List<YGHomeOtherFunction> otherFunctions;
	/**
	 * Created in initFunctionGrid while the header is built. It must exist before
	 * loadFunctionModules delivers its response.
	 */
	private HomeOtherFunctionAdapter otherFunctionAdapter;
	/**
	 * Created with request code 104. onActivityResult hands results for that code back to it.
	 */
	private ScanNavigator scanNavigator;

	/**
	 * onCreate registers this receiver for "data_refresh_action" and onDestroy unregisters it.
	 * onAdded and onRemoved are empty, so only onReceive changes any state.
	 */
	public DataReceiver dataReceiver = new DataReceiver() {

		@Override
		public void onReceive(String entityType, String json) {
			// Only the "Doctor" entity type is handled. Its JSON is mapped to a YGDoctor, which
			// then replaces the matching row. A parse failure is printed and the list stays as it
			// was.
			if (entityType.equals("Doctor")) {
				// 获取医生信息刷新
				try {
					JSONObject jsonObject = new JSONObject(json);
					YGDoctor doctor = JsonEntityMapper.jsonToEntity(jsonObject,
							YGDoctor.class);
					updateDoctor(doctor);// 更新医生
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onAdded(int clickNum, String entityType,
				String json) {
		}

		@Override
		protected void onRemoved(int clickNum, String entityType,
				String json) {
		}
	};

	/**
	 * Hands the base class the home layout, the swipe refresh parent id and the doctor list view
	 * id.
	 */
	public HomeFragment() {
		super(R.layout.f_home, R.id.srl_lv_parent, R.id.lv_doctor_data);
	}

	/**
	 * Registers the data receiver once per fragment instance. onDestroy must unregister it, or the
	 * host activity keeps a reference to the receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		// The highest possible priority puts this receiver first in line when the broadcast is
		// delivered in order.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("data_refresh_action");
		// On API 33 and above a receiver registered at runtime must say whether it is exported. It
		// is registered as not exported, so other apps cannot deliver to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(dataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(dataReceiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header builders inflate through this field, so it must be set before setupViews
		// runs.
		this.inflater = inflater;
		// 创建View
		if (rootView == null) {
			rootView = inflater.inflate(layoutId, container, false);
			this.context = getActivity();
			setupViews();
		}
		// A view can have only one parent. A reused root is detached from its old container here,
		// otherwise the framework would throw when it attaches the view again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Both icons get the same square size: width / 6.0 + 0.5, truncated to an int, which
		// rounds to the nearest pixel. For a width of 1080 this gives 180.5, so 180; for a width
		// of 1083 it gives 181.0, so 181.
		activityIcon = (ImageView) findViewById(R.id.iv_activity_icon);
		adsIcon = (ImageView) findViewById(R.id.iv_ads_icon);
		double iconSize = ScreenUtil.getScreenWidth() / 6.0 + 0.5;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adsIcon
				.getLayoutParams();
		layoutParams.width = (int) iconSize;
		layoutParams.height = (int) iconSize;
		adsIcon.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams activityLayoutParams = (LinearLayout.LayoutParams) activityIcon
				.getLayoutParams();
		activityLayoutParams.width = (int) iconSize;
		activityLayoutParams.height = (int) iconSize;
		activityIcon.setLayoutParams(activityLayoutParams);

		// The order matters. The header must exist before initRequestHelper starts loads that
		// write into its pagers, layouts and grid adapter. showFeatureGuide uses newIconView,
		// which only exists once the header is built.
		initNavigationBar();
		addHeaderView();
		initDoctorAdapter();
		initRequestHelper();
		addFooterView();

		showFeatureGuide();
	}

	private void initNavigationBar() {
		navigationBar = new NavigationBar();
		// The navigation bar is a child fragment placed in ll_nav_bar. Committing with state loss
		// allowed avoids an exception if the host has already saved its state.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.ll_nav_bar, navigationBar, "LIST")
				.commitAllowingStateLoss();
	}

	private void initDoctorAdapter() {
		// The adapter starts empty. loadDoctors fills it, and updateDoctor replaces single rows in
		// it.
		doctorAdapter = new HomeDoctorAdapter(context);
		setListAdapter(doctorAdapter);
	}

	private void initRequestHelper() {
		// Starts the section loads, marks the city prompt as pending, starts the first-run mission
		// check, and finally loads the three advertisement slots.
		scanNavigator = new ScanNavigator(this, 104);

		refreshListHeaders();
		initCityNames();

		checkFirstRun();

		// refreshAll runs after initCityNames, so loadHeaderAdvertise clears headerAdvertiseLoaded
		// again until its advertisements arrive.
		refreshAll();
	}

	/**
	 * 刷新各列表头信息
	 */
	private void refreshListHeaders() {
		// Called at setup, on pull-to-refresh and after each city change, so that every section
		// follows the current city and login. Each call starts the requests for the activity
		// popup, the commodity link, hospitals, doctors, hot news and the function grid.
		loadActivity();
		loadYouzanUrl();
		loadHospitals();// 处理热搜医院

		loadDoctors();// 处理热搜医生

		loadHotNews();

		buildOtherFunctions();
	}

	private void initCityNames() {
		// Lets loadCity offer the located-city prompt once.
		needCityCheck = true;
		cityNames = getResources().getStringArray(R.array.city);
		headerAdvertiseLoaded = true;
	}

	/**
	 * 添加头view
	 */
	private void addHeaderView() {
		// createHeaderView always returns a layout, so the list always gets exactly one header row
		// that holds all the sections.
		View headerView = createHeaderView();
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}
	}

	/**
	 * 添加尾view
	 */
	private void addFooterView() {
		View footerView = createFooterView();
		if (footerView != null) {
			listView.addFooterView(footerView);
		}
	}

	/**
	 * 创建头view
	 * 
	 * @return
	 */
	private View createHeaderView() {
		// Sections are added top to bottom in this order: top ad, function bundle, function grid,
		// bottom ad, news, hospitals, more-doctors link. The doctor rows follow below the header.
		// Each create method also stores its view in a field, because later loaders and intro
		// masks use those views.
		LinearLayout headerLayout = new LinearLayout(context);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headerLayout.setLayoutParams(layoutParams);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerAdvertiseView = createHeaderAdvertise();// 创建顶部广告
		functionBundleView = createRegisterBundle();// 创建应用组合功能板块
		otherFunctionView = createFunctionView();// 创建其他业务功能板块
		footerAdvertiseView = createFooterAdvertise();// 创建底部广告
		newsView = createNewsView();// top news
		hospitalsView = createHospitalsView();
		moreDoctorView = createMoreDoctorView();

		if (headerAdvertiseView != null) {
			headerLayout.addView(headerAdvertiseView);
		}

		if (functionBundleView != null) {
			headerLayout.addView(functionBundleView);
		}

		if (otherFunctionView != null) {
			headerLayout.addView(otherFunctionView);
		}

		if (footerAdvertiseView != null) {
			headerLayout.addView(footerAdvertiseView);
		}

		if (newsView != null) {
			headerLayout.addView(newsView);
		}

		if (hospitalsView != null) {
			headerLayout.addView(hospitalsView);
		}

		if (moreDoctorView != null) {
			headerLayout.addView(moreDoctorView);
		}

		return headerLayout;
	}

	/**
	 * 创建尾view
	 * 
	 * @return
	 */
	private View createFooterView() {
		// Holds only the footer more-doctors view. Its clicks reach onClick, which dispatches on
		// the view id.
		LinearLayout footerLayout = new LinearLayout(context);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(layoutParams);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerMoreDoctorView = createFooterMoreDoctorView();

		if (footerMoreDoctorView != null) {
			footerLayout.addView(footerMoreDoctorView);
		}

		return footerLayout;
	}

	/**
	 * 创建头部广告
	 * 
	 * @return
	 */
	private View createHeaderAdvertise() {
		// Inflating with a null parent drops the XML root's layout parameters, so the header
		// LinearLayout applies its default parameters when the view is added.
		headerAdvertiseView = inflater.inflate(R.layout.inflate_advertise_view,
				null);
		headerAdvertisePager = (AdvertiseViewPager) headerAdvertiseView
				.findViewById(R.id.avp_advertise);
		headerAdvertisePager.setRatio(25, 8);
		headerAdvertisePager.setSwipeRefreshLayout(swipeRefreshLayout);

		// The spacer under the pager is kept in a field because loadHeaderAdvertise shows or hides
		// it together with the pager.
		headerBelowAdvertiseView = headerAdvertiseView
				.findViewById(R.id.v_below_advertise);
		return headerAdvertiseView;
	}

	/**
	 * 加载顶部广告
	 */
	private void loadHeaderAdvertise() {
		headerAdvertiseLoaded = false;
		// Both outcomes set headerAdvertiseLoaded first, then post the view changes to the UI thread.
		AdvertisementManager.loadAdvertisements(1, "",
				new AdvertisementManager.LoadCallback() {

					@Override
					public void onDataLoaded(final List<YGAdvertisement> list) {
						// The flag is set before the host check, so a detached fragment still
						// counts as finished for the popup gate.
						headerAdvertiseLoaded = true;
						Activity hostActivity = getActivity();
						if (hostActivity == null) {
							return;
						}
						hostActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The adapter is created only once and reused on later reloads.
								// Each response replaces its list and assigns it to the pager
								// again.
								if (headerPagerAdapter == null) {
									headerPagerAdapter = new AdvertisePagerAdapter(getActivity());
								}
								headerPagerAdapter.setAdvertisements(list);
								headerAdvertisePager.setAdapter(headerPagerAdapter);
								headerAdvertisePager.setVisibility(View.VISIBLE);
								headerBelowAdvertiseView.setVisibility(View.VISIBLE);
								// Auto-scroll starts only with two or more advertisements. A
								// single advertisement stays still.
								if (list.size() > 1) {
									headerAdvertisePager.startAutoScroll();
								}
								// The intro mask chain starts only from this loader, after the top
								// slot has either filled or collapsed. It runs again on every
								// header reload; whether an intro repeats depends on IntroHelper
								// and its key.
								showHeaderAdvertise();
								showMasks();
							}
						});
					}

					@Override
					public void onNoData() {
						headerAdvertiseLoaded = true;
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With no data, the pager, its spacer and the whole section are
								// all collapsed, so the header does not keep an empty gap.
								headerAdvertisePager.setVisibility(View.GONE);
								headerBelowAdvertiseView.setVisibility(View.GONE);
								hideHeaderAdvertise();
								showMasks();
							}
						});
					}
				});
	}

	/**
	 * headerAdvertiseView is assigned while the header is built. The null check only matters if a
	 * callback arrives before that.
	 */
	final void showHeaderAdvertise() {
		if (headerAdvertiseView != null) {
			headerAdvertiseView.setVisibility(View.VISIBLE);
		}
	}

	final void hideHeaderAdvertise() {
		if (headerAdvertiseView != null) {
			headerAdvertiseView.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建底部广告
	 * 
	 * @return
	 */
	private View createFooterAdvertise() {
		// Inflated separately from the top slot, so the two slots have their own pager instances,
		// set here to a 75 by 16 ratio.
		footerAdvertiseView = inflater.inflate(R.layout.inflate_advertise_view,
				null);
		footerAdvertisePager = (AdvertiseViewPager) footerAdvertiseView
				.findViewById(R.id.avp_advertise);
		footerAdvertisePager.setRatio(75, 16);
		footerAdvertisePager.setSwipeRefreshLayout(swipeRefreshLayout);

		footerBelowAdvertiseView = footerAdvertiseView
				.findViewById(R.id.v_below_advertise);
		return footerAdvertiseView;
	}

	/**
	 * 加载底部广告
	 */
	private void loadFooterAdvertise() {
		// footerAdvertiseLoaded is set here but not read by isReadyToShowPopup. The bottom slot
		// also never starts the intro masks.
		footerAdvertiseLoaded = false;
		// Each outcome sets footerAdvertiseLoaded, then posts the view changes to the UI thread.
		AdvertisementManager.loadAdvertisements(12, "",
				new AdvertisementManager.LoadCallback() {

					@Override
					public void onDataLoaded(final List<YGAdvertisement> list) {
						footerAdvertiseLoaded = true;
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (footerPagerAdapter == null) {
									footerPagerAdapter = new AdvertisePagerAdapter(getActivity());
								}
								footerPagerAdapter.setAdvertisements(list);
								footerAdvertisePager.setAdapter(footerPagerAdapter);
								footerAdvertisePager.setVisibility(View.VISIBLE);
								footerBelowAdvertiseView.setVisibility(View.VISIBLE);
								if (list.size() > 1) {
									footerAdvertisePager.startAutoScroll();
								}
								showFooterAdvertise();
							}
						});
					}

					@Override
					public void onNoData() {
						footerAdvertiseLoaded = true;
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								footerAdvertisePager.setVisibility(View.GONE);
								footerBelowAdvertiseView.setVisibility(View.GONE);
								hideFooterAdvertise();
							}
						});
					}
				});
	}

	/**
	 * 显示底部广告
	 */
	final void showFooterAdvertise() {
		if (footerAdvertiseView != null) {
			footerAdvertiseView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏底部广告
	 */
	final void hideFooterAdvertise() {
		if (footerAdvertiseView != null) {
			footerAdvertiseView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载功能图标广告
	 */
	private void loadFunctions() {
		// Only the first advertisement in the list is used. Any further entries are ignored, both
		// for the image and for the click.
		iconAdvertiseLoaded = false;
		// iconAdvertiseLoaded is set on both outcomes, and view changes run on the UI thread.
		AdvertisementManager.loadAdvertisements(19, "",
				new AdvertisementManager.LoadCallback() {

					@Override
					public void onDataLoaded(final List<YGAdvertisement> list) {
						iconAdvertiseLoaded = true;
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A non-empty list shows the icon and links its click to the first
								// advertisement. An empty list hides the icon, the same as
								// onNoData.
								if (list.size() > 0) {
									ImageLoader.INSTANCE.loadImage(list.get(0).icon, adsIcon);
									adsIcon.setVisibility(View.VISIBLE);
									adsIcon.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(final View view) {
											// The click handler keeps the list from this response,
											// so a later reload with a new list also sets a new
											// listener.
											AdvertisementManager.handleAdvertisementClick(getActivity(), list.get(0), false, null);
										}
									});
								} else {
									adsIcon.setVisibility(View.GONE);
								}
							}
						});
					}

					@Override
					public void onNoData() {
						iconAdvertiseLoaded = true;
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adsIcon.setVisibility(View.GONE);
							}
						});
					}
				});
	}

	/**
	 * 创建功能组合板块
	 * 
	 * @return
	 */
	private View createRegisterBundle() {
		// Builds the four function tiles. Three tile layouts are kept in fields because the intro
		// masks point at them. The customer-service tile needs no field, since it is only used to
		// attach the click listener.
		functionBundleView = inflater.inflate(R.layout.ai_home_function_bundle,
				null);

		registerLayout = (LinearLayout) functionBundleView
				.findViewById(R.id.ll_register_at_once);
		// The new-feature badge on the register tile. showFeatureGuide shows it once, and a click
		// on the register tile hides it.
		newIconView = (ImageView) functionBundleView
				.findViewById(R.id.iv_new_icon_register_at_once);
		LinearLayout customLayout = (LinearLayout) functionBundleView
				.findViewById(R.id.ll_yg_customer_service);
		commodityLayout = (LinearLayout) functionBundleView
				.findViewById(R.id.ll_commodity);
		weClassLayout = (LinearLayout) functionBundleView
				.findViewById(R.id.ll_manage_we_class);
		// set listener
		registerLayout.setOnClickListener(this);
		customLayout.setOnClickListener(this);
		commodityLayout.setOnClickListener(this);
		weClassLayout.setOnClickListener(this);
		return functionBundleView;
	}

	/**
	 * 创建其他功能板块
	 * 
	 * @return
	 */
	private View createFunctionView() {
		// initFunctionGrid runs here, while the header is built, so the grid adapter exists before
		// buildOtherFunctions sends it data.
		View functionView = inflater.inflate(
				R.layout.ai_home_other_function, null);
		functionGrid = (YGHomeHorizontalFunctionView) functionView
				.findViewById(R.id.hhfv_home);
		initFunctionGrid();
		return functionView;
	}

	/**
	 * 打开我要找医生页面
	 */
	private void openDoctorSearch() {
		// The more-doctors paths first record active id 2 and then call this method, which records
		// 3. The map is cleared again, so the earlier "Home" entry does not go out with the "Book"
		// event.
		eventParams.clear();
		eventParams.put("Book_Home", "Book_Home");
		MobclickAgent.onEvent(context, "Book", eventParams);
		StatService.onEvent(context, "Book", "预约医生");
		ValmevexApplication.getInstance().addActiveId(3);
    	openRecommendDoctors();
	}

	/**
	 * 创建热门医院板块
	 * 
	 * @return
	 */
	private View createHospitalsView() {
		// The more link opens the hospital list only while the home_hospitals switch is on.
		// Otherwise it only shows the switch-closed toast.
		hospitalsView = inflater.inflate(R.layout.ai_home_hospitals, null);
		hospitalsLayout = (LinearLayout) hospitalsView
				.findViewById(R.id.hospitals_ll);
		LinearLayout moreLayout = (LinearLayout) hospitalsView
				.findViewById(R.id.more_ll);
		((TextView) hospitalsView.findViewById(R.id.hot_key_tv))
				.setText(getString(R.string.home_hot_search_hospitals));
		moreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.home_hospitals))) {
					SwitchConfigUtils.showSwitchClosedToast(context);
				}else{
					openHospitalSearch();
				}
			}
		});
		return hospitalsView;
	}

	/**
	 * 加载医院信息
	 */
	private void loadHospitals() {
		// Asks the search path for hospitals, sorted by recommendation. Old cells are removed
		// before the new ones are added, so a reload never shows duplicates.
		hospitalsLoaded = false;
		RequestParams getHospitalParams = new RequestParams();
		getHospitalParams.put("type", "hospital");
		getHospitalParams.put("sort", "recommend");
    	new PagedRequest(ServerConfig.SearchConfig.searchPath, getHospitalParams, new CustomHttpResponseListener<List<YGHospital>>() {

			@Override
			public void onSuccess(List<YGHospital> results) {
				// A null result leaves the old cells and the flag as they are. Only a non-null
				// list, even an empty one, marks the hospitals as loaded.
				if (results != null) {
					if (hospitalsLayout != null) {
						hospitalsLayout.removeAllViews();
					}
					for (int i = 0; i < results.size(); i++) {
						ListViewCell<YGHospital> cellView = new HomeHospitalCell(context);

						View cell = inflater.inflate(R.layout.ai_home_hospitals_cell,
								null);
						// Each cell is bound with its position i, so HomeHospitalCell receives the
						// row index together with the entity.
						cellView.bind(results.get(i), cell, i);
						hospitalsLayout.addView(cell);
					}
					hospitalsLoaded = true;
				}
			}

			// Both error callbacks still set the flag, so a failed request does not keep the city
			// chooser blocked.
			@Override
			public void showErrorMessage(ApiError apiError) {
				super.showErrorMessage(apiError);
				hospitalsLoaded = true;
			}

			@Override
			public void onErrorResponse(HttpError httpError) {
				super.onErrorResponse(httpError);
				hospitalsLoaded = true;
			}
		});
	}

	/**
	 * Sends the analytics event and then opens the recommended hospital page.
	 */
	private void openHospitalSearch() {
		eventParams.clear();
		eventParams.put("Home", "热搜医院更多");
		MobclickAgent.onEvent(context, "Home", eventParams);
		StatService.onEvent(context, "Home", "热搜医院更多");
    	openRecommendHospitals();
	}

	/**
	 * 创建寻找更多医生按钮
	 * 
	 * @return
	 */
	private View createMoreDoctorView() {
		// The more link checks the home_doctors switch. It then sends a "Home" event, records
		// active id 2 and continues to openDoctorSearch.
		moreDoctorView = inflater.inflate(R.layout.ai_home_more, null);
		LinearLayout moreLayout = (LinearLayout) moreDoctorView
				.findViewById(R.id.more_ll);
		((TextView) moreDoctorView.findViewById(R.id.hot_key_tv))
				.setText(getString(R.string.home_hot_search_doctors));
		moreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.home_doctors))) {
					SwitchConfigUtils.showSwitchClosedToast(context);
				}else{
					eventParams.clear();
					eventParams.put("Home", "热搜医生更多");
					MobclickAgent.onEvent(context, "Home", eventParams);
					StatService.onEvent(context, "Home", "热搜医生更多");
					ValmevexApplication.getInstance().addActiveId(2);
					openDoctorSearch();
				}
			}
		});
		return moreDoctorView;
	}

	/**
	 * 创建寻找更多医生按钮
	 * 
	 * @return
	 */
	private View createFooterMoreDoctorView() {
		// Its click goes to onClick, which dispatches on the inflated view's id.
		footerMoreDoctorView = inflater.inflate(R.layout.foot_home_more_doctor,
				null);
		footerMoreDoctorView.setOnClickListener(this);
		return footerMoreDoctorView;
	}

	/**
	 * 加载医生信息
	 */
	private void loadDoctors() {
		// Every outcome calls refreshDoctorList. That method is the only place in this class that
		// stops the pull-to-refresh spinner, so the spinner ends when the doctor request ends. On
		// an error the adapter keeps the doctors it already had.
		doctorsLoaded = false;
		RequestParams getDoctorParams = new RequestParams();
		getDoctorParams.put("type", "doctor");
		getDoctorParams.put("sort", "recommend");
    	new PagedRequest(ServerConfig.SearchConfig.searchPath, getDoctorParams, new CustomHttpResponseListener<List<YGDoctor>>() {

			
			@Override
			public void onSuccess(List<YGDoctor> results) {
				// setDoctors replaces the whole list. notifyDataSetChanged in refreshDoctorList
				// then redraws the rows.
				doctorAdapter.setDoctors(results);
				refreshDoctorList();
				doctorsLoaded = true;
			}

			@Override
			public void showErrorMessage(ApiError apiError) {
				super.showErrorMessage(apiError);

				refreshDoctorList();
				doctorsLoaded = true;
			}

			@Override
			public void onErrorResponse(HttpError httpError) {
				super.onErrorResponse(httpError);

				refreshDoctorList();
				doctorsLoaded = true;
			}
		});
	}

	/**
	 * 创建头条资讯布局
	 * 
	 * @return
	 */
	private View createNewsView() {
		newsView = inflater.inflate(R.layout.ai_home_news, null);
		newsLayout = (LinearLayout) newsView.findViewById(R.id.news_ll);
		LinearLayout moreNews = (LinearLayout) newsView
				.findViewById(R.id.more_ll);
		((TextView) newsView.findViewById(R.id.hot_key_tv))
				.setText(getString(R.string.home_hot_news));
		// The more-news link opens the hot news page only while the home_news switch is on.
		moreNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.home_news))) {
					SwitchConfigUtils.showSwitchClosedToast(context);
				}else{
					eventParams.clear();
					eventParams.put("Home", "热门资讯更多");
					MobclickAgent.onEvent(context, "Home", eventParams);
					StatService.onEvent(context, "Home", "热门资讯更多");
					openHotNews();
				}
			}
		});
		return newsView;
	}

	/**
	 * 加载热点新闻
	 */
	private void loadHotNews() {
		// Asks the news endpoint for hot items with hot=1. The flag is set as soon as data
		// arrives, before the cells are built.
		hotNewsLoaded = false;
		NameCount nameCount = new NameCount(null, 2);
		RequestParams params = new RequestParams();
		params.put("hot", "1");
		new ApiRequest("/news", params, nameCount,
				new HttpResponseHandler<List<YGNews>>() {
					@Override
					public void handleData(List<YGNews> newsList) {
						hotNewsLoaded = true;
						// A null list is treated as empty. A size of 0 collapses the whole news
						// section, and any other size shows it again.
						if (newsList == null) {
							newsList = new ArrayList<YGNews>();
						}

						if (newsLayout != null) {
							newsLayout.removeAllViews();
							// 拼装Cell
							int size = newsList.size();
							if (size == 0) {// 如果数量为0则不显示Child
								newsView.setVisibility(View.GONE);
							} else {
								newsView.setVisibility(View.VISIBLE);
							}

							for (int i = 0; i < size; i++) {
								ListViewCell<YGNews> cellView = new HotNewsCell(
										context, false, true);

								View cell = inflater.inflate(R.layout.c_news,
										null);
								cellView.bind(newsList.get(i), cell);
								newsLayout.addView(cell);
							}
						}
					}

					@Override
					public void onErrorResponse(HttpError httpError) {
						super.onErrorResponse(httpError);
						hotNewsLoaded = true;
					}
				});
	}

	/**
	 * 打开更多资讯页面
	 */
	private void openHotNews() {
		// Opens the full hot-news page through the base class navigateTo.
		navigateTo(HotNewsActivity.class);
	}

	/**
	 * 下拉刷新listener
	 */
	@Override
	protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
		// A pull reloads the advertisements, hospitals, news, the static data with and without a
		// city, and then every list section. The spinner stops when loadDoctors, started from
		// refreshListHeaders, finishes.
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshAll();

				loadHospitals();
				loadHotNews();
				// 信息加载
				StaticDataLoader.getInstance().startLoadWithoutCityPartial(context);
				// 城市依赖信息加载
				StaticDataLoader.getInstance().startLoadAllWithCity(context);
				// 各列表信息初始化
				refreshListHeaders();
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Most cases first check a server-side switch and only show a toast when it is off. The
		// commodity and we-class tiles do this check inside their open methods. The activity icon
		// and scan cases do no switch check.
		switch (v.getId()) {
		case R.id.ll_register_at_once:
			if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.home_registration))) {
				SwitchConfigUtils.showSwitchClosedToast(context);
			}else{
				eventParams.clear();
				eventParams.put("Home", "立即预约");
				MobclickAgent.onEvent(context, "Home", eventParams);
				StatService.onEvent(context, "Home", "立即预约");
				navigateTo(RegisterDoctorActivity.class);
				NewFeatureUtils.hideNewFeature(context,
						"new_features_home_register_at_once",
						newIconView, 50);
			}
			break;
		case R.id.ll_yg_customer_service:
			if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.custom_service))) {
				SwitchConfigUtils.showSwitchClosedToast(context);
			}else{
				// The customer-service tile only calls ServiceEventTracker.trackHomeEvent with its
				// event label.
				ServiceEventTracker.trackHomeEvent(context, "首页_联系客服");
			}
			break;
		case R.id.ll_commodity:
			openCommodityList();
			break;
		case R.id.ll_manage_we_class:
			openWeClass();
			break;
		case R.id.iv_activity_icon:
			onActivityIconClicked();
			break;
		case R.id.left_lbl:
			if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.home_location))) {
				SwitchConfigUtils.showSwitchClosedToast(context);
			}else{
				// The city chooser opens only when no pull-to-refresh is running and every
				// readiness flag is set. Otherwise the user gets the loading toast and nothing
				// opens.
				if (!isRefreshing() && isReadyToShowPopup()) {
					openChooseCity();
				} else {
					ToastUtils.showText(
							context,
							context.getResources().getString(
									R.string.main_home_fragment_loading_data));
				}
			}
			break;
		case R.id.right_ll:
			if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.user_message))) {
				SwitchConfigUtils.showSwitchClosedToast(context);
			}else{
				openMessageList();
			}
			break;
		case R.id.right_2_ll:
			// 跳转到扫描页面
			if (!isLoggedIn()) {
				startLoginFlow(103);
			} else {
				// The navigator is created again with the same code 104 if it is missing, so
				// results are still sent back to it.
				if (scanNavigator == null) {
					scanNavigator = new ScanNavigator(this,
							104);
				}
				scanNavigator.startScan();
			}
			break;
		case R.id.ll_find_more_doctor:
			if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.home_doctors))) {
				SwitchConfigUtils.showSwitchClosedToast(context);
			}else{
				ValmevexApplication.getInstance().addActiveId(2);

				openDoctorSearch();
			}
			break;
		}
	}

	@Override
	public void onStart() {

		// Runs before super.onStart. It rebuilds the search view, the labels and the listeners
		// each time the fragment starts.
		updateNavigationBar();
		super.onStart();
	}

	@Override
	public void onResume() {
		// Reloads the city and the message dot on every resume. The title therefore matches
		// CityManager after the user returns from the city chooser or a login.
		refreshHeaderState();
		// Page start here and page end in onPause use the same title string, so the two analytics
		// tools pair the visit correctly.
		MobclickAgent.onPageStart(context.getResources().getString(
				R.string.main_home_fragment_title));
		StatService.onPageStart(context, context.getResources().getString(
				R.string.main_home_fragment_title));
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(context.getResources().getString(
				R.string.main_home_fragment_title));
		StatService.onPageEnd(context, context.getResources().getString(
				R.string.main_home_fragment_title));
		super.onPause();
	}

	/**
	 * 更新导航栏
	 */
	private void updateNavigationBar() {
		// A new search view is inflated on each call. The previous one is replaced, not reused.
		navigationBar.setSearchLayoutView(createSearchView());
		navigationBar.setTitle(context.getResources().getString(
				R.string.main_home_fragment_title));
		// Shows the current city if one is known, otherwise the default city name. loadCity
		// updates the title again on resume.
		if (currentCity != null) {
			setTitleText(currentCity.name);
		} else {
			setTitleText(context.getResources().getString(
					R.string.city_default_name));
		}
		navigationBar.setLeftLabelDrawables(
				null,
				null,
				context.getResources().getDrawable(
						R.drawable.f_home_fragment_city_icon),
				null, 0);
		navigationBar.setLeftLabelClickListener(this);
		navigationBar.setRightIcon(R.drawable.home_message_icon);
		navigationBar.setShareClickListener(this);
		navigationBar.setRightNoticeIcon(R.drawable.home_notice);
		// The notice is hidden on start. refreshMessageNotice in onResume, which runs after
		// onStart, then decides whether to show it again.
		navigationBar.hideRightNotice();
		navigationBar.setBarBackground(R.color.white);
		navigationBar.setRight2Icon(R.drawable.h_scan);
		navigationBar.setRight2LayoutClickListener(this);
	}

	/**
	 *  Create search bar
	 * @return
	 */
	private View createSearchView() {
		// Its click opens the search page while the home_search switch is on.
		View searchView = inflater.inflate(R.layout.home_fragment_search, null);
		// set listener
		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.home_search))) {
					SwitchConfigUtils.showSwitchClosedToast(context);
				}else{
					StatService.onEvent(context, "Search", "点击首页搜索");
					navigateTo(SearchingActivity.class);
				}
			}
		});
		return searchView;
	}

	/**
	 * 更新头信息
	 */
	private void refreshHeaderState() {
		// The message dot is refreshed first, then the city is reloaded.
		refreshMessageNotice();
		loadCity();
	}

	/**
	 * 刷新消息提示状态
	 */
	private void refreshMessageNotice() {
		if (isLoggedIn()) {
			// The notice dot shows only when logged in and hosted by MainActivity with pending
			// messages.
			if (context instanceof MainActivity) {
				MainActivity activity = (MainActivity) context;
				setMessageNoticeVisible(activity.hasMessages());
			}
		} else {
			setMessageNoticeVisible(false);
		}
	}

	/**
	 * Public so that other code can switch the dot on or off. It only forwards to the navigation
	 * bar.
	 */
	public void setMessageNoticeVisible(boolean visible) {
		if (visible) {
			navigationBar.showRightNotice();
		} else {
			navigationBar.hideRightNotice();
		}
	}

	/**
	 * 设置标题栏标题
	 * 
	 * @param title
	 */
	public void setTitleText(String title) {
		// Non-production builds put "DEV" straight in front of the title with no space, so
		// "Hangzhou" shows as "DEVHangzhou".
		if (ApiUrls.isProduction) {
			navigationBar.setLeftLabelWithColor(title, getResources()
					.getColor(R.color.tint_color));
		} else {
			navigationBar.setLeftLabelWithColor("DEV" + title, getResources()
					.getColor(R.color.tint_color));
		}
	}

	/**
	 * 刷新医生列表，并结束下拉刷新状态
	 */
	private void refreshDoctorList() {
		// Redraws the doctor rows and ends the pull-to-refresh state in the same step.
		doctorAdapter.notifyDataSetChanged();
		setRefreshing(false);
	}

	/**
	 * 在刷新
	 * 
	 * @return
	 */
	private boolean isRefreshing() {
		// Reads the spinner state directly from the swipe layout, which the base class provides.
		return swipeRefreshLayout.isRefreshing();
	}

	/**
	 * 是否已准备好展示
	 * 
	 * @return
	 */
	private boolean isReadyToShowPopup() {
		// Gate for the city chooser. The footer advertisement and icon advertisement flags are not
		// part of this check.
		return cityLoaded && headerAdvertiseLoaded && hospitalsLoaded && doctorsLoaded
				&& hotNewsLoaded && popupChecked;
	}

	/**
	 * 加载已选择及定位城市
	 */
	private void loadCity() {
		// Runs on every resume. The title changes only when the stored city has a non-empty name.
		cityLoaded = false;
		// 获取已选择城市
		currentCity = CityManager.getInstance().getSelectedCity();
		// 获取定位城市
		locatedCity = CityManager.getInstance().getLocatedCity();
		if (currentCity != null
				&& !StringUtils2.isNullOrEmpty(currentCity.name)) {
			setTitleText(currentCity.name);
		}

		// The prompt is offered only while it is still pending and only when the located city is a
		// hot city. The pending flag is cleared before the dialog, so it cannot appear twice.
		if (needCityCheck && CityManager.getInstance().isHotCity(locatedCity)) {
			needCityCheck = false;
			checkCityChange();
		}
		cityLoaded = true;
	}

	/**
	 * 城市更换提示
	 */
	private void checkCityChange() {
		// Nothing happens when either city is unknown. When id and name both match, only the title
		// is set. Any other difference opens the change dialog with the located name filled in
		// twice.
		if (currentCity != null && locatedCity != null) {
			if (currentCity.id.equals(locatedCity.id)
					&& currentCity.name.equals(locatedCity.name)) {
				setTitleText(locatedCity.name);
				return;
			}
			String title = context.getString(R.string.home_dialog_city_title);
			String content = String.format(
					context.getString(R.string.home_dialog_city_content1),
					locatedCity.name, locatedCity.name);
			String button1Label = getString(R.string.dialog_true);
			String button2Label = getString(R.string.dialog_cancel);
			DialogHelper.showOrdinaryDialog(context, title, content,
					button2Label, button1Label, false,
					new DialogHelper.ActionListener() {
						@Override
						public void onAction(int index) {
							// Index 1 switches to the located city, saves it and reloads
							// everything, then tells MainActivity to refresh. Index 2 keeps the
							// current city and writes it back as the selected one.
							switch (index) {
							case 1:
								currentCity = locatedCity;
								setTitleText(currentCity.name);
								CityManager.getInstance().changeCity(context,
										locatedCity);
								eventParams.put("Home_PV", currentCity.name);
								MobclickAgent.onEventValue(context, "Home_PV",
										eventParams, 1);
								StatService.onEvent(context, "Home_PV",
										locatedCity.name);
								refreshAll();
								loadHospitals();
								loadDoctors();
								loadHotNews();
								notifyMainActivity(true);
								refreshListHeaders();
								break;
							case 2:
								setTitleText(currentCity.name);
								CityManager.getInstance().setSelectedCity(
										currentCity);
								break;
							}
						}
					});

		}
	}

	/**
	 * open choose city page
	 */
	private void openChooseCity() {
		// Two "Home" style events are sent. The second one keeps the first entry in the map,
		// because the map is not cleared between them.
		eventParams.clear();
		eventParams.put("Location_Home", "Location_Home");
		MobclickAgent.onEvent(context, "Home", eventParams);
		eventParams.put("Home_PV", "点击位置按钮");
		MobclickAgent.onEventValue(context, "Home_PV", eventParams, 1);
		StatService.onEvent(context, "Home_PV", "点击位置按钮");
		Intent chooseCityIntent = new Intent(context, ChooseCityActivity.class);
		// The chooser is started with the close flag set and request code 101, which
		// onActivityResult handles as a city result.
		chooseCityIntent.putExtra("can_close_key", true);// 可以关闭该覆盖View
		HomeFragment.this.startActivityForResult(chooseCityIntent,
				101);
	}

	/**
	 * 刷新广告信息
	 */
	private void refreshAll() {
		// Reloads the three advertisement slots. Each loader clears its own flag until its
		// callback fires.
		loadHeaderAdvertise();
		loadFooterAdvertise();
		loadFunctions();
	}

	/**
	 * 通知刷新已选择城市
	 */
	private void notifyMainActivity(boolean refresh) {
		// Does nothing unless the host is MainActivity. Otherwise it passes the value to
		// setTabRefreshPending.
		if (context instanceof MainActivity) {
			MainActivity activity = (MainActivity) context;
			activity.setTabRefreshPending(refresh);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:// 更改城市
			// The city gate stays closed when the chooser is cancelled or returns no city. On
			// return onResume calls loadCity, which opens it again.
			cityLoaded = false;
			if (resultCode == Activity.RESULT_OK) {
				YGCity selectedCity = (YGCity) data
						.getParcelableExtra("key_choose_city");
				if (selectedCity != null) {
					onCitySelected(selectedCity);
				}
			}
			break;
		case 102:
			// Code 102 covers the login, message-list and bind paths started from this fragment.
			// Coming back reloads the current activity and its popup state.
			loadActivity();
			break;
		case 103:// 已登录状态，直接启动
			if (isLoggedIn()) {
				if (scanNavigator == null) {
					scanNavigator = new ScanNavigator(this,
							104);
				}
				// Code 103 follows the login started by the scan button. The scan starts only if
				// the user is now logged in.
				scanNavigator.startScan();
			}
			break;
		case 104:
			if (scanNavigator != null) {
				// Code 104 is the scan request. Its result is passed back to the navigator that
				// started it.
				scanNavigator.onActivityResult(resultCode, data);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * refresh all data and display
	 * 
	 * @param city
	 */
	public void onCitySelected(YGCity city) {

		if (cityNames == null || city == null) {
			// something wrong
		} else {
			eventParams.clear();
			eventParams.put("选择地理位置", city.name);
			MobclickAgent.onEvent(context, "Home", eventParams);
			StatService.onEvent(context, "选择地理位置", city.name);
		}

		// event report
		eventParams.clear();
		eventParams.put("Home_PV", city.name);
		MobclickAgent.onEvent(context, "Home_PV", eventParams);
		StatService.onEvent(context, "Home_PV", city.name);
		// Cities are compared by name only. With no current city the reload always runs; choosing
		// the same name skips the reload.
		if (currentCity == null || !city.name.equals(currentCity.name)) {
			// Any open activity popup is closed before the reload. refreshListHeaders then calls
			// loadActivity, which may show a new one.
			dismissActivityDialog();
			currentCity = city;
			setTitleText(city.name);
			refreshAll();
			notifyMainActivity(true);
			// refresh all
			refreshListHeaders();
		}
		// Set after the reload calls start, so the city gate opens whether or not the city
		// changed.
		cityLoaded = true;
	}

	/**
	 * 更新指定doctor
	 * 
	 * @param doctor
	 */
	public void updateDoctor(YGDoctor doctor) {
		// Row types are compared against the type of a fresh YGDoctor, so rows that are not
		// doctors are skipped. Ids are compared as strings, so numeric and text ids match alike. A
		// null doctor changes nothing.
		if (doctor != null) {
			for (int i = 0; i < doctorAdapter.getCount(); i++) {
				Entity entity = doctorAdapter.getEntity(i);
				// Replaces the doctor entry with the same id as the given doctor and stops.
				if (entity.getEntityType() == (new YGDoctor()).getEntityType()
						&& String.valueOf(doctor.id).equals(String.valueOf(((YGDoctor) entity).id))) {
					doctorAdapter.replaceEntity(i, doctor);
					return;
				}
			}
		} else {
			return;
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate. The field is then set to null so that the
		// receiver is not kept after the fragment is destroyed.
		if (dataReceiver != null) {
			getActivity().unregisterReceiver(dataReceiver);
		}
		dataReceiver = null;// 释放
		super.onDestroy();
	}

	private void loadActivity() {
		// Closes the popup gate until the activity response has been handled. showActivityPopup or
		// the error path opens it again.
		popupChecked = false;
		RequestParams requestParams = new RequestParams();
		new ApiRequest("/activity/current", requestParams,
				new HttpResponseHandler<YGActivity>() {

					@Override
					public void handleData(YGActivity activityObject) {
						// The response is stored before the icon and the popup read it. Both use
						// the activity field, not the parameter.
						activity = activityObject;
						showActivityIcon();
						// 显示弹框
						showActivityPopup(false);
					}

					@Override
					public void onErrorResponse(HttpError httpError) {
						super.onErrorResponse(httpError);
						popupChecked = true;
					}
				});
	}

	/**
	 * 显示活动图icon
	 */
	final void showActivityIcon() {
		// The icon is hidden when there is no activity or its show flag is false. A new image is
		// loaded only when the icon URL is not empty; otherwise the view keeps whatever image it
		// had.
		if (activity == null || !activity.show) {
			activityIcon.setVisibility(View.GONE);
		} else {
			if (!StringUtils2.isNullOrEmpty(activity.icon)) {
				ImageLoader.INSTANCE.displayImage(activity.icon, activityIcon);
			}
			activityIcon.setVisibility(View.VISIBLE);
			// Clicks go to onClick, which sends the icon's id to onActivityIconClicked.
			activityIcon.setOnClickListener(this);
		}
	}

	/**
	 * 活动图icon点击事件处理
	 */
	private void onActivityIconClicked() {
		// An activity with a URL opens its detail page directly. Without a URL the popup is
		// forced, which ignores an earlier choice not to show it again.
		if (activity == null) {
			activityIcon.setVisibility(View.GONE);
		} else {
			eventParams.clear();
			eventParams.put("Home", "礼包点击");
			MobclickAgent.onEvent(context, "Home", eventParams);
			StatService.onEvent(context, "Home", "礼包点击");
			if (!StringUtils2.isNullOrEmpty(activity.url)) {
				openActivityUrl();
			}else{
				showActivityPopup(true);
			}
		}
	}

	protected void startLogin() {
		// Code 102 makes onActivityResult reload the activity after the login.
		Intent loginIntent = new Intent(context, LoginActivity.class);
		startActivityForResult(loginIntent, 102);
	}

	private void openBindPhone() {
		// Started without a result code, so returning from it does not reload the activity.
		startActivity(new Intent(context, BindPhoneNumberActivity.class));
	}

	private void openActivityUrl() {
		if (activity != null) {
			// Passes the share fields and the URL, and marks the page as the URL type.
			Intent detailIntent = new Intent(context,
					ActivityDetailActivity.class);
			detailIntent.putExtra("share",
					activity.share);
			detailIntent.putExtra("title",
					activity.title);
			detailIntent.putExtra("url",
					activity.url);
			detailIntent.putExtra("id",
					activity.id);
			detailIntent.putExtra("shareContent",
					activity.shareContent);
			detailIntent.putExtra("share_pic",
					activity.shareImage);
			detailIntent.putExtra("shareTitle",
					activity.shareTitle);
			detailIntent.putExtra("key_activity_type",
					"key_activity_type_url");
			startActivity(detailIntent);
		}
	}

	private void openActivityById() {
		if (activity != null) {
			// Passes the same share fields as the URL variant but no URL, and marks the page as
			// the id type.
			Intent detailIntent = new Intent(context,
					ActivityDetailActivity.class);
			detailIntent.putExtra("share",
					activity.share);
			detailIntent.putExtra("title",
					activity.title);
			detailIntent.putExtra("id",
					activity.id);
			detailIntent.putExtra("shareContent",
					activity.shareContent);
			detailIntent.putExtra("share_pic",
					activity.shareImage);
			detailIntent.putExtra("shareTitle",
					activity.shareTitle);
			detailIntent.putExtra("key_activity_type", "key_activity_type_id");
			startActivity(detailIntent);
		}
	}

	@Override
	public void onDataChanged(boolean isLogin) {
		// Only a login reloads the activity. A logout keeps the data that is already loaded.
		if (isLogin) {
			loadActivity();
		}
	}

	/**
	 * 展示活动弹框
	 * 
	 * @param force
	 */
	final void showActivityPopup(boolean force) {
		// With no activity the gate opens at once. Otherwise it opens after the dialog decision,
		// even when no dialog is shown.
		if (activity == null) {
			popupChecked = true;
		} else {
			// Any previous activity dialog is closed before a new one replaces the field, so no
			// shown dialog loses its reference.
			dismissActivityDialog();
			final YGActivityShow activityShow = buildActivityShow();
			final YGActivityShow probeShow = activityShowProbe;
			boolean needShow = true;
			// When no stored record matched, activityShow is null and the popup shows. A stored
			// record with needShow false blocks it unless force is true. For example: first
			// launch, no record, the dialog shows; cancel saves the record with needShow false;
			// the next loadActivity shows nothing until the icon forces it.
			if (activityShow != null && !activityShow.needShow) {
				needShow = false;
			}
			if (activity.show && (force || needShow)) {
				final String imageUrl;
				// The large image is used when it is present, otherwise the normal image.
				if (!StringUtils2.isNullOrEmpty(activity.imageLarge)) {
					imageUrl = activity.imageLarge;
				} else {
					imageUrl = activity.image;
				}
				activityDialog = DialogHelper.showCurrentActivityDialog(context,
						activity.title, activity.clientTitle, imageUrl,
						new DialogHelper.ActivityDialogListener() {

							@Override
							public boolean onConfirm() {
								// Returning false keeps the dialog open. Only the bind-phone
								// branch does this, so the user comes back to the same dialog.
								boolean dismiss = true;
								eventParams.clear();
								eventParams.put("Home", "礼包点击");
								MobclickAgent.onEvent(context, "Home",
										eventParams);
								StatService.onEvent(context, "Home", "礼包点击");
								// Checks run in this order: a URL opens the detail page; no login
								// shows a toast and starts the login with code 102; a missing
								// phone number opens the bind page; otherwise the detail page
								// opens by id.
								if (!StringUtils2.isNullOrEmpty(activity.url)) {
									openActivityUrl();
								} else if (!isLoggedIn()) {
									ToastUtils.showText(
											context,
											context.getResources()
													.getString(
															R.string.activity_please_login_in));
									startLoginFlow(102);
								} else if (StringUtils2
										.isNullOrEmpty(user.phoneNumber)) {
									ToastUtils.showText(
											context,
											context.getResources()
													.getString(
															R.string.activity_please_bind_phone));
									openBindPhone();
									dismiss = false;
								} else {// 打开活动图
									openActivityById();
								}

								return dismiss;
							}

							@Override
							public void onCancel() {
								// Uses the stored record if one matched, otherwise the probe built
								// for this dialog. Saving it with needShow false stops later
								// popups that are not forced.
								YGActivityShow record = activityShow != null ? activityShow : probeShow;
								// 不再显示该活动
								record.needShow = false;
								ActivityShowDao.saveActivityShow(record);
							}
						});
			}
			popupChecked = true;
		}
	}

	/**
	 * 构建活动展示记录，并查找已保存的对应记录
	 */
	private YGActivityShow buildActivityShow() {
		// This probe record supplies the match keys. It is kept so that it can be saved when no
		// matching record exists yet.
		YGActivityShow saveActivityShow = new YGActivityShow();
		// A random id is created for each build, while activity id and user id are the keys for
		// the stored lookup.
		saveActivityShow.id = UUID.randomUUID().toString();
		saveActivityShow.activityID = activity.id;
		saveActivityShow.needShow = true;

		// The key is the logged-in user id. Without a user, on API 23 and above with
		// READ_PHONE_STATE granted, the device id is used. In every other case, including all
		// versions below API 23, the fixed "activityUserId" is used, so those anonymous devices
		// share one record.
		if (user != null) {
			saveActivityShow.userID = user.id;
		} else {
			// 获取设备号
			String deviceID = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean hasPermission = PermissionUtil.hasAllPermissions(
						getActivity(),
						new String[] { Manifest.permission.READ_PHONE_STATE });
				if (hasPermission) {
					deviceID = DeviceUtils.getDeviceId();
				}
			}
			if (StringUtils2.isNullOrEmpty(deviceID)) {
				saveActivityShow.userID = "activityUserId";
			} else {
				saveActivityShow.userID = deviceID;
			}
		}
		// Stored before the lookup, so that the cancel handler can save this record when the
		// lookup finds nothing.
		activityShowProbe = saveActivityShow;
		return ActivityShowDao
				.findMatchingActivityShow(saveActivityShow);
	}

	/**
	 * 隐藏活动弹框
	 */
	private void dismissActivityDialog() {
		// Closes the dialog only when it is showing. The field itself keeps its reference.
		if (activityDialog != null && activityDialog.isShowing()) {
			activityDialog.dismiss();
		}
	}

	/**
	 * 打开微课页面
	 */
	private void openWeClass() {
		// Opens the we-class page only while the we_class switch is on, after sending the
		// analytics event.
		if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.we_class))) {
			SwitchConfigUtils.showSwitchClosedToast(context);
		}else{
			eventParams.clear();
			eventParams.put("Home", "禾苗微课");
			MobclickAgent.onEvent(context, "Home", eventParams);
			StatService.onEvent(context, "Home", "禾苗微课");
			Intent intent = new Intent(context, WeClassActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 打开商品列表页
	 */
	private void openCommodityList() {
		if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_commodity))) {
			SwitchConfigUtils.showSwitchClosedToast(context);
		}else{
			eventParams.clear();
			eventParams.put("Home", "医疗套餐");
			MobclickAgent.onEvent(context, "Home", eventParams);
			StatService.onEvent(context, "Home", "医疗套餐");
			// The browser opens only when loadYouzanUrl reported a non-empty URL. A false flag, a
			// failed request or an empty URL all fall back to the native commodity list.
			if (hasCommodityUrl) {
				if (!StringUtils2.isNullOrEmpty(commodityUrl)) {
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("url", commodityUrl);
					startActivity(intent);
				}else{
					navigateTo(CommodityListActivity.class);
				}
			} else {
				navigateTo(CommodityListActivity.class);
			}
		}
	}

	private void loadYouzanUrl() {
		// The flag is not reset when the request starts, so the last known URL stays usable until
		// a response or an error replaces it.
		new ApiRequest(ApiUrls.youzanUrl, new RequestParams(), new HttpResponseHandler<YGYouZan>() {

			@Override
			public void handleData(YGYouZan entity) {
				if (StringUtils2.isNullOrEmpty(entity.url)) {
					hasCommodityUrl = false;
				}else{
					hasCommodityUrl = true;
					commodityUrl = entity.url;
				}
			}

			@Override
			public void onErrorResponse(HttpError httpError) {
				// An HTTP error turns the browser path off until a later successful response.
				hasCommodityUrl = false;
				super.onErrorResponse(httpError);
			}
		});
	}

	private void openQuickFang() {
		// Opens quick medicine only while the home_kf_yao switch is on.
		// LoginChecker.checkLoginAndStart gets the path, the flag and the target activity, and
		// handles the login check.
		if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.home_kf_yao))) {
			SwitchConfigUtils.showSwitchClosedToast(context);
		}else{
			eventParams.clear();
			eventParams.put("Home", "快方送药");
			MobclickAgent.onEvent(context, "Home", eventParams);
			StatService.onEvent(context, "Home", "快方送药");
			LoginChecker.checkLoginAndStart(
					context, 
					"/kfyao/url", 
					true, 
					KuaiFangActivity.class);
		}
	}

	private void openChunYu(){
		// Logged-in users go straight to the launcher. Others start the login with code 102, which
		// reloads the activity when they come back.
		if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.chun_yu))) {
			SwitchConfigUtils.showSwitchClosedToast(context);
		}else{
			eventParams.clear();
			eventParams.put("Home", "免费问专家_首页");
			MobclickAgent.onEvent(context, "Home", eventParams);
			StatService.onEvent(context, "Home", "免费问专家_首页");
			if (isLoggedIn()) {
				ChunYuMaskLauncher.launch(context);
			}else{
				startLoginFlow(102);
			}
		}
	}

	private void openInsuranceSale(){
		// Opens the insurance sale list only while the my_insurance_sale switch is on, after
		// sending the analytics event.
		if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_insurance_sale))) {
			SwitchConfigUtils.showSwitchClosedToast(context);
		}else{
			eventParams.clear();
			eventParams.put("Home", "健康保险_首页");
			MobclickAgent.onEvent(context, "Home", eventParams);
			StatService.onEvent(context, "Home", "健康保险_首页");
			navigateTo(InsuranceSaleListActivity.class);
		}
	}
	
	/**
	 * 已登录时触发首次任务
	 */
	private void checkFirstRun() {
		// Runs once while the views are set up, and only if the user is already logged in at that
		// moment.
		if (isLoggedIn()) {// 用户已登录，检测新手任务
			MissionUi.fetchMissionResult(
					"first", true);
		}
	}

	/**
	 * 显示蒙层提示
	 */
	final void showMasks() {
		// Entry point of the mask chain. Each later mask is started from the callbacks of the mask
		// before it.
		showRegisterMask();
	}

	/**
	 * 显示预约提示
	 */
	private void showRegisterMask() {
		// Both overridden methods of the first listener continue to the commodity mask, so the
		// chain moves on either way. The second listener draws the hint bitmap relative to the
		// target rectangle and returns early when the rectangle or canvas is null.
		IntroHelper.showIntro(getActivity(), registerLayout,
				"home_mask_register_at_once",
				new c() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String materialkey) {
						showCommodityMask();
					}

					@Override
					public void 人之初(String materialkey) {
						showCommodityMask();
					}
				}, new a_2() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(RectF rect, Canvas canvas, Paint paint) {
						if (rect == null || canvas == null) {
							return;
						}
						Bitmap maskBitmap = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.a_home_mask_register_once);
						if (maskBitmap != null) {
							// x is right minus one sixth of the width, y is top minus half the
							// bitmap height (integer division). For a rect with right 360 and
							// width 360, and a bitmap 120 high, top 400 gives x 300 and y 340.
							canvas.drawBitmap(maskBitmap, rect.right - rect.width() / 6.0f, rect.top - maskBitmap.getHeight() / 2, null);
						}
					}
				});
	}

	/**
	 * 商城蒙层提示
	 */
	private void showCommodityMask() {
		// Targets the commodity tile, and both overridden methods move on to the we-class mask.
		IntroHelper.showIntro(getActivity(), commodityLayout,
				"home_mask_register_commodity",
				new c() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String materialkey) {
						showWeClassMask();
					}

					@Override
					public void 人之初(String materialkey) {
						showWeClassMask();
					}
				}, new a_2() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(RectF rect, Canvas canvas, Paint paint) {
						if (rect == null || canvas == null) {
							return;
						}
						Bitmap maskBitmap = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.a_home_mask_commdity);
						if (maskBitmap != null) {
							// x is right minus one fifth of the bitmap width in integer math, y is
							// two thirds down the rect. For a bitmap 200 wide, right 720, top 300
							// and height 150, this gives x 680 and y 400.
							canvas.drawBitmap(maskBitmap, rect.right - maskBitmap.getWidth() / 5, rect.top + rect.height() * 2.0f / 3.0f, null);
						}

					}
				});
	}

	/**
	 * 微课蒙层提示
	 */
	private void showWeClassMask() {
		// Targets the we-class tile, and both overridden methods move on to the function grid
		// mask.
		IntroHelper.showIntro(getActivity(), weClassLayout,
				"home_mask_register_we_class",
				new c() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String materialkey) {
						showOtherFunctionMask();
					}

					@Override
					public void 人之初(String materialkey) {
						showOtherFunctionMask();
					}
				}, new a_2() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(RectF rect, Canvas canvas, Paint paint) {
						if (rect == null || canvas == null) {
							return;
						}
						Bitmap maskBitmap = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.a_home_mask_we_class);
						if (maskBitmap != null) {
							// x is left minus three quarters of the bitmap width, computed as
							// width * 3 / 4 in integers. For a bitmap 200 wide and left 540, x is
							// 390. y is two thirds down the rect.
							canvas.drawBitmap(maskBitmap, rect.left - maskBitmap.getWidth() * 3 / 4, rect.top + rect.height() * 2.0f / 3.0f, null);
						}
					}
				});
	}

	/**
	 * 其他功能提示
	 */
	private void showOtherFunctionMask() {
		// Targets the whole function grid section, and both overridden methods move on to the scan
		// mask.
		IntroHelper.showIntro(getActivity(), otherFunctionView,
				"home_mask_register_other_function",
				new c() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String materialkey) {
						showQrScanMask();
					}

					@Override
					public void 人之初(String materialkey) {
						showQrScanMask();
					}
				}, new a_2() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(RectF rect, Canvas canvas, Paint paint) {
						if (rect == null || canvas == null) {
							return;
						}
						Bitmap maskBitmap = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.a_home_mask_other_function);
						if (maskBitmap != null) {
							// x is one eighth of the way into the rect from its left edge, y is
							// one eighth of the rect height below its bottom. For left 0, width
							// 800, bottom 600 and height 240, this gives x 100 and y 630.
							canvas.drawBitmap(maskBitmap, rect.left + rect.width() * 1.0f / 8.0f, rect.bottom + rect.height() * 1.0f / 8.0f, null);
						}
					}
				});
	}

	/**
	 * 二维码扫描提示
	 */
	private void showQrScanMask() {
		// The last mask, placed on the navigation bar's scan button. Its callbacks are empty, so
		// the chain ends here.
		IntroHelper.showIntro(getActivity(), 
				navigationBar.getRight2Layout(),
				"home_mask_used_id_qr_scan", new c() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String materialkey) {
					}

					@Override
					public void 人之初(String materialkey) {
					}
				}, new a_2() {

					@Override
					public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(RectF rect, Canvas canvas, Paint paint) {
						if (rect == null || canvas == null) {
							return;
						}
						Bitmap maskBitmap = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.a_home_mask_qr_scan);
						if (maskBitmap != null) {
							// x is left minus three quarters of the bitmap width. y is one eighth
							// of the rect height above its bottom edge.
							canvas.drawBitmap(maskBitmap, rect.left - maskBitmap.getWidth() * 3 / 4, rect.bottom - rect.height() * 1.0f / 8.0f, null);
						}
					}
				});
	}

	private void showFeatureGuide() {
		// Uses the same key that onClick passes to hideNewFeature, so tapping the register tile
		// hides this badge.
		NewFeatureUtils.showNewFeatureOnce(context,
				"new_features_home_register_at_once", newIconView,
				50);
	}

	/**
	 * 初始化otherFunction
	 */
	private void initFunctionGrid() {
		// Creates the adapter with no items. buildOtherFunctions hands it the list after
		// loadFunctionModules responds.
		otherFunctionAdapter = new HomeOtherFunctionAdapter(context);
		functionGrid.setAdapter(otherFunctionAdapter);
		functionGrid.setOnItemClickListener(functionItemClickListener);
	}
	
	/**
	 * The position is used directly as an index into otherFunctions. Built-in tags go to their
	 * open methods, and a module tag opens its URL in the browser. Any other tag is ignored.
	 */
	public YGHomeHorizontalFunctionView.ItemClickListener functionItemClickListener = new YGHomeHorizontalFunctionView.ItemClickListener() {
		
		@Override
		public void onItemClick(View parent, View view, int position, long id) {
			YGHomeOtherFunction function = otherFunctions.get(position);
			switch (function.tag) {
			case "other_function_medical_record":
				// Medical records check their switch here, while the other tags check theirs
				// inside their open methods.
				if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.medical_record))) {
					SwitchConfigUtils.showSwitchClosedToast(context);
				}else{
					eventParams.clear();
					eventParams.put("Home", "病历管理");
					MobclickAgent.onEvent(context, "Home", eventParams);
					StatService.onEvent(context, "Home", "病历管理");
					openMedicalRecord();
				}
				break;
			case "other_function_kf":
				openQuickFang();
				break;
			case "other_function_outpatient_specialist":
				openChunYu();
				break;
			case "other_function_insurance_sale":
				openInsuranceSale();
				break;
			case "other_function_url":
				openModuleBrowser(function.urlFunction);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 构建其他功能项目
	 */
	private void buildOtherFunctions() {
		// The same list instance is cleared and refilled with the built-in entries whose switches
		// are on, always in the order records, quick medicine, expert, insurance. Server modules
		// are then appended. For example, with records and insurance on and two modules, index 0
		// is records, 1 is insurance and 2 to 3 are modules.
		if (otherFunctions == null) {
			otherFunctions = new ArrayList<YGHomeOtherFunction>();
		}
		otherFunctions.clear();
		
		if (SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.medical_record))) {
			YGHomeOtherFunction function1 = new YGHomeOtherFunction();
			function1.iconResourceId = R.drawable.home_manage_medical_record;
			function1.descResourceId = R.string.home_manage_medical_record;
			function1.tag = "other_function_medical_record";
			otherFunctions.add(function1);
		}
		
		if (SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.home_kf_yao))) {
			YGHomeOtherFunction function2 = new YGHomeOtherFunction();
			function2.iconResourceId = R.drawable.home_quick_fang;
			function2.descResourceId = R.string.home_manage_medicine;
			function2.tag = "other_function_kf";
			otherFunctions.add(function2);
		}
		
		if (SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.chun_yu))) {
			YGHomeOtherFunction function3 = new YGHomeOtherFunction();
			function3.iconResourceId = R.drawable.home_chun_yu;
			function3.descResourceId = R.string.doctor_detail_chun_yu_professor;
			function3.tag = "other_function_outpatient_specialist";
			otherFunctions.add(function3);
		}
		
		if (SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_insurance_sale))) {
			YGHomeOtherFunction function4 = new YGHomeOtherFunction();
			function4.iconResourceId = R.drawable.home_is;
			function4.descResourceId = R.string.home_manage_insurance_sale;
			function4.tag = "other_function_insurance_sale";
			otherFunctions.add(function4);
		}
		
		loadFunctionModules();
	}
	
	/**
	 * 加载可配置介入模块
	 */
	private void loadFunctionModules() {
		RequestParams requestParams = new RequestParams();
		// Null entries are skipped. The adapter gets the list on success and on an HTTP error, so
		// the built-in entries appear even if the module request fails.
		new ApiRequest("/functionModule", requestParams, new HttpResponseHandler<List<YGFunctionModule>>() {

			@Override
			public void handleData(List<YGFunctionModule> modules) {
				if (modules != null && modules.size() > 0) {
					for (int i = 0; i < modules.size(); i++) {
						YGHomeOtherFunction item = new YGHomeOtherFunction();
						YGFunctionModule function = modules.get(i);
						if (function != null) {
							item.iconUrl = function.img;
							item.desc = function.name;
							item.tag = "other_function_url";
							item.urlFunction = function;
							otherFunctions.add(item);
						}
					}
				}
				otherFunctionAdapter.setFunctions(otherFunctions);
			}

			@Override
			public void onErrorResponse(HttpError httpError) {
				super.onErrorResponse(httpError);
				otherFunctionAdapter.setFunctions(otherFunctions);
			}
		});
	}
	
	/**
	 * 开启消息列表页面
	 */
	private void openMessageList() {
		eventParams.clear();
		eventParams.put("Home", "查看消息");
		MobclickAgent.onEvent(context, "Home", eventParams);
		StatService.onEvent(context, "Home", "查看消息");
		// Passes request code 102, so the activity is reloaded when the message list closes.
		MessageListActivity.startMessageList(getActivity(), null, 102);
	}

	/**
	 * Public so that other code can open the recommended hospital page.
	 */
	public void openRecommendHospitals() {
		RecommendHospitalActivity.start(context);
	}

	/**
	 * Public so that other code can open the recommended doctor page.
	 */
	public void openRecommendDoctors() {
		RecommendDoctorActivity.start(context);
	}
	
	/**
	 * 开启病例管理页面
	 */
	private void openMedicalRecord() {
		// A logged-out user first sees a dialog. Only index 1 continues, passing the activity's
		// class name to navigateToName. A logged-in user opens the page directly.
		if (!isLoggedIn()) {
			DialogHelper.showMedicalRecordDialog(context, false, new DialogHelper.ActionListener() {
				@Override
				public void onAction(int index) {
					switch (index) {
					case 1:
						navigateToName(MedicalRecordActivity.class
								.getName());
						break;
					}
				}
			});
		} else {
			navigateTo(MedicalRecordActivity.class);
		}
	}
	
	/**
	 * 开启自定义功能界面
	 * @param module
	 */
	private void openModuleBrowser(YGFunctionModule module){
		// The site URL and app name are the defaults. Each non-empty module field replaces its
		// default. Share extras are added only when the module is marked shareable and has a share
		// object.
		Intent intent = new Intent(context, BrowserActivity.class);
		String url = context.getResources().getString(R.string.web_site);
		String title = context.getResources().getString(R.string.app_name);;
		String moduleTitle = context.getResources().getString(R.string.app_name);;
		if (module != null) {
			if (!StringUtils2.isNullOrEmpty(module.url)) {
				url = module.url;
			}
			if (!StringUtils2.isNullOrEmpty(module.name)) {
				title = module.name;
			}
			if (!StringUtils2.isNullOrEmpty(module.title)) {
				moduleTitle = module.title;
			}
		}
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		if (module != null && module.isShare) {
			if (module.share != null) {
				intent.putExtra("share", true);
				intent.putExtra("share_pic",
			        module.share.sharePic);
				intent.putExtra("shareContent",
				        module.share.shareContent);
				intent.putExtra("shareTitle",
				        module.share.shareTitle);
			}
		}
		startActivity(intent);
	}
}
