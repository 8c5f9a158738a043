/*
 * Lists specialties as a two-level expandable list with a scrolling advertisement header and an
 * info panel that starts hidden. onCreate sets the title, binds the list and panel, sends an
 * asynchronous "/professionals" request with its callback, then adds the advertisement header.
 * buildGroups reads the professionals field and turns it into parallel groups and children lists,
 * then binds them to the adapter, so it yields data only after that list has been filled.
 * showInfoPanel describes the group at selectedIndex. openFindDoctor hands a chosen professional
 * to FindDoctorActivity as JSON.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.adapter.ProfessionalExpandableAdapter;
import cn.valmevex.mydoctor.framework.ApiRequest2;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.JsonMapper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.utils.AdvertiseUtils;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;
import cn.valmevex.mydoctor.view.widget.AnimatedExpandableListView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 专科求助
 *
 */
public class ProfessionalActivity extends BaseActivity {
	/**
	 * Created empty in the constructor, so buildGroups can sort and iterate it even before any
	 * data arrives; the sort happens in place.
	 */
	List<YGProfessional> professionals;
	// 分组数据
	List<YGProfessional> groups;
	// 子节点数据
	List<List<YGProfessional>> children;
	boolean expandAll;

	int pageIndex;

	// 组list
	AnimatedExpandableListView listView;
	// 信息面板
	LinearLayout infoLayout;
	private TextView nameView;
	private TextView detailView;
	private AdvertiseViewPager advertiseViewPager;
	private AdvertisePagerAdapter advertiseAdapter;

	private View advertiseLayout;

	public ProfessionalActivity() {
		professionals = new ArrayList<>();
	}

	// 当前选中组的索引
	int selectedIndex = -1;
	HashMap<String, String> queryParams = new HashMap<String, String>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_professional;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initListView();
		// The request is asynchronous, so the header below is added to the list here, while
		// setAdapter happens later in buildGroups.
		loadProfessionals();
		initAdvertise();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		ActionBarHelper.init();
		ActionBarHelper.setTitle(context.getResources().getString(
				R.string.health_professional_title));
	}

	/**
	 * 初始化分组
	 *
	 */
	@SuppressWarnings("deprecation")
	public void initListView() {
		// Group clicks and scrolling are handled by separate listener classes that take this
		// activity.
		listView = (AnimatedExpandableListView) findViewById(R.id.list_professional_group);
		// 添加点击事件
		listView.setOnGroupClickListener(new GroupClickListener(this));
		listView.setOnScrollListener(new ListScrollListener(this));
		infoLayout = (LinearLayout) findViewById(R.id.panel_info);

		nameView = (TextView) infoLayout.findViewById(R.id.text_info_name);
		detailView = (TextView) infoLayout.findViewById(R.id.text_info_detail);
		infoLayout.setOnClickListener(new InfoPanelClickListener(this));
		// The panel starts hidden; showInfoPanel makes it visible and hideInfoPanel hides it
		// again.
		infoLayout.setVisibility(LinearLayout.GONE);
	}

	/**
	 * 初始化广告位
	 *
	 */
	private void initAdvertise() {
		// Inflated with no parent and then attached as the list's header view.
		advertiseLayout = layoutInflater.inflate(R.layout.partial_advertise, null);
		advertiseViewPager = (AdvertiseViewPager) advertiseLayout
				.findViewById(R.id.viewpager_advertise);
		listView.addHeaderView(advertiseLayout);

		loadAdvertisements();
	}

	/**
	 * 读取分组信息
	 */
	public void loadProfessionals() {
		// The spinner is hidden only in buildGroups' finally block.
		showLoading();

		RequestParams params = new RequestParams();

		new ApiRequest2("/professionals", params,
				new ProfessionalsResponseCallback(this));
	}

	/**
	 * 构造分类信息的二维数组
	 *
	 */
	public void buildGroups() {
		// New lists on each call, so a rebuild replaces earlier data and leaves no duplicates;
		// index i of children always belongs to index i of groups.
		groups = new ArrayList<>();
		children = new ArrayList<>();
		// 排序
		Collections.sort(professionals, new ProfessionalComparator(this));
		for (int index = 0; index < professionals.size(); index++) {
			YGProfessional professional = professionals.get(index);
			groups.add(professional);
			List<YGProfessional> subList = new ArrayList<>();
			// A group that has children also appears as the first candidate in its own sublist,
			// then the list is sorted. Parent A with children B and C gives [A, B, C] in
			// comparator order, while a group with no children gets an empty sublist.
			if (professional.children.size() > 0) {
				subList.add(professional);
			}
			for (int jndex = 0; jndex < professional.children.size(); jndex++) {
				subList.add(professional.children.get(jndex));
			}
			Collections.sort(subList, new ProfessionalComparator(this));
			children.add(subList);
		}

		// 隐藏默认指示箭头
		listView.setGroupIndicator(null);
		// An exception while creating or binding the adapter is only logged, and finally hides the
		// loading view in every case.
		try {
			// 创建适配器
			ProfessionalExpandableAdapter adapter = new ProfessionalExpandableAdapter(
					this, groups, children);

			// 绑定adapter
			listView.setAdapter(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			hideLoading();
		}
	}

	/**
	 * 隐藏信息面板
	 *
	 */
	protected void hideInfoPanel() {
		infoLayout.setVisibility(LinearLayout.GONE);
	}

	/**
	 * 显示选中组的信息
	 *
	 */
	protected void showInfoPanel() {
		// selectedIndex must be a valid index into groups and children; its initial value of -1 is
		// not.
		infoLayout.setVisibility(LinearLayout.VISIBLE);
		nameView.setText(groups.get(selectedIndex).name);

		StringBuilder detailBuilder = new StringBuilder();
		YGProfessional group = groups.get(selectedIndex);
		int itemNum = children.get(selectedIndex).size();
		// With an empty sublist the detail is just the group name and the loop is skipped.
		// Otherwise it lists at most three names, so five children A to E give "A、B、C".
		if (itemNum == 0) {
			detailBuilder.append(group.name);
			itemNum = 0;
		} else if (itemNum >= 3) {
			itemNum = 3;
		}
		for (int index = 0; index < itemNum; index++) {
			detailBuilder.append(children.get(selectedIndex).get(index).name);
			if (index < itemNum - 1) {
				detailBuilder.append("、");
			}
		}
		detailView.setText(detailBuilder.toString());
	}

	/**
	 * 查找医生
	 *
	 * @param professional
	 */
	public void openFindDoctor(YGProfessional professional) {
		Intent intent = new Intent(this, FindDoctorActivity.class);
		// The professional is passed as a JSON string under "professionalKey" for the next screen
		// to read.
		intent.putExtra("professionalKey",
				JsonMapper.toJson(professional));
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ProfessionalActivity");
		StatService.onPageStart(this, context.getResources().getString(R.string.health_professional_title));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ProfessionalActivity");
		StatService.onPageEnd(this, context.getResources().getString(R.string.health_professional_title));
	}
	/**
	 * 加载广告
	 */
	private void loadAdvertisements() {
		List<YGAdvertisement> list = AdvertiseUtils
				.getAdvertisements(6);
		// With no advertisements, both the header and the pager are hidden, and the header row
		// stays in the list with nothing shown.
		if (list == null || list.size() <= 0) {
			advertiseLayout.setVisibility(View.GONE);
			advertiseViewPager.setVisibility(View.GONE);
			return;
		}
		// A single adapter is created once and reused, and only its data is replaced on later
		// calls.
		if (advertiseAdapter == null) {
			advertiseAdapter = new AdvertisePagerAdapter(context);
		}
		advertiseAdapter.setAdvertisements(list);
		advertiseViewPager.setAdapter(advertiseAdapter);
		// 显示已有的数据
		advertiseLayout.setVisibility(View.VISIBLE);
		advertiseViewPager.setVisibility(View.VISIBLE);
		// Automatic scrolling starts only when there are at least two pages to move between.
		if (list.size() > 1) {
			advertiseViewPager.startAutoScroll();
		}
	}

}
