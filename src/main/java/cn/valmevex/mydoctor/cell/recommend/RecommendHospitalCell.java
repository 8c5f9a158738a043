/*
 * Binds a recommended hospital card by choosing its background and top divider, then delegating to
 * the base hospital list cell. A click logs a "Hospital" analytics event with the id and name
 * before the base click handling runs.
 */
package cn.valmevex.mydoctor.cell.recommend;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.BaseHospitalListCell;
import cn.valmevex.mydoctor.model.YGHospital;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RecommendHospitalCell extends BaseHospitalListCell<YGHospital> {
    private HashMap<String, String> eventParams = new HashMap<>();

    public RecommendHospitalCell(Context context) {
        super(context);
    }

    @Override
    public void refreshData() {
        setRootBackground(R.drawable.common_bg_corners_5_mask_selector);
        // Only the first card in the list shows the top divider.
        if (position == 0) {
            showViewById(R.id.v_top_divider);//第一条
        } else {
            hideViewById(R.id.v_top_divider);
        }
        super.refreshData();
    }

    /**
     * 点击医院
     */
    @Override
    public void onClickHospital(View v) {
        // The reused map is cleared so only this click's id and name are sent.
        eventParams.clear();
        eventParams.put("id", entity.id);
        eventParams.put("name", entity.name);
        MobclickAgent.onEvent(context, "Hospital", eventParams);

        super.onClickHospital(v);
    }
}
