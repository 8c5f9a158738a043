/*
 * Lets the user set a reimbursement percentage for each hospital of an insurance item and submit
 * them together. The hospital list arrives through the static pendingHospitals field, which is
 * filled before launch and taken and cleared in initListeners, while the insurance id comes from
 * the Intent. The Finish label starts disabled and is enabled through SelectionCallback. Pressing
 * it submits only once the adapter's click count reaches the number of hospitals. It then posts
 * one record per hospital and, on success, broadcasts "add_item_hospital_action" and closes.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.HospitalPercentAdapter;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGHospital;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑报销医院比例
 *
 */
public class EditHospitalPercentActivity extends BaseActivity implements View.OnClickListener {
    private HospitalPercentAdapter hospitalAdapter;
    private String insuranceId;
    private List<YGHospital> hospitals;
    private ListView listView;
    private SelectionCallback selectionCallback;
    /**
     * Static hand-off slot that is set before this activity starts and reset to null once read, so
     * a later launch does not pick up a stale list.
     */
    public static List<YGHospital> pendingHospitals;

    @Override
    protected void initViews() {
        navigationBar.setTitle(getString(R.string.nav_title_insure_edit_hospital_pay));
        navigationBar.showLeftArrow();
        navigationBar.setRightLabelText(getString(R.string.finish));
        navigationBar.setRightLabelClickListener(this);
        navigationBar.setRightLabelColor(getResources().getColor(R.color.finish));
        // Finish starts disabled and in the finish color; onSelectionChanged enables it and
        // switches its color to white.
        navigationBar.setRightLabelEnabled(false);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_insure_edit_hospital;
    }

    @Override
    protected void initData() {
        // listView is assigned here and used in initListeners, so this method must run first.
        listView = (ListView) findViewById(R.id.list_view);

    }

    @Override
    protected void initListeners() {
        final EditHospitalPercentActivity activity = this;
        Intent intent = getIntent();
        insuranceId = intent.getStringExtra("id");
        // Taking the list and clearing the static slot in one step keeps it from outliving this
        // hand-off.
        if (pendingHospitals != null) {
            hospitals = pendingHospitals;
            pendingHospitals = null;
        }
        selectionCallback = new SelectionCallback() {
            @Override
            public void onSelectionChanged() {
                activity.navigationBar.setRightLabelEnabled(true);
                activity.navigationBar.setRightLabelColor(activity.getResources().getColor(R.color.white));
            }
        };
        // The same hospitals list is later read by onClick and submitHospitals, so both work on
        // the objects handed to the adapter.
        hospitalAdapter = new HospitalPercentAdapter(context, hospitals, selectionCallback);
        listView.setAdapter(hospitalAdapter);

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.right_lbl:
                // The loading indicator is shown first, and every branch below dismisses it,
                // either directly or in the request callbacks.
                showCancelableLoading(false);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Hiding the keyboard, then making the Finish label focusable and requesting
                // focus, takes focus away from whichever view held it before the count is checked.
                navigationBar.getRightLabel().setFocusable(true);
                navigationBar.getRightLabel().setFocusableInTouchMode(true);
                navigationBar.getRightLabel().requestFocus();
                if (hospitalAdapter != null) {
                    int listSize = hospitals.size();
                    // Submission needs at least one counted click per hospital; for example, 3
                    // hospitals with a click count of 2 show the warning toast instead.
                    if (hospitalAdapter.getClickCount() >= listSize) {
                        submitHospitals(hospitals);
                    } else {
                        dismissLoading();
                        ToastUtils.showWarningToast(context, context.getResources().getString(R.string.insure_toast_hospital));
                    }
                } else {
                    dismissLoading();
                }
                break;
        }
    }

    private void submitHospitals(List<YGHospital> hospitals) {
        List<HashMap<String, Object>> hospitalPercentList = new ArrayList<HashMap<String, Object>>();
        for (YGHospital hospital : hospitals) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            // Each hospital becomes one map holding its percent, the shared insurance id and its
            // own id, and the whole list goes out in a single request.
            param.put("percent", hospital.percent);
            param.put("insurance", insuranceId);
            param.put("hospital", hospital.id);
            hospitalPercentList.add(param);
        }
        final EditHospitalPercentActivity activity = this;
        new ApiRequest3("/insuranceItemHospitals", hospitalPercentList, new HttpResponseHandler() {
            @Override
            public void handleData(Object data) {
                activity.dismissLoading();
                // Broadcasts this action so receivers registered for it learn the hospitals were
                // saved, then closes the screen.
                Intent broadcast = new Intent("add_item_hospital_action");
                activity.sendBroadcast(broadcast);
                activity.finish();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                // Loading is dismissed here and in showNoDataToast, so the indicator never stays
                // up after a failed or empty response.
                activity.dismissLoading();
                super.onErrorResponse(error);
            }

            @Override
            public void showNoDataToast() {
                super.showNoDataToast();
                activity.dismissLoading();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_edit_hospital_percent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_edit_hospital_percent));
    }

    /**
     * Implemented in initListeners and handed to the adapter so that onSelectionChanged can unlock
     * the Finish label.
     */
    public interface SelectionCallback {
        void onSelectionChanged();
    }
}
