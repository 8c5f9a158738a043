/*
 * Keeps one shared loader that starts the background services that load static data, one for
 * city-dependent data (StaticDataWithCityService) and one for city-independent data
 * (StaticDataWithoutCityService). Before each start it checks an in-memory pending flag together
 * with the loading status kept by StaticDataStatus, and returns false instead of starting a second
 * load. The pending flags stay true until a caller clears them with resetCityLoadPending or
 * resetLoadPending. Callers must therefore clear them once loading ends.
 */
package cn.valmevex.mydoctor.utils.analytics;

import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.service.StaticDataWithCityService;
import cn.valmevex.mydoctor.service.StaticDataWithoutCityService;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.chinaway.framework.swordfish.util.NetworkUtil;

public class StaticDataLoader {
    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a partly
     * built instance.
     */
    private static volatile StaticDataLoader instance = null;
    /**
     * Set before the city service is started, so a repeat call is refused even while
     * StaticDataStatus does not yet report loading.
     */
    private boolean cityLoadPending = false;
    private boolean loadPending = false;

    private StaticDataLoader() {
    }

    public static StaticDataLoader getInstance() {
        // The first null check skips locking once the instance exists; the second, under the lock,
        // stops two threads that both passed the first from each creating one.
        if (instance == null) {
            synchronized (StaticDataLoader.class) {
                if (instance == null) {
                    instance = new StaticDataLoader();
                }
            }
        }
        return instance;
    }

    /**
     * If this is never called after a city load, isCityLoading stays true and startLoadWithCity
     * always returns false.
     */
    public void resetCityLoadPending() {
        cityLoadPending = false;
    }

    public void resetLoadPending() {
        loadPending = false;
    }

    /**
     * Returns true when either the in-memory flag or the stored status says a city load is
     * running.
     */
    public boolean isCityLoading(Context context) {
        return cityLoadPending || StaticDataStatus.isCityStatusLoading(context.getApplicationContext());
    }

    public boolean isLoading(Context context) {
        return loadPending || StaticDataStatus.isStatusLoading(context.getApplicationContext());
    }

    /**
     * Reads the flag from the "static_data_config" preferences, falling back to false when it was
     * never written.
     */
    public boolean hasCityDataTag(Context context) {
        return SpUtils.getBoolean2(context, "static_data_config", "load_city_data_tag", false);
    }

    /**
     * Unlike the other start methods, this one does not check the network before starting.
     */
    public boolean startLoadWithCity(Context context) {
        if (isCityLoading(context)) {
            return false;
        }

        cityLoadPending = true;
        Intent loadCityIntent = new Intent(context.getApplicationContext(), StaticDataWithCityService.class);
        context.getApplicationContext().startService(loadCityIntent);

        LogUtils.error("StaticDataLoadServiceUtils", " Start Load Static Data Service With City :" + StaticDataStatus.isCityStatusLoading(context.getApplicationContext()));

        return true;
    }

    /**
     * Asks the city service for every city item via the extras. It leaves cityLoadPending
     * unchanged, so only the stored status can block a repeat call.
     */
    public boolean startLoadAllWithCity(Context context) {
        if (isCityLoading(context) || !NetworkUtil.isNetworkAvailable(context)) {
            return false;
        }

        Intent loadCityIntent = new Intent(context.getApplicationContext(), StaticDataWithCityService.class);
        loadCityIntent.putExtra("static_data_load_all", true);
        loadCityIntent.putExtra("static_data_load_now_professionals", true);
        loadCityIntent.putExtra("static_data_load_now_hospital_professionals", true);
        loadCityIntent.putExtra("static_data_load_now_hospitals", true);
        loadCityIntent.putExtra("static_data_load_now_splash_ad", true);

        context.getApplicationContext().startService(loadCityIntent);

        LogUtils.error("StaticDataLoadServiceUtils", " Start Load Static Data Service With City :" + StaticDataStatus.isCityStatusLoading(context.getApplicationContext()));

        return true;
    }

    /**
     * Refused when a city-independent load is pending or running, or when no network is available.
     * Otherwise it marks the load pending and starts the service with no extras.
     */
    public boolean startLoadWithoutCity(Context context) {
        if (isLoading(context) || !NetworkUtil.isNetworkAvailable(context)) {
            return false;
        }

        loadPending = true;
        Intent loadWithoutCityIntent = new Intent(context.getApplicationContext(), StaticDataWithoutCityService.class);
        context.getApplicationContext().startService(loadWithoutCityIntent);

        LogUtils.error("StaticDataLoadServiceUtils", " Start Load Static Data Service Without City :" + StaticDataStatus.isStatusLoading(context.getApplicationContext()));
        return true;
    }

    public boolean startLoadWithoutCityPartial(Context context) {
        if (isLoading(context) || !NetworkUtil.isNetworkAvailable(context)) {
            return false;
        }
        Intent loadWithoutCityIntent = new Intent(context.getApplicationContext(), StaticDataWithoutCityService.class);
        loadWithoutCityIntent.putExtra("static_data_load_all", true);
        loadWithoutCityIntent.putExtra("static_data_load_now_insurances", true);
        loadWithoutCityIntent.putExtra("static_data_load_now_insurance_items", true);
        loadWithoutCityIntent.putExtra("static_data_load_now_cities", true);
        loadWithoutCityIntent.putExtra("static_data_load_now_switch_config", true);
        loadWithoutCityIntent.putExtra("static_data_load_now_body_parts", true);
        // The flag is set before startService, so a call that races in right after this one sees
        // the load as pending.
        loadPending = true;

        context.getApplicationContext().startService(loadWithoutCityIntent);

        LogUtils.error("StaticDataLoadServiceUtils", " Start Load Static Data Service Without City :" + StaticDataStatus.isStatusLoading(context.getApplicationContext()));
        return true;
    }
}
