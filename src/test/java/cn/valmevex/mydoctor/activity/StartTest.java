package cn.valmevex.mydoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.dao.AdministrativeDivisionsDao;
import cn.valmevex.mydoctor.dao.CityDao;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGIDCard;
import cn.valmevex.mydoctor.utils.IdCardUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

/** The app's start as a phone starts it: the launcher, then the city, the guide, the main screen. */
public class StartTest extends AppTestCase {

    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void aRefusedStoragePermissionThatMayBeAskedAgainStartsTheRequestOver() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.splash_permission_request_info),
                ((TextView) explain.findViewById(R.id.tv_info)).getText().toString());
        explain.findViewById(R.id.btn_true).performClick();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(4101, shadowOf(splash).getLastRequestedPermission().requestCode);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        splash.onRequestPermissionsResult(4101, storage, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != explain && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void firstStartChoosesACityThenShowsTheGuideAndTheMainScreen() throws Exception {
        grantPermissions();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(ChooseCityActivity.class.getName(), next.getComponent().getClassName());

        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, next).setup().get();
        final GridView hot = (GridView) choose.findViewById(R.id.gv_hot_city);
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        YGCity city = (YGCity) hot.getAdapter().getItem(0);
        hot.performItemClick(null, 0, 0);
        assertEquals(city.id, CityManager.getInstance().getSelectedCity().id);

        next = nextStarted();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(CityDao.loadCities().size() > 0);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.id_skip_tv).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(city.id, CityManager.getInstance().getSelectedCity().id);
    }

    /** A start after the city and the guide: the launcher, then the screen it starts. */
    private Intent laterStart() throws Exception {
        grantPermissions();
        CityManager.getInstance().setSelectedCity(CityManager.createBeijing());
        SpUtils.putConfigBoolean(app, "isFirst", false);
        SpUtils.setKeyVersion(app, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return nextStarted();
    }

    @Test
    public void aLaterStartGoesStraightToTheMainScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), laterStart().getComponent().getClassName());
    }

    @Test
    public void aSkipTappedAsTheSplashLeavesForTheMainScreenDoesNotStartItAgain() throws Exception {
        grantPermissions();
        CityManager.getInstance().setSelectedCity(CityManager.createBeijing());
        SpUtils.putConfigBoolean(app, "isFirst", false);
        SpUtils.setKeyVersion(app, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        splash.findViewById(R.id.tv_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFirstStartWhoseCitiesAreStillLoadingOffersTheDefaultCitiesToChooseFrom() throws Exception {
        // a first start: no cities in memory nor in the store (both kept by earlier tests)
        for (Field field : new Field[]{CityManager.class.getDeclaredField("instance"), CityDao.class.getDeclaredField("manager")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Intent intent = new Intent(app, ChooseCityActivity.class).putExtra("can_close_key", false);
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
        GridView normal = (GridView) choose.findViewById(R.id.gv_normal_city);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, normal.getCount());
        normal.performItemClick(null, 0, 0);
        assertEquals(CityManager.createBeijing().id, CityManager.getInstance().getSelectedCity().id);
    }

    @Test
    public void aStartImportsTheIdDivisionsOnceAndAnIdNamesItsProvinceAndCity() throws Exception {
        laterStart();
        waitFor(() -> SpUtils.getConfigBoolean(app, "ad_db_has_create_id_card_key", false));
        String imported = AdministrativeDivisionsDao.loadByCityCode("440100").id;

        YGIDCard card = IdCardUtils.parseIdCard("440106199001011235");
        assertTrue(card.isTrue);
        assertEquals("广东省", card.province);
        assertEquals("广州市", card.city);

        laterStart();
        assertEquals(imported, AdministrativeDivisionsDao.loadByCityCode("440100").id);
    }

    @Test
    public void aNewUsersHomeTabOffersTheFreeExpertAndDrugDelivery() throws Exception {
        Intent next = laterStart();
        waitFor(() -> ValmevexApplication.getInstance().flags.containsKey("chun_yu"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ViewGroup functions = (ViewGroup) main.findViewById(R.id.hhfv_home);
        waitFor(() -> texts(functions, new ArrayList<>()).contains(main.getString(R.string.doctor_detail_chun_yu_professor)));
        List<String> shown = texts(functions, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.home_manage_medicine)));
    }

    @Test
    public void aLocatedCityThatIsNotHotIsNotOfferedAsTheCurrentCity() throws Exception {
        CityManager.getInstance().requestCities(null);
        List<YGCity> hot = CityManager.getInstance().getHotCities();
        waitFor(() -> !hot.isEmpty() && CityManager.getInstance().getAllCities().size() > hot.size());
        for (YGCity city : CityManager.getInstance().getAllCities()) {
            if (!city.hot) {
                CityManager.getInstance().setLocatedCity(city);
            }
        }

        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        assertEquals(choose.getString(R.string.a_choose_current_city_wrong),
                ((TextView) choose.findViewById(R.id.tv_current_city)).getText().toString());
    }

    /** The texts under view, into texts. */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /** Idles the app (answering any dialog with its confirm button) until it starts another screen. */
    private Intent nextStarted() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            runStartedServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_true) != null) {
                dialog.findViewById(R.id.btn_true).performClick();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen was started");
    }
}
