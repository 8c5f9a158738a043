/*
 * Shows one appointment that arrives as JSON in the launching intent. onCreate sets the title,
 * looks up the list view, then parses the "appointment" extra and binds it as a one-row list. If
 * nothing usable is parsed, it shows a data-error toast and closes the page. Page start and end
 * are reported to the Baidu stat service in onResume and onPause.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AppointmentAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.JsonMapper;
import cn.valmevex.mydoctor.model.YGAppointment;
import com.valmevex.yuguolibrary.text.ToastUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约确认页面
 */
public class AppointmentConfirmActivity extends BaseActivity {

    private ListView listView;

    /**
     * Stays null until loadAppointment parses the "appointment" extra. It remains null when the
     * extra is missing, empty or not valid JSON.
     */
    public YGAppointment appointment;

    @Override
    protected int getLayoutId() {
        return R.layout.app_confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // Must run before loadAppointment, which sets the adapter on listView.
        initListView();
        loadAppointment();
    }

    private void initTitle() {
        navigationBar.setTitle(context.getResources().getString(R.string.app_confirmation));
        navigationBar.showLeftArrow();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    private void loadAppointment() {
        Intent intent = getIntent();
        if (intent != null) {
            String jsonStr = intent.getStringExtra("appointment");
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    // The cast assumes JsonMapper returns a YGAppointment for this JSON. A
                    // JSONException is only printed, which leaves appointment null so the else
                    // branch below closes the page.
                    appointment = (YGAppointment) JsonMapper.fromJson(new JSONObject(jsonStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (appointment != null) {
            // The adapter takes a list, so the single appointment is wrapped in a one-element
            // list.
            List<YGAppointment> appointments = new ArrayList<>();
            appointments.add(appointment);
            AppointmentAdapter adapter = new AppointmentAdapter(this, appointments);
            listView.setAdapter(adapter);
        } else {
            ToastUtils.showText(context, context.getResources().getString(R.string.data_error));
            // Finishing right after the toast keeps the user off a page with an empty list.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, context.getResources().getString(R.string.app_confirmation));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.app_confirmation));
    }

}
