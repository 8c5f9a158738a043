/*
 * Binds a recommended doctor card and, beneath it, one nested hospital-department row per entry in
 * entity.relations. refreshData sets the divider, background and appointment button before
 * delegating to the base list cell. It then rebuilds the nested rows, each with its own
 * RecommendDepartmentDoctorCell and freshly inflated view. onClickDoctor logs analytics and opens
 * the doctor detail screen.
 */
package cn.valmevex.mydoctor.cell.recommend;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.cell.BaseDoctorListCell;
import cn.valmevex.mydoctor.model.YGDepartmentDoctor;
import cn.valmevex.mydoctor.model.YGDoctor;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class RecommendDoctorCell extends BaseDoctorListCell<YGDoctor> {
    private HashMap<String, String> eventParams = new HashMap<>();
    private LinearLayout ll_hospital;

    public RecommendDoctorCell(Context context) {
        super(context);
    }

    @Override
    public void refreshData() {
        // Only the first card in the list shows the top divider.
        if (position == 0) {
            showViewById(R.id.v_top_divider);//第一条
        } else {
            hideViewById(R.id.v_top_divider);
        }
        setRootBackground(R.drawable.common_bg_corners_5_top_mask_selector);

        setAppointmentVisible(true);

        super.refreshData();

        ll_hospital = (LinearLayout) findView(R.id.ll_hospital);
        // Cleared on every refresh so rows from a previously bound doctor are not kept.
        ll_hospital.removeAllViews();

        if (entity.relations != null && entity.relations.size() > 0) {
            for (int i = 0; i < entity.relations.size(); i++) {
                // Only the final relation is flagged last. With three relations, the third gets
                // the bottom-rounded background and the first two get the plain one.
                addDepartmentDoctor(entity.relations.get(i), i == entity.relations.size() - 1);
            }
        }
    }

    /**
     * 点击医生
     */
    @Override
    public void onClickDoctor(View v) {
        eventParams.clear();
        eventParams.put("DoctorID", entity.id);
        eventParams.put("name", entity.name);
        MobclickAgent.onEvent(context, "Doc_Click", eventParams);
        StatService.onEvent(context, "Doc_List", "点击医生");

        // Analytics fire on every click; navigation needs a non-empty doctor id.
        if (!StringUtils2.isNullOrEmpty(entity.id)) {
            Intent it = new Intent(context, DoctorDetailActivity.class);
            it.putExtra("id", entity.id);
            startIntent(it);
        }
    }

    private void addDepartmentDoctor(YGDepartmentDoctor departmentDoctor, boolean isLast) {
        // The card's selectedInsurance is passed down so every nested row treats missing insurance
        // data the same way.
        RecommendDepartmentDoctorCell cell = new RecommendDepartmentDoctorCell(context, isLast, entity.selectedInsurance);
        View view = View.inflate(context, R.layout.c_recommend_department_doctor, null);
        cell.bind(departmentDoctor, view);
        ll_hospital.addView(view);
    }
}
