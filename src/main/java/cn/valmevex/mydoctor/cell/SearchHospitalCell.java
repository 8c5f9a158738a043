/*
 * Hospital row for search results: bindView applies a rounded mask-selector background and then
 * the BaseHospitalListCell binding, and onClickHospital logs a "Hospital" analytics event with the
 * hospital's id and name before the base click handling runs.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGHospital;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SearchHospitalCell extends BaseHospitalListCell<YGHospital> {
    private HashMap<String, String> eventParams = new HashMap<String, String>();
    public SearchHospitalCell(Context context) {
        super(context);
    }

    @Override
    public void bindView() {
        setBackgroundRes(R.drawable.common_bg_corners_5_mask_selector);
        super.bindView();
    }

    @Override
    public void onClickHospital(View view) {
        // Cleared so that only the current hospital's id and name are sent.
        eventParams.clear();
        eventParams.put("id", data.id);
        eventParams.put("name", data.name);
        MobclickAgent.onEvent(hostContext, "Hospital", eventParams);
        super.onClickHospital(view);
    }
}
