/*
 * Guide for the class detail position. It sets its own message and stores its last shown time
 * under a separate yg_config key, so its three-month wait is counted on its own.
 */
package cn.valmevex.mydoctor.missionguide;

import android.app.Activity;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.utils.SpUtils;

public class WeClassDetailGuide extends DefaultMissionGuide {

    public WeClassDetailGuide(Activity activity) {
        super(activity);
    }

    @Override
    public String getMessage() {
        return context.getResources().getString(R.string.d_mission_guide_message_we_class_detail);
    }

    @Override
    public void recordShown() {
        SpUtils.putLong(context, "yg_config", "mission_guide_position_we_class_detail", System.currentTimeMillis());
    }

    @Override
    public long getLastShownTime() {
        // With no stored value this gives 0, and isTimeToShow treats that as showing now.
        return SpUtils.getLong2(context, "yg_config", "mission_guide_position_we_class_detail", 0L);
    }
}
