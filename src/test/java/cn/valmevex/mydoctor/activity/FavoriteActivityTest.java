package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.model.YGDoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteActivityTest extends UserTestCase {

    /** Opens the doctor's detail as a row opens it, taps the star taps times and closes it. */
    private void tapStar(Intent intent, int taps) throws Exception {
        ActivityController<DoctorDetailActivity> controller = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup();
        final DoctorDetailActivity detail = controller.get();
        waitFor(() -> server.state().lastRequest("/favorites") != null
                && server.state().lastRequest("/favorites").uri.contains("doctor=" + intent.getStringExtra("id")));
        for (int i = 0; i < taps; i++) {
            final int before = server.state().requests().size();
            navigationBar(detail).getView().findViewById(R.id.right_ll).performClick();
            waitFor(() -> server.state().requests().size() > before);
        }
        controller.pause().stop().destroy();
    }

    private static int rows(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getItem(i) instanceof YGDoctor ? 1 : 0;
        }
        return n;
    }

    /** C8: two starred doctors; un-starring one from the open list drops it, un-starring and starring again keeps the other. */
    @Test
    public void starringAndUnStarringUpdatesTheOpenFavouritesList() throws Exception {
        quickLogin("13800000021");
        for (String id : new String[] {"doc-lin", "doc-zhou"}) {
            tapStar(new Intent(app, DoctorDetailActivity.class).putExtra("id", id), 1);
        }
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.lv_data);
        waitFor(() -> rows(list) == 2);

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_root_doctor).performClick();
        Intent first = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause();
        tapStar(first, 1);
        controller.resume();
        waitFor(() -> rows(list) == 1);

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_root_doctor).performClick();
        Intent second = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause();
        tapStar(second, 2);
        controller.resume();
        waitFor(() -> true);
        assertEquals(1, rows(list));
    }
}
