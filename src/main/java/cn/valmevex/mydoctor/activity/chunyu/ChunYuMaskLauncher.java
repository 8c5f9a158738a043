/*
 * Picks the entry screen for the patient list: reads the "next_show" flag that ChunYuMaskActivity
 * writes on confirm, opening that screen when set and otherwise the patient list directly with
 * key_type 2.
 */
package cn.valmevex.mydoctor.activity.chunyu;

import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.utils.SpUtils;

public class ChunYuMaskLauncher {

    public static void launch(Context context) {

        // Defaults to true, so the mask screen is shown until it has been confirmed once.
        boolean nextShow = SpUtils.getBoolean2(context, "chun_yu_mask", "next_show", true);

        if (nextShow) {
            openChunYuMask(context);
        } else {
            openPatientList(context);
        }
    }

    public static void openPatientList(Context context) {
        Intent intent = new Intent(context, PatientListActivity.class);
        intent.putExtra("key_type", 2);
        context.startActivity(intent);
    }

    public static void openChunYuMask(Context context) {
        Intent intent = new Intent(context, ChunYuMaskActivity.class);
        context.startActivity(intent);
    }
}
