package cn.valmevex.mydoctor.activity.chunyu;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L1: the free expert starts with its notice screen, which is skipped next time unless asked for. */
public class ChunYuMaskActivityTest extends AppTestCase {

    @Test
    public void theNoticeLeadsToThePatientListAndCanBeSkippedNextTime() {
        ChunYuMaskActivity mask = Robolectric.buildActivity(ChunYuMaskActivity.class,
                new Intent(app, ChunYuMaskActivity.class)).setup().get();
        assertEquals(mask.getString(R.string.nav_title_chun_yu_mask),
                ((TextView) mask.findViewById(R.id.title_lbl)).getText().toString());

        // "do not show again" starts ticked
        assertTrue(mask.findViewById(R.id.iv_next_show).isActivated());
        mask.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(mask).getNextStartedActivity();
        assertEquals(PatientListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("key_type", 0));

        ChunYuMaskLauncher.launch(mask);
        assertEquals(PatientListActivity.class.getName(),
                shadowOf(mask).getNextStartedActivity().getComponent().getClassName());
    }
}
