package cn.valmevex.mydoctor.activity.hospital;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.AddressLocationActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C5: an online hospital's detail says it books online; its address opens the hospital's map. */
public class HospitalDetailActivityTest extends AppTestCase {

    /** The text of the notice toast under the navigation bar, once shown. */
    private TextView onlineToast() {
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (toast.getView() != null && toast.getView().findViewById(R.id.tv_toast) != null) {
                return (TextView) toast.getView().findViewById(R.id.tv_toast);
            }
        }
        return null;
    }

    @Test
    public void anOnlineHospitalSaysSoAndItsAddressOpensTheMap() throws Exception {
        chooseCity("@RB9bg");
        HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class,
                new Intent(app, HospitalDetailActivity.class).putExtra("id", "hos-minghu")).setup().get();
        waitFor(() -> onlineToast() != null);
        assertEquals(detail.getString(R.string.i_hospital_top_toast_online), onlineToast().getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        detail.findViewById(R.id.ll_hospital_address).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddressLocationActivity.class.getName(), next.getComponent().getClassName());
        AddressLocationActivity map = Robolectric.buildActivity(AddressLocationActivity.class, next).setup().get();
        // the marker over the hospital names it
        assertEquals("上海市示例区明湖路20号", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
    }
}
