package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.model.YGDoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteActivityTest extends UserTestCase {

    /**
     * Opens the doctor's detail, waits for its star to show starred (or not), taps it taps times,
     * each time until the answer turns the star over, and closes the detail.
     */
    private void tapStar(Intent intent, boolean starred, int taps) throws Exception {
        ActivityController<DoctorDetailActivity> controller = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup();
        final DoctorDetailActivity detail = controller.get();
        final ImageView star = (ImageView) navigationBar(detail).getView().findViewById(R.id.right_btn);
        final int shown = starred ? R.drawable.favorite : R.drawable.not_favorite;
        waitFor(() -> server.state().lastRequest("/favorites") != null
                && server.state().lastRequest("/favorites").uri.contains("doctor=" + intent.getStringExtra("id"))
                && shadowOf(star.getDrawable()).getCreatedFromResId() == shown);
        for (int i = 0; i < taps; i++) {
            final int before = shadowOf(star.getDrawable()).getCreatedFromResId();
            navigationBar(detail).getView().findViewById(R.id.right_ll).performClick();
            waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() != before);
        }
        controller.pause().stop().destroy();
    }

    /** Opens the first doctor of the open list as its row does, taps its star, and comes back. */
    private void tapStarFromTheList(ActivityController<FavoriteActivity> controller, ListView list, int taps) throws Exception {
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_root_doctor).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause();
        tapStar(intent, true, taps);
        controller.resume();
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
            tapStar(new Intent(app, DoctorDetailActivity.class).putExtra("id", id), false, 1);
        }
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.lv_data);
        waitFor(() -> rows(list) == 2);

        tapStarFromTheList(controller, list, 1);
        waitFor(() -> rows(list) == 1);
        tapStarFromTheList(controller, list, 2);
        waitFor(() -> true);
        assertEquals(1, rows(list));
    }

    /** With no starred doctor, the button of the empty doctor list opens the recommended doctors. */
    @Test
    public void theEmptyDoctorListsButtonOpensTheRecommendedDoctors() throws Exception {
        quickLogin("13800000022");
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.btn_favorite) != null);
        controller.get().findViewById(R.id.btn_favorite).performClick();
        assertEquals(RecommendDoctorActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
