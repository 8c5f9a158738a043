/*
 * Shows a hospital's departments in a list topped by an advertisement carousel header. initData
 * inflates the header, builds the adapter around the shared departments list and starts the ad
 * load. initListeners then reads departments from the hospital JSON in the launching Intent and,
 * when that yields none, requests the hospital from the server. Both paths replace the departments
 * field and hand the new list to the adapter. Ad results are applied on the UI thread, and the
 * header is hidden when there are none.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.adapter.DepartmentListAdapter;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGDepartment;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室列表
 *
 */
public class DepartmentListActivity extends BaseActivity {
    View headerView;
    /**
     * Starts as an empty list so the adapter created in initData has something to show; it is
     * later replaced, not appended to, by the parsed or fetched departments.
     */
    private List<YGDepartment> departments = new ArrayList<YGDepartment>();
    private DepartmentListAdapter departmentAdapter;
    /**
     * Read from the Intent's "id" extra in both initData and initListeners; used as the path
     * parameter for the hospital request and passed to the ad load and the adapter.
     */
    private String hospitalId;
    private String hospitalName;
    AdvertisePagerAdapter advertisePagerAdapter;
    AdvertiseViewPager advertiseViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.a_department_list;
    }

    @Override
    protected void initListeners() {
        Intent data = getIntent();
        // departmentAdapter is dereferenced below, so this method relies on initData having
        // already created it.
        hospitalId = data.getStringExtra("id");
        hospitalName = data.getStringExtra("name");
        String hospitalJson = data.getStringExtra("hospital");
        YGHospital hospital;
        try {
            // The mapper's result is cast to YGHospital; a JSONException is only logged, leaving
            // departments unchanged so the fallback below still applies.
            hospital = (YGHospital) JsonEntityMapper.jsonToEntityByType(new JSONObject(hospitalJson));
            if (hospital != null && hospital.departments != null) {
                departments = hospital.departments;
                departmentAdapter.setDepartments(departments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fall back to fetching the hospital when no departments were passed in
        if (departments == null || departments.size() <= 0) {
            // An empty list counts the same as null here, so hospital JSON with zero departments
            // still triggers the network request.
            this.loadHospital();
        }
    }

    @Override
    protected void initData() {
        headerView = layoutInflater.inflate(R.layout.inflate_advertise_view, null);
        advertiseViewPager = (AdvertiseViewPager) headerView.findViewById(R.id.avp_advertise);
        ListView listView = (ListView) findViewById(R.id.lv_department_list);
        // The header is added before setAdapter, which keeps the ad carousel as the list's first
        // row.
        listView.addHeaderView(headerView);
        hospitalId = getIntent().getStringExtra("id");
        hospitalName = getIntent().getStringExtra("name");
        departmentAdapter = new DepartmentListAdapter(this, departments, hospitalId, hospitalName);
        listView.setAdapter(departmentAdapter);
        loadAdvertisements();
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_hospital_department));
    }

    public void loadHospital() {
        final DepartmentListActivity activity = this;
        // The ":id" placeholder in the path is paired with hospitalId, and the handler receives
        // the parsed hospital.
        new ApiRequest("/hospitals/:id", hospitalId, new HttpResponseHandler<YGHospital>() {
            @Override
            public void handleData(YGHospital data) {
                // Empties the list object the adapter was holding before the field is pointed at
                // the server's list.
                departments.clear();
                departments = data.departments;
                activity.departmentAdapter.setDepartments(departments);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause with the same title string, so
        // each visit is timed under one page name.
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_hospital_department));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_hospital_department));
    }

    private void loadAdvertisements() {
        // Both callbacks route their view changes through runOnUiThread, so the header and pager
        // are only touched on the UI thread.
        AdvertisementManager.loadAdvertisements(10, hospitalId, new AdvertisementManager.LoadCallback() {
            @Override
            public void onDataLoaded(final List<YGAdvertisement> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The pager adapter is created once and reused, so repeated loads only
                        // swap its advertisement list.
                        if (advertisePagerAdapter == null) {
                            advertisePagerAdapter = new AdvertisePagerAdapter(context);
                        }
                        advertisePagerAdapter.setAdvertisements(list);
                        advertiseViewPager.setAdapter(advertisePagerAdapter);
                        headerView.setVisibility(View.VISIBLE);
                        advertiseViewPager.setVisibility(View.VISIBLE);
                        // Auto-scroll starts only with two or more ads; a single ad stays static.
                        if (list.size() > 1) {
                            advertiseViewPager.startAutoScroll();
                        }
                    }
                });
            }

            @Override
            public void onNoData() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no ads both the header and the pager are hidden, so the list begins
                        // directly with the departments.
                        headerView.setVisibility(View.GONE);
                        advertiseViewPager.setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
