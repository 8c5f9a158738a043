/*
 * Doctor row in search results. Display comes from BaseDoctorListCell with a dark mask background.
 * Selecting the row records search analytics in both Umeng and Baidu, adds an activity id to the
 * application, and opens the doctor detail screen. Unlike the hospital list cell, it passes only
 * the doctor id.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;

import android.content.Intent;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DoctorResultCell extends BaseDoctorListCell<YGDoctor>
{
    @Override
    public void refreshData()
    {
        setRootBackground(R.drawable.common_bg_black_mask_selector);
        super.refreshData();
    }
    /**
     * Reused across selections and cleared at the start of each one, so entries from an earlier
     * tap are not sent.
     */
    private HashMap<String, String> eventParams = new HashMap<String, String>();
    
    public DoctorResultCell(Context context)
    {
        super(context);
    }
    
    @Override
    public void onSelect()
    {
        eventParams.clear();
        // 搜索分类次数
        eventParams.put("type", "医生");
        MobclickAgent.onEventValue(context, "Search_Class_Count", eventParams, 1);

        // 医生点击率:城市＿医生姓名
        eventParams.put("Search_Doc_Click", CityManager.getInstance().getSelectedCity().name + "_" + data.name + "_" + data.id);
        // The map is not cleared after the first event, so Search_CTR and Search_Doc_Click carry
        // the "type" entry too. The click value joins city name, doctor name and id with
        // underscores, e.g. "CityName_DoctorName_42".
        MobclickAgent.onEventValue(context, "Search_CTR", eventParams, 1);
        MobclickAgent.onEventValue(context, "Search_Doc_Click", eventParams, 1);

        StatService.onEvent(context, "Search_Class_Count", "医生");
        // 百度统计
        StatService.onEvent(context, "Search_Doc_Click",
                CityManager.getInstance().getSelectedCity().name + "_" + data.name + "_" + data.id);
        // The Baidu CTR event receives only the selected city's name.
        StatService.onEvent(context, "Search_CTR", CityManager.getInstance().getSelectedCity().name);

        ValmevexApplication.getInstance().addActiveId(10);
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra("id", data.id);
        openIntent(intent);
    }
}
