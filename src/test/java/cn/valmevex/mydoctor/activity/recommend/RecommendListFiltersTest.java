package cn.valmevex.mydoctor.activity.recommend;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.AddInsuranceActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.LoadMoreEntity;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.fragment.recommend.RecommendDoctorListFragment;
import cn.valmevex.mydoctor.fragment.recommend.RecommendHospitalListFragment;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C3, C4 as a signed-in user in 北京 does them: the lists page on, sort, and show what a chosen plan pays. */
public class RecommendListFiltersTest extends UserTestCase {

    /** Signs in (in 北京) and opens the list the home tab's view with that id opens. */
    private <A extends FragmentActivity> ActivityController<A> openFromHome(int moreId, Class<A> screen) throws Exception {
        chooseCity("@VBwzZ");
        quickLogin("13800000031");
        StaticDataLoader.getInstance().startLoadWithoutCity(app);
        StaticDataLoader.getInstance().startLoadWithCity(app);
        waitFor(() -> StaticDataLoader.getInstance().hasCityDataTag(app));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(moreId).performClick();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Whether, since the list last asked for its first page, it asked for the page after its last row. */
    private boolean askedTheNextPage() {
        boolean next = false;
        for (server.State.Seen seen : server.state().requests()) {
            if ("/app.searching".equals(seen.path)) {
                next = seen.header("X-Page-Cursor") != null;
            }
        }
        return next;
    }

    /** The list's rows of that type once, scrolled to its end, it asked for the next page and got it. */
    private List<String> pagedRows(final ListView list, Class<?> type) throws Exception {
        waitFor(() -> list.getAdapter() != null && !BookNowTest.ids(list, type).isEmpty());
        waitFor(() -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            return askedTheNextPage() && !(list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof LoadMoreEntity);
        });
        return BookNowTest.ids(list, type);
    }

    /** Picks that sort in the popup the sort label opens. */
    private void sortBy(Activity screen, int position) {
        screen.findViewById(R.id.tv_sort_by).performClick();
        ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_recommend_sort_by);
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    /**
     * Adds 青禾示例门诊险 on the screen the insurance bar opens (the card photo later), and comes
     * back to the list with it chosen.
     */
    private void payWithAPlan(ActivityController<? extends FragmentActivity> controller) throws Exception {
        controller.get().findViewById(R.id.btn_insurance_info).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause();
        final AddInsuranceActivity add = Robolectric.buildActivity(AddInsuranceActivity.class, intent).setup().get();
        final ListView companies = (ListView) add.findViewById(R.id.id_insure_listview);
        waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() > 0);
        ListView plans = (ListView) companies.getAdapter().getView(0, null, companies).findViewById(R.id.id_pay_plans);
        plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        final Dialog confirm = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        waitFor(add::isFinishing);
        controller.resume();
    }

    /** The row of that type and id. */
    static <T> T entity(ListView list, String id, Class<T> type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item) && id.equals(((Entity) item).id)) {
                return type.cast(item);
            }
        }
        throw new AssertionError(id + " is not listed");
    }

    static ListView list(FragmentActivity screen, Class<? extends Fragment> cls) {
        return (ListView) BookNowTest.find(screen.getSupportFragmentManager().getFragments(), cls).getView().findViewById(R.id.lv_data);
    }

    /** C3 from the home tab's "more doctors": the city's doctors page on, sort by praise, and show what a chosen plan pays. */
    @Test
    public void theDoctorListPagesSortsAndShowsWhatAPlanPays() throws Exception {
        ActivityController<RecommendDoctorActivity> controller = openFromHome(R.id.ll_find_more_doctor, RecommendDoctorActivity.class);
        final ListView doctors = list(controller.get(), RecommendDoctorListFragment.class);
        assertEquals(Arrays.asList("doc-lin", "doc-zhou", "doc-han", "doc-he"), pagedRows(doctors, YGDoctor.class));

        sortBy(controller.get(), 1);
        waitFor(() -> server.state().lastRequest("/app.searching").uri.contains("sort=praise"));
        assertEquals(Arrays.asList("doc-lin", "doc-he", "doc-zhou", "doc-han"), pagedRows(doctors, YGDoctor.class));

        payWithAPlan(controller);
        waitFor(() -> server.state().lastRequest("/app.searching").uri.contains("insuranceItem="));
        pagedRows(doctors, YGDoctor.class);
        assertEquals(0.7f, entity(doctors, "doc-lin", YGDoctor.class).relations.get(0).insurance.percent, 0);
        assertEquals(0.7f, entity(doctors, "doc-zhou", YGDoctor.class).relations.get(0).insurance.percent, 0);
        // 松涛 is not among the hospitals the plan names: listed for the plan, with nothing paid
        YGDoctor he = entity(doctors, "doc-he", YGDoctor.class);
        assertEquals(true, he.selectedInsurance);
        assertEquals(null, he.relations.get(0).insurance);
    }

    /** C4 from the home tab's hospitals "more": they page on, sort by distance from here, and show what a chosen plan pays. */
    @Test
    public void theHospitalListPagesSortsAndShowsWhatAPlanPays() throws Exception {
        // this device is near 松涛, the app may locate it and has done so
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("stub_location", 0).edit().putString("latitude", "39.9012").putString("longitude", "116.3811").commit();
        LocationHelper.locate(app);
        waitFor(() -> !LocationHelper.getLatitude(app).isEmpty());
        ActivityController<RecommendHospitalActivity> controller = openFromHome(R.id.more_ll, RecommendHospitalActivity.class);
        final ListView hospitals = list(controller.get(), RecommendHospitalListFragment.class);
        assertEquals(Arrays.asList("hos-qinglan", "hos-songtao"), pagedRows(hospitals, YGHospital.class));

        sortBy(controller.get(), 1);
        waitFor(() -> server.state().lastRequest("/app.searching").uri.contains("sort=distance"));
        assertEquals(Arrays.asList("hos-songtao", "hos-qinglan"), pagedRows(hospitals, YGHospital.class));

        payWithAPlan(controller);
        waitFor(() -> server.state().lastRequest("/app.searching").uri.contains("insuranceItem="));
        pagedRows(hospitals, YGHospital.class);
        assertEquals(0.7f, entity(hospitals, "hos-qinglan", YGHospital.class).insurance.percent, 0);
        assertEquals(true, entity(hospitals, "hos-songtao", YGHospital.class).selectedInsurance);
        assertEquals(null, entity(hospitals, "hos-songtao", YGHospital.class).insurance);
    }
}
