package cn.valmevex.mydoctor.cell;

import android.content.Intent;
import android.view.View;

import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.model.YGHospital;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * A tap on one hospital row of a ScheduleCell: logged, then that hospital's detail opens.
 */
class HospitalClickListener implements View.OnClickListener {
    private final ScheduleCell cell;
    private final YGHospital hospital;

    HospitalClickListener(ScheduleCell cell, YGHospital hospital) {
        this.cell = cell;
        this.hospital = hospital;
    }

    @Override
    public void onClick(View v) {
        cell.eventParams.clear();
        cell.eventParams.put("HospitalID", hospital.id);
        cell.eventParams.put("name", hospital.name);
        MobclickAgent.onEvent(v.getContext(), "Hospital", cell.eventParams);
        StatService.onEvent(v.getContext(), "Doc_List", "点击医院");
        Intent intent = new Intent(v.getContext(), HospitalDetailActivity.class);
        intent.putExtra("id", hospital.id);
        v.getContext().startActivity(intent);
    }
}
