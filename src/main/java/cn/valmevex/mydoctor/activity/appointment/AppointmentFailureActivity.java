/*
 * Shows a list of appointment failure reasons and reports the one the user picks for the
 * appointment whose id arrives in the "modelId" extra. loadFailures builds the items from a string
 * array resource, and the adapter reports each selection back through adapterCallback, which
 * stores the text in note and enables or disables the confirm button. Confirming sends modelId and
 * note through AppointmentApi; on success it shows a toast and closes the screen. initListeners
 * uses listView, so the views found in initData must be set before it runs.
 */
package cn.valmevex.mydoctor.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AppointmentFailureAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGAppointmentFailure;
import cn.valmevex.mydoctor.utils.AppointmentApi;
import cn.valmevex.mydoctor.utils.KeyboardUtils;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.facebook.stetho.common.LogRedirector;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约失败上报
 */
public class AppointmentFailureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Appointment id read from the "modelId" extra and sent with the report; an empty value makes
     * the screen finish.
     */
    private String modelId;

    /**
     * 列表
     */
    private ListView listView;

    /**
     * 确认提交
     */
    private Button confirmButton;

    /**
     * 数据
     */
    private List<YGAppointmentFailure> failures;

    /**
     * Only written inside loadFailures, where it holds the item currently being built.
     */
    private YGAppointmentFailure failure;

    /**
     * 适配
     */
    private AppointmentFailureAdapter adapter;

    /**
     * 列表回调传回的内容
     */
    private String note;

    /**
     * Stores modelId under the same "modelId" key that initListeners reads back.
     */
    public static void start(Context context, String modelId) {
        Intent intent = new Intent(context, AppointmentFailureActivity.class);
        intent.putExtra("modelId", modelId);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.a_appointment_failure;
    }

    @Override
    protected void initViews() {
        navigationBar.hideLeftLayout();
        navigationBar.setTitleRes(R.string.nav_title_appointment_failure);

        navigationBar.setLeftLabelWithColor(getString(R.string.dialog_cancel), context.getResources().getColor(R.color.color_normal_6));

        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        listView = (ListView) findViewById(R.id.lv_data);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        // The button stays disabled until the adapter reports a selection that allows confirming.
        setConfirmEnabled(false);
    }

    /**
     * Changes the enabled state and the background together, so a disabled button also looks
     * disabled (plain color instead of the button drawable).
     */
    private void setConfirmEnabled(boolean enable) {
        confirmButton.setEnabled(enable);
        confirmButton.setBackgroundResource(enable ? R.drawable.login_button_bg : R.color.color_normal_9);
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            modelId = intent.getStringExtra("modelId");
            LogRedirector.d(AppointmentFailureActivity.class.getName(), "initInsuranceData: " + modelId);
            if (StringUtils2.isNullOrEmpty(modelId)) {
                finish();
            }
        }

        // The list must be filled before the adapter is built, because the adapter receives this
        // same list.
        loadFailures();

        adapter = new AppointmentFailureAdapter(this, failures, adapterCallback);

        listView.setAdapter(adapter);
    }

    /**
     * Every entry starts unselected; only the last one gets type 2 and the rest type 1, e.g. three
     * strings give types 1, 1, 2.
     */
    private void loadFailures() {
        failures = new ArrayList<>();
        String[] arrs = context.getResources().getStringArray(R.array.a_appointment_failure_data);
        for (int i = 0; i < arrs.length; i++) {
            failure = new YGAppointmentFailure();
            failure.text = arrs[i];
            failure.select = false;
            if (i == arrs.length - 1) {
                failure.type = 2;
            } else {
                failure.type = 1;
            }
            failures.add(failure);
        }
    }

    /**
     * FailureSelectionListener回调
     */
    private AppointmentFailureAdapter.FailureSelectionListener adapterCallback = new AppointmentFailureAdapter.FailureSelectionListener() {
        @Override
        public void onSelectionChanged(boolean confirm, String itemValue) {
            // note is replaced on every change, so it always holds the latest value the adapter
            // sent, which may be empty.
            setConfirmEnabled(confirm);
            note = itemValue;
        }

        @Override
        public void onEditFocus(View view) {
            // A null view falls back to the focused view, so the keyboard helper still gets a
            // target.
            if (view == null) {
                view = getCurrentFocus();
            }
            KeyboardUtils.showKeyboard(context, view, false);
        }

        @Override
        public void onEditBlur(View view) {
            if (view == null) {
                view = getCurrentFocus();
            }
            KeyboardUtils.hideKeyboard(context, view, false);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // Hides the keyboard first, so it does not stay open over the toast or the closing
                // screen.
                hideSoftKeyboard();
                submit();
                break;
        }
    }

    /**
     * 提交预约失败上报
     */
    private void submit() {
        // An empty or null note shows a notice and sends no request.
        if (StringUtils2.isNullOrEmpty(note)) {
            ToastUtils.showTextResource(context, R.string.a_appointment_failure_notice);
        } else {
            AppointmentApi.reportAppointmentFailure(modelId, note, new HttpResponseHandler() {
                @Override
                public void onStart(Object data) {
                }

                @Override
                public void handleData(Object data) {
                    // Posts the toast and finish to the UI thread, whichever thread the handler
                    // calls back on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextResource(context, R.string.a_appointment_failure_success);
                            finish();
                        }
                    });
                }

                @Override
                public void onErrorResponse(HttpError error) {
                    // Errors go to the base handler only; the screen stays open and the user can
                    // submit again.
                    super.onErrorResponse(error);
                }
            });
        }

    }


}
