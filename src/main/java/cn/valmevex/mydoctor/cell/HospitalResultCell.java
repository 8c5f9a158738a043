/*
 * Search result row for a hospital that adds a pressed-state background before the shared hospital
 * binding and records the tap with several analytics events before the base click handling runs.
 * The logged label combines the selected city name, hospital name and hospital id.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;

import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 医院搜索结果列表单元
 */
public class HospitalResultCell extends BaseHospitalListCell<YGHospital> {

    private HashMap<String, String> eventParams = new HashMap<String, String>();
    @Override
    public void bindView() {
        // 显示动态背景
        setRootBackground(R.drawable.common_bg_corners_5_mask_selector);
        // The background is set first, so the base bindView runs after it.
        super.bindView();
    }

    /**
     * 处理医院列表点击全局统计逻辑
     */
    @Override
    public void onClickHospital(View v) {
        eventParams.clear();
        eventParams.put("type", "医院");
        // This first event is sent while the map holds only the type key.
        MobclickAgent.onEventValue(context, "Search_Class_Count", eventParams, 1);

        // The map now holds two keys, so both following Umeng events carry the type and the label,
        // e.g. city "A", name "B", id "7" gives "A_B_7".
        eventParams.put("Search_Hospital_Click", CityManager.getInstance().getSelectedCity().name + "_" + dataModel.name + "_" + dataModel.id);
        MobclickAgent.onEventValue(context, "Search_CTR", eventParams, 1);
        MobclickAgent.onEventValue(context, "Search_Hospital_Click", eventParams, 1);
        StatService.onEvent(context, "Search_Class_Count", "医院");
        StatService.onEvent(context, "Search_Hospital_Click",
                CityManager.getInstance().getSelectedCity().name + "_" + dataModel.name + "_" + dataModel.id);
        StatService.onEvent(context, "Search_CTR", CityManager.getInstance().getSelectedCity().name);

        ValmevexApplication.getInstance().addActiveId(11);
        // The base handler runs last, after all events are logged.
        super.onClickHospital(v);
    }

    public HospitalResultCell(Context context) {
        super(context);
    }

}
