/*
 * Shows one YGProfessional search result as a list row and opens its recommended-doctor screen
 * when tapped. bindView fills the name and description and picks the bottom view's background by
 * row position. onItemClick reports the tap to two analytics services, reading the selected city
 * from CityManager at click time, and then starts RecommendDoctorActivity with the whole item.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ProfessionalResultCell extends ListViewCell<YGProfessional> {
    /**
     * The click handler reuses this map, clearing it at the start of each click, so no keys carry
     * over from an earlier tap.
     */
    private HashMap<String, String> eventParams = new HashMap<String, String>();
    private Context context;

    public ProfessionalResultCell(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bindView() {

        // Only the final row (position == count - 1) shows the bottom view; both branches pass the
        // same view id.
        if (this.position == (this.itemCount - 1)) {
            setLastBackground(R.id.v_professional_bottom);
        } else {
            setBackground(R.id.v_professional_bottom);
        }

        setText(R.id.cell_professional_name, this.data.name);
        // A description that is empty or is the literal text "null" is shown as blank, and setting
        // "" also clears text left over from an earlier bind of this row.
        if (TextUtils.isEmpty(this.data.desc) || "null".equals(this.data.desc)) {
            setText(R.id.cell_professional_count, "");
        } else {
            setText(R.id.cell_professional_count, this.data.desc);
        }

    }

    @Override
    public void onItemClick() {
        eventParams.clear();
        eventParams.put("type", "科室");
        MobclickAgent.onEventValue(context, "Search_Class_Count", eventParams, 1);
        // The map is not cleared here, so this event sends both the "type" and "Search_CTR" keys.
        // The value joins city, name and id with underscores: for example, city "X", name "Y" and
        // id 3 give "X_Y_3".
        eventParams.put("Search_CTR", CityManager.getInstance().getSelectedCity().name + "_" + this.data.name + "_" + this.data.id);
        MobclickAgent.onEventValue(context, "Search_CTR", eventParams, 1);
        StatService.onEvent(context, "Search_Class_Count", "科室");
        StatService.onEvent(context, "Search_CTR", CityManager.getInstance().getSelectedCity().name + "_" + this.data.name + "_" + this.data.id);

        ValmevexApplication.getInstance().addActiveId(12);
        Intent i = new Intent(this.context, RecommendDoctorActivity.class);
        // The whole item travels under "professional_key", so YGProfessional must be a type that
        // an Intent extra overload accepts.
        i.putExtra("professional_key", this.data);
        startActivity(i);
    }
}
