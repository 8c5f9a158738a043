/*
 * Shows a symptom name in a list row. When a search keyword was given, a tap logs the symptom to
 * two analytics services and opens doctor and hospital recommendations for it.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorHospitalActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGSymptom;
import cn.valmevex.mydoctor.utils.PersonTypeUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class SymptomCell extends ListViewCell<YGSymptom> {

    private String keyword;
    /**
     * Reused across taps and cleared before each event.
     */
    private HashMap<String, String> statParams = new HashMap<>();

    public SymptomCell(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    @Override
    public void bindView() {
        setText2(R.id.tv_symptom_name, entity.name);
    }


    @Override
    public void openDetail() {
        // With no keyword, the tap does nothing.
        if (entity != null && !StringUtils2.isNullOrEmpty(this.keyword)) {
            statParams.clear();
            statParams.put("SymptomID", entity.id);
            // The label joins the person type name and the symptom name with an underscore, and
            // the same string is sent to StatService.
            statParams.put("name", PersonTypeUtils.getPersonTypeName(context, entity.personType) + "_" + entity.name);
            MobclickAgent.onEvent(context, "disease_count", statParams);
            StatService.onEvent(context, "disease_count", PersonTypeUtils.getPersonTypeName(context, entity.personType) + "_" + entity.name);
            Bundle bundle = RecommendDoctorHospitalActivity.createArguments(1, entity, this.keyword, null, true, "recommend_type_symptom");
            RecommendDoctorHospitalActivity.start(context, bundle);
        }
    }


}
