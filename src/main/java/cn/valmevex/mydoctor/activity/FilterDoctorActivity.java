/*
 * Offers three ways to find a doctor: by doctor, by department and by disease. Each button click
 * clears the shared event map and logs a "Book" event to both analytics SDKs, with a key specific
 * to that choice. It then records a numeric active id in the application and opens the matching
 * screen.
 */
package cn.valmevex.mydoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.activity.register.BodyPartActivity;
import cn.valmevex.mydoctor.activity.register.ProfessionalActivity;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FilterDoctorActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout doctorButton;
    private LinearLayout departmentButton;
    private LinearLayout diseaseButton;
    /**
     * Reused by every click; clearing it first means each "Book" event carries only the key for
     * the button pressed.
     */
    private HashMap<String, String> eventParams = new HashMap<String, String>();

    @Override
    protected int getLayoutId() {
        return R.layout.a_filter_doctor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        initFilterViews();
    }

    private void initTitleBar() {
        navigationBar.setTitle(getString(R.string.filter_doctor_title));
        navigationBar.showLeftArrow();
    }

    private void initFilterViews() {
        doctorButton = (LinearLayout) findViewById(R.id.doctor_button);
        departmentButton = (LinearLayout) findViewById(R.id.department_button);
        diseaseButton = (LinearLayout) findViewById(R.id.disease_button);

        doctorButton.setOnClickListener(this);
        // All three buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        departmentButton.setOnClickListener(this);
        diseaseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the three buttons are ignored.
        switch (v.getId()) {
            case R.id.doctor_button:
                onDoctorSelected();
                break;
            case R.id.department_button:
                onDepartmentSelected();
                break;
            case R.id.disease_button:
                onDiseaseSelected();
                break;
            default:
                break;
        }
    }

    private void onDoctorSelected() {
        eventParams.clear();
        eventParams.put("Book_Home", "Book_Home");
        MobclickAgent.onEvent(context, "Book", eventParams);
        StatService.onEvent(context, "Book", "预约医生");
        // The doctor path records active id 3, while the department and disease paths record 0 and
        // 1.
        ValmevexApplication.getInstance().addActiveId(3);
        navigateTo(FindDoctorActivity.class);
    }

    private void onDepartmentSelected() {
        eventParams.clear();
        eventParams.put("Sections_Home", "Sections_Home");
        MobclickAgent.onEvent(context, "Book", eventParams);
        StatService.onEvent(context, "Book", "按科室找");
        ValmevexApplication.getInstance().addActiveId(0);
        navigateTo(ProfessionalActivity.class);
    }

    private void onDiseaseSelected() {
        eventParams.clear();
        eventParams.put("Disease_Home", "Disease_Home");
        MobclickAgent.onEvent(context, "Book", eventParams);
        StatService.onEvent(context, "Book", "按疾病找");
        ValmevexApplication.getInstance().addActiveId(1);
        navigateTo(BodyPartActivity.class);
    }
}
