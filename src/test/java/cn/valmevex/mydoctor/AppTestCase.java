package cn.valmevex.mydoctor;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.request.target.ViewTarget;
import com.pingplusplus.android.Pingpp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.framework.BaseHttpRequest;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.request.CustomHttpRequest;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.DoubleClickChecker;
import cn.valmevex.mydoctor.utils.IdCardUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.UserSession;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app (ValmevexApplication) runs under Robolectric and talks to the
 * backend replacement, started on a free port and stored as the app's host setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start(0);
        SpUtils.putString(app, "yg_config", "api_host_key", server.address());
        ApiUrls.init();
    }

    /**
     * UserSession, SpUtils and MissionUi keep the Application (or its preferences) of the test that
     * first used them in static fields, while each test has a new one; the next Application's
     * onCreate already reads the current user through them, so they are cleared after each test.
     * IdCardUtils keeps the store (of that Application's files) it imported into, LocationHelper
     * the location client of that Application.
     */
    @After
    public void stopBackend() throws Exception {
        // The request queues outlive the test too: a request still under way would answer into
        // the next test's main looper before its Application exists, so each is cancelled (Volley
        // drops the answer of a cancelled request).
        cancelPending(BaseHttpRequest.class);
        cancelPending(CustomHttpRequest.class);
        server.stop();
        // a payment a test let succeed is cancelled again for the next test
        Pingpp.setTestResult("cancel");
        clearStatic(UserSession.class, "application");
        clearStatic(SpUtils.class, "configPrefs");
        MissionUi.application = null;
        IdCardUtils.database = null;
        clearStatic(LocationHelper.class, "instance");
        // MedicalRecordLoader keeps the records' database of the test that first used it.
        clearStatic(MedicalRecordLoader.class, "dao");
        // StaticDataLoader keeps a load pending until its service finishes, which a cancelled
        // request never lets it do, so the next test could start no load.
        clearStatic(StaticDataLoader.class, "instance");
        // DoubleClickChecker keeps the last tap's view and time, so a tap on the same id early in
        // the next test would count as a rapid second tap and be ignored.
        clearStatic(DoubleClickChecker.class, "lastView");
        Field lastClick = DoubleClickChecker.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        // The app sets Glide's view tag id once per process; each test starts a new Application
        // in the same class loader, so the id is cleared for the next one.
        Field tagId = ViewTarget.class.getDeclaredField("tagId");
        tagId.setAccessible(true);
        tagId.set(null, null);
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.set(null, false);
    }

    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Chooses the city of the backend's seed with that id (its requests carry it in X-City). */
    protected static void chooseCity(String cityId) {
        YGCity city = CityManager.createBeijing();
        city.id = cityId;
        CityManager.getInstance().setSelectedCity(city);
    }

    /**
     * Chooses the city and loads its static data (hospitals, departments) into the local store, as
     * the splash screen does.
     */
    protected static void chooseCityWithStaticData(String cityId) throws InterruptedException {
        chooseCity(cityId);
        Application app = RuntimeEnvironment.getApplication();
        StaticDataLoader.getInstance().startLoadWithCity(app);
        waitFor(() -> StaticDataLoader.getInstance().hasCityDataTag(app)
                && !StaticDataLoader2.getInstance().getLocalHospitals().isEmpty());
    }

    private static void cancelPending(Class<?> owner) throws Exception {
        Field field = owner.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(null);
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Waits until the list's first row holds the view (while its first page loads, a list shows
     * only its load-more row) and gives that row.
     */
    protected static View firstRowWith(ListView list, int viewId) throws InterruptedException {
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(viewId) != null);
        return list.getChildAt(0);
    }

    /**
     * Runs the main looper, and the services the app started, as the host would, until the
     * condition holds (network answers arrive on other threads).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
