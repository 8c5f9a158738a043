/*
 * Lists every hospital from the server except those already attached to an insurance item, so the
 * user can pick more and go on to EditHospitalPercentActivity. initListeners turns the
 * "fullHospitals" extra into a map keyed by hospital id, then loadHospitals fetches all hospitals.
 * It drops the ones already chosen, fills in pinyin and first letters, sorts them, and feeds them
 * to the adapter and the letter sidebar. loadHospitals uses the views found in initData, so
 * initData must have run before initListeners. The scroll listener and showSectionTitle keep a
 * floating letter header in step with the first visible row.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.HospitalAdapter;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGInsuranceItemHospital;
import cn.valmevex.mydoctor.utils.HospitalComparator;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.view.widget.SideBar;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 添加保险可用医院
 *
 */

public class AddInsureHospital extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    private ListView listView;
    private HospitalAdapter adapter;
    private SideBar sideBar;
    private HospitalComparator pinyinComparator;
    private TextView dialogText;
    private TextView sectionTitle;
    /**
     * The list position whose letter the header last showed; it is -1 until showSectionTitle runs
     * with a non-null hospital.
     */
    private int currentPosition = -1;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;
    /**
     * Hospitals already on the insurance item, keyed by their nested hospital id; loadHospitals
     * removes these ids from the server list.
     */
    private HashMap<String, YGInsuranceItemHospital> selectedHospitals;
    /**
     * Holds the intent extra only while initListeners copies it into selectedHospitals, and is set
     * back to null afterwards.
     */
    private List<YGInsuranceItemHospital> fullHospitals;

    private String insuranceId;

    @Override
    protected int getLayoutId() {
        return R.layout.a_add_insure_hos;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(getString(R.string.nav_title_insurance_add_hospital));
        navigationBar.showLeftArrow();
        navigationBar.setRightLabelText(getString(R.string.finish));
        navigationBar.setRightLabelClickListener(this);
    }

    @Override
    protected void initData() {
        pinyinComparator = new HospitalComparator();
        sectionTitle = (TextView) findViewById(R.id.sort_title_section);
        listView = (ListView) findViewById(R.id.list_view);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialogText = (TextView) findViewById(R.id.dialog_tv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.add_insurance_srf);
        emptyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.add_insurance_empty_srf);
        setupRefreshLayout(refreshLayout);
        setupRefreshLayout(emptyRefreshLayout);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter to the first row of that section, and -1
                // means no row starts with it, so the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position + 1);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Finds the child view of the first visible item so its top edge can be checked.
                // At item 0 with top at 0 or below, the list is at its very top and the header is
                // hidden. Otherwise the header shows that item's letter.
                if (firstVisibleItem >= 0) {
                    int internalPosition = -1;
                    for (int i = 0; i < visibleItemCount; i++) {
                        View child = view.getChildAt(i);
                        if (view.getPositionForView(child) == firstVisibleItem) {
                            internalPosition = i;
                            continue;
                        }
                    }
                    View child = view.getChildAt(internalPosition);
                    if (child != null) {
                        int top = child.getTop();
                        int titleHeight = sectionTitle.getMeasuredHeight();
                        // For example, at item 0 with top 0 the header hides, and once scrolled to
                        // top -10 it shows item 0's letter.
                        if (firstVisibleItem == 0 && top >= 0) {
                            hideSectionTitle();
                        } else {
                            showSectionTitle((YGHospital) view.getItemAtPosition(firstVisibleItem), firstVisibleItem);
                        }
                    } else {
                        showSectionTitle((YGHospital) view.getItemAtPosition(firstVisibleItem), firstVisibleItem);
                    }
                } else {
                    hideSectionTitle();
                }

            }
        });
        listView.setEmptyView(emptyRefreshLayout);
    }

    /**
     * Both the list layout and the empty-view layout use this activity as refresh listener, so a
     * pull on either one calls loadHospitals.
     */
    private void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void initListeners() {
        // A duplicate hospital id in the extra overwrites the earlier entry, so the last one wins.
        insuranceId = getIntent().getStringExtra("id");
        fullHospitals = getIntent().getParcelableArrayListExtra("fullHospitals");
        selectedHospitals = new HashMap<>();
        if (fullHospitals != null) {
            int count = fullHospitals.size();
            for (int index = 0; index < count; index++) {
                this.selectedHospitals.put(fullHospitals.get(index).hospital.id, fullHospitals.get(index));
            }
            fullHospitals = null;
        }
        // The loading indicator is dismissed by whichever handler callback runs: handleData,
        // onErrorResponse or showNoDataToast.
        showLoading();
        loadHospitals();
    }

    /**
     * Fetches "/hospitals/all" with no parameters. Every callback stops both refresh spinners
     * before doing anything else.
     */
    private void loadHospitals() {
        LogUtils.warn("AddInsureHospital", " start load hospital at " + System.currentTimeMillis());
        RequestParams params = new RequestParams();
        new ApiRequest("/hospitals/all", params, new HttpResponseHandler<List<YGHospital>>() {
            @Override
            public void handleData(List<YGHospital> hospitals) {
                LogUtils.warn("AddInsureHospital", " end load hospital at " + System.currentTimeMillis());
                stopRefreshing();
                stopEmptyRefreshing();
                // A null or empty response skips straight to dismissLoading and leaves the adapter
                // showing what it had before.
                if (hospitals != null && hospitals.size() > 0) {

                    //step 1 剔除已选医院
                    Iterator<YGHospital> itHospital = hospitals.iterator();
                    Set<String> sectionList = new HashSet<>();
                    LogUtils.warn("AddInsureHospital", " start manage hospital at " + System.currentTimeMillis());
                    while (itHospital.hasNext()) {
                        YGHospital hospitalTmp = itHospital.next();
                        // Removing through the iterator avoids a ConcurrentModificationException,
                        // and removed hospitals get no pinyin or letter.
                        if (selectedHospitals.containsKey(hospitalTmp.id)) {
                            itHospital.remove();
                            continue;
                        }
                        //step 2 获取拼音
                        hospitalTmp.namePinYin = StringUtils2.correctChongqing(hospitalTmp.name);
                        hospitalTmp.firstLetter = String.valueOf(hospitalTmp.namePinYin.charAt(0));
                        // The set removes repeated letters; names starting with B, B and C give
                        // {B, C}.
                        sectionList.add(hospitalTmp.firstLetter);
                    }
                    LogUtils.warn("AddInsureHospital", " end manage hospital at " + System.currentTimeMillis());

                    //step 3 处理字母列表
                    String[] sections = new String[sectionList.size()];
                    sectionList.toArray(sections);
                    List<String> sectionArray = Arrays.asList(sections);
                    Collections.sort(sectionArray);

                    // This is empty only when every fetched hospital was already selected. In that
                    // case the empty layout is shown, and the early return skips the later
                    // dismissLoading.
                    if (sectionArray.size() > 0) {
                        //显示右边的字母列表
                        sideBar.setSectionUpCase(sectionArray.toArray(sections));
                        // 根据a-z进行排序源数据
                        Collections.sort(hospitals, pinyinComparator);
                        // The adapter is created on the first successful load and reused on each
                        // refresh.
                        if (adapter == null) {
                            adapter = new HospitalAdapter(context, hospitals);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setHospitals(hospitals);
                        }
                        sideBar.setVisibility(View.VISIBLE);
                    } else {
                        //显示空界面
                        dismissLoading();
                        emptyRefreshLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                dismissLoading();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissLoading();
                stopRefreshing();
                stopEmptyRefreshing();
                super.onErrorResponse(error);
            }

            @Override
            public void showNoDataToast() {
                dismissLoading();
                stopRefreshing();
                stopEmptyRefreshing();
                super.showNoDataToast();
            }
        });
    }

    /**
     * A null hospital is ignored. An empty or null firstLetter shows "#" in the header.
     */
    private void showSectionTitle(YGHospital hospital, int position) {
        if (hospital != null) {
            currentPosition = position;
            showViewById(R.id.sort_title_section);
            if (!StringUtils2.isNullOrEmpty(hospital.firstLetter)) {
                sectionTitle.setText(hospital.firstLetter);
            } else {
                sectionTitle.setText("#");
            }
        }
    }

    private void hideSectionTitle() {
        hideViewById(R.id.sort_title_section);
    }

    @Override
    public void onClick(View v) {
        // Only the finish label is handled. With no hospital selected, or no adapter yet, nothing
        // happens and the screen stays open.
        switch (v.getId()) {
            case R.id.right_lbl:
                List<YGHospital> hospitals = new ArrayList<>();
                if (adapter != null) {
                    hospitals.addAll(adapter.getSelectedHospitals());
                }
                if (hospitals.size() != 0) {
                    Intent intent = new Intent(context, EditHospitalPercentActivity.class);
                    intent.putExtra("id", insuranceId);
                    // The selection goes through a static field, not an intent extra, together
                    // with the insurance id. This screen then finishes so back navigation skips
                    // it.
                    EditHospitalPercentActivity.pendingHospitals = hospitals;
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Only changes the spinner if it is running, so it is safe to call when no pull is in
     * progress.
     */
    private void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void stopEmptyRefreshing() {
        if (emptyRefreshLayout.isRefreshing()) {
            emptyRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the navigation title as the page name, paired with onPageEnd under
        // the same name in onPause.
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_insurance_add_hospital));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_insurance_add_hospital));
    }

    @Override
    public void onRefresh() {
        loadHospitals();
    }
}
