/*
 * Hospital row for recommendation lists: bindView sets the cell and divider backgrounds and then
 * defers to BaseHospitalListCell for the content, and onClickHospital logs a "Hospital" analytics
 * event carrying the hospital's id and name before the base click handling runs.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.model.YGHospital;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RecommendHospitalCell extends BaseHospitalListCell<YGHospital> {
    private HashMap<String, String> eventParams = new HashMap<String, String>();

    public RecommendHospitalCell(Context context) {
        super(context);
    }

    @Override
    public void bindView() {
        setBackgroundRes(2130837682);
        // Here the first row (position 0), not the final one, receives the last-row background.
        if (this.position == 0) {
            setLastBackground(2131493398);
        } else {
            setBackground(2131493398);
        }
        super.bindView();
    }

    @Override
    public void onClickHospital(View view) {
        eventParams.clear();
        eventParams.put("id", data.id);
        eventParams.put("name", data.name);
        MobclickAgent.onEvent(hostContext, "Hospital", eventParams);
        // The event is recorded before delegating, so it is logged even if the base handler leaves
        // the screen.
        super.onClickHospital(view);
    }
}
