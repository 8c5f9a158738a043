/*
 * Refreshes several kinds of static data in the background and records when the whole batch is
 * done. An incoming intent sets per-type "now" flags. The queue methods turn these flags and the
 * saved last-load times into an ordered list of pending type keys, and dispatchLoaders starts a
 * loader for each key. Every loader, whether it succeeds or fails, marks its key in loadedFlags,
 * and advanceQueue drops finished keys from the front of the list. When the list empties, a
 * completion tag is written to the "static_data_config" store and the service stops; a stop
 * broadcast can end it earlier.
 */
package cn.valmevex.mydoctor.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.IBinder;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.analytics.ResultCallback;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;
import cn.valmevex.mydoctor.utils.IdCardUtils;
import cn.valmevex.mydoctor.utils.IoUtils;
import cn.valmevex.mydoctor.utils.LogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaticDataWithoutCityService extends IntentService {

    private Context context;
    /**
     * Type keys whose load has finished in the current run. It is cleared at the start of
     * runLoadTasks and read by advanceQueue. A key is set to true on failure as well, so a failed
     * type never blocks the queue.
     */
    private Map<String, Boolean> loadedFlags = new HashMap<>();
    /**
     * Type keys still waiting, in the order queueRequestedTasks adds them. advanceQueue only
     * removes from the front, so the service finishes only after every entry has been marked in
     * loadedFlags.
     */
    private List<String> pendingTypes = new ArrayList<>();
    /**
     * Per-type flags copied from the intent extras; when one is set, the matching queue method
     * adds its type regardless of the last load time.
     */
    private boolean loadInsurancesNow = false;
    private boolean loadInsuranceItemsNow = false;
    private boolean loadCitiesNow = false;
    private boolean loadSwitchConfigNow = false;
    private boolean loadBodyPartsNow = false;
    private boolean loadIddbNow = false;
    /**
     * Chooses the queueing mode in queueRequestedTasks: true queues only types whose now flag is
     * set, false considers every type and adds the ones that are due.
     */
    private boolean loadAll = false;

    public StaticDataWithoutCityService(String name) {
        super(name);
    }

    /**
     * No-argument constructor, which Android needs in order to instantiate the service from its
     * manifest entry.
     */
    public StaticDataWithoutCityService() {
        super("StaticDataWithoutCityService");
    }

    /**
     * Binding is not supported; the service is driven only through started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.warn("StaticDataWithoutCityService", " Ready! Start to Work !");
        // A null intent leaves the flags at their current values (initially all false), which
        // selects the time-based check for every type.
        if (intent != null) {
            loadAll = intent.getBooleanExtra("static_data_load_all", false);
            loadInsurancesNow = intent.getBooleanExtra("static_data_load_now_insurances", false);
            loadInsuranceItemsNow = intent.getBooleanExtra("static_data_load_now_insurance_items", false);
            loadCitiesNow = intent.getBooleanExtra("static_data_load_now_cities", false);
            loadSwitchConfigNow = intent.getBooleanExtra("static_data_load_now_switch_config", false);
            loadBodyPartsNow = intent.getBooleanExtra("static_data_load_now_body_parts", false);
            loadIddbNow = intent.getBooleanExtra("static_data_load_now_iddb", false);
        }
        runLoadTasks();
    }

    /**
     * Lets another component end the run early; it is registered in onCreate and removed in
     * onDestroy.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.warn("StaticDataWithoutCityService", " Receive Stop Broadcast Receiver Then Stop Self！");
            finishService();
        }
    };

    @Override
    public void onCreate() {
        // Stored before anything else so that the receiver registration below and the preference
        // helpers all use the service instance as their context.
        context = this;
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        // Highest priority, so this receiver is delivered ahead of lower-priority receivers of an
        // ordered broadcast for the stop action.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("cn.valmevex.mydoctor.STATIC_DATA_LOAD_WITH_CITY_STOP_BROADCAST_ACTION");
        context.registerReceiver(stopReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check plus clearing the field keeps unregisterReceiver from running twice for
        // the same receiver.
        if (stopReceiver != null) {
            context.unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    private void runLoadTasks() {

        // Completion marks from any earlier intent are discarded, so each type counts as finished
        // only after its loader reports in this run.
        loadedFlags.clear();
        queueRequestedTasks();

        // Nothing is due, so the batch is marked complete right away and no loader runs.
        if (pendingTypes == null || pendingTypes.size() <= 0) {
            // 载入完成的标志
            SpUtils.putBoolean2(context, "static_data_config", "load_without_city_data_tag", true);
            finishService();
            return;
        }

        dispatchLoaders();
    }

    /**
     * With loadAll, a type is queued only if its now flag is set, and otherwise the switch config
     * is refreshed through markSwitchConfigLoaded. Without loadAll, every queue method runs and
     * decides from its own now flag or the saved last-load time. The queue order fixes the order
     * in which advanceQueue expects completions.
     */
    private void queueRequestedTasks() {
        if (loadAll) {
            if (loadInsurancesNow) queueInsurances();
            if (loadInsuranceItemsNow) queueInsuranceItems();
            if (loadCitiesNow) queueCities();
            if (loadBodyPartsNow) queueBodyParts();
            if (loadSwitchConfigNow) queueSwitchConfig();
            else markSwitchConfigLoaded();
            if (loadIddbNow) queueIddb();
        } else {
            queueInsurances();
            queueInsuranceItems();
            queueCities();
            queueBodyParts();
            queueSwitchConfig();
            queueIddb();
        }
    }

    /**
     * Writes false to the tag before any loader starts, so anything reading it sees the batch as
     * unfinished until advanceQueue writes true.
     */
    private void dispatchLoaders() {
        // 设置载入开始的标志
        SpUtils.putBoolean2(context, "static_data_config", "load_without_city_data_tag", false);
        if (pendingTypes.contains("static_data_type_insurances")) loadInsurances();
        if (pendingTypes.contains("static_data_type_insurance_items")) loadInsuranceItems();
        if (pendingTypes.contains("static_data_type_cities")) loadCities();
        if (pendingTypes.contains("static_data_type_body_parts")) loadBodyParts();
        if (pendingTypes.contains("static_data_type_switch_config")) loadSwitchConfig();
        else if (pendingTypes.contains("static_data_type_switch_config")) {
            markSwitchConfigLoaded();
        }
        if (pendingTypes.contains("static_data_type_iddb")) loadIddb();
    }

    /**
     * 移除队首已加载完成的类型, 全部完成后结束服务
     */
    private void advanceQueue() {
        // curIndex stays 0 because each removal shifts the next entry to the front, so the loop
        // stops at the first unfinished key. Example: with pending [insurances, cities], if cities
        // finishes first nothing is removed; when insurances finishes, both are removed and the
        // service finishes.
        int curIndex = 0;
        while (curIndex < pendingTypes.size()) {
            String pending = pendingTypes.get(curIndex);
            if (loadedFlags.containsKey(pending) && loadedFlags.get(pending)) {
                pendingTypes.remove(curIndex);
            } else {
                break;
            }
        }
        if (pendingTypes.size() == 0) {
            // 载入完成的标志
            SpUtils.putBoolean2(context, "static_data_config", "load_without_city_data_tag", true);
            finishService();
        }
    }

    /**
     * Without the now flag, the type is due once more than 43200000 ms (12 hours) have passed
     * since its last recorded load. A type never loaded reads 0, so any current time exceeds 0 +
     * 43200000 and the type is queued.
     */
    private void queueInsurances() {
        if (loadInsurancesNow) pendingTypes.add("static_data_type_insurances");
        else {
            long lastTime = getLastLoadTime("static_data_type_insurances");
            if (System.currentTimeMillis() > lastTime
                    + 43200000L) {
                pendingTypes.add("static_data_type_insurances");
            }
        }
    }

    /**
     * Both callbacks mark the type finished and record the current time, so a cancelled load also
     * waits 12 hours before the time check queues it again.
     */
    private void loadInsurances() {
        final StaticDataWithoutCityService service = this;
        StaticDataLoader2.getInstance().loadInsuranceCompanies(new ResultCallback() {
            @Override
            public void onComplete() {
                LogUtils.warn("StaticDataWithoutCityService", " Load Insurance Company Success！");
                service.loadedFlags.put("static_data_type_insurances", true);
                service.setLastLoadTime("static_data_type_insurances");
                service.advanceQueue();
            }

            @Override
            public void onCancel() {
                LogUtils.warn("StaticDataWithoutCityService", " Load Insurance Company Success！");
                service.loadedFlags.put("static_data_type_insurances", true);
                service.setLastLoadTime("static_data_type_insurances");
                service.advanceQueue();
            }
        });
    }

    /**
     * Same 12-hour rule as queueInsurances, applied to the insurance-item key.
     */
    private void queueInsuranceItems() {
        if (loadInsuranceItemsNow) pendingTypes.add("static_data_type_insurance_items");
        else {
            long lastTime = getLastLoadTime("static_data_type_insurance_items");
            if (System.currentTimeMillis() > lastTime
                    + 43200000L) {
                pendingTypes.add("static_data_type_insurance_items");
            }
        }
    }

    private void loadInsuranceItems() {
        final StaticDataWithoutCityService service = this;
        StaticDataLoader2.getInstance().loadMyInsuranceItems(new ResultCallback() {
            @Override
            public void onComplete() {
                LogUtils.warn("StaticDataWithoutCityService", " Load My Insurance Item Success！");
                service.loadedFlags.put("static_data_type_insurance_items", true);
                service.setLastLoadTime("static_data_type_insurance_items");
                service.advanceQueue();
            }

            @Override
            public void onCancel() {
                LogUtils.warn("StaticDataWithoutCityService", " Load My Insurance Item Fail！");
                service.loadedFlags.put("static_data_type_insurance_items", true);
                service.setLastLoadTime("static_data_type_insurance_items");
                service.advanceQueue();
            }
        });
    }

    /**
     * Same 12-hour rule as queueInsurances, applied to the cities key.
     */
    private void queueCities() {
        if (loadCitiesNow) pendingTypes.add("static_data_type_cities");
        else {
            long lastTime = getLastLoadTime("static_data_type_cities");
            if (System.currentTimeMillis() > lastTime
                    + 43200000L) {
                pendingTypes.add("static_data_type_cities");
            }
        }
    }

    private void loadCities() {
        final StaticDataWithoutCityService service = this;
        CityManager.getInstance().requestCities(new ResultCallback() {
            @Override
            public void onComplete() {
                LogUtils.warn("StaticDataWithoutCityService", " Load Cities Success！");
                service.loadedFlags.put("static_data_type_cities", true);
                service.setLastLoadTime("static_data_type_cities");
                service.advanceQueue();
            }

            @Override
            public void onCancel() {
                LogUtils.warn("StaticDataWithoutCityService", " Load Cities Fail！");
                service.loadedFlags.put("static_data_type_cities", true);
                service.setLastLoadTime("static_data_type_cities");
                service.advanceQueue();
            }
        });
    }

    /**
     * Same 12-hour rule as queueInsurances, applied to the body-parts key.
     */
    private void queueBodyParts() {
        if (loadBodyPartsNow) pendingTypes.add("static_data_type_body_parts");
        else {
            long lastTime = getLastLoadTime("static_data_type_body_parts");
            if (System.currentTimeMillis() > lastTime
                    + 43200000L) {
                pendingTypes.add("static_data_type_body_parts");
            }
        }
    }

    private void loadBodyParts() {
        final StaticDataWithoutCityService service = this;
        StaticDataLoader2.getInstance().loadBodyParts(new ResultCallback() {
            @Override
            public void onComplete() {
                LogUtils.warn("StaticDataWithoutCityService", " Load BodyParts Success！");
                service.loadedFlags.put("static_data_type_body_parts", true);
                service.setLastLoadTime("static_data_type_body_parts");
                service.advanceQueue();
            }

            @Override
            public void onCancel() {
                LogUtils.warn("StaticDataWithoutCityService", " Load BodyParts Fail！");
                service.loadedFlags.put("static_data_type_body_parts", true);
                service.setLastLoadTime("static_data_type_body_parts");
                service.advanceQueue();
            }
        });
    }

    /**
     * Switch config uses a shorter window of 1800000 ms (30 minutes). When it is not yet due, it
     * is still refreshed through markSwitchConfigLoaded, which does not update the last-load time.
     */
    private void queueSwitchConfig() {
        if (loadSwitchConfigNow) pendingTypes.add("static_data_type_switch_config");
        else {
            long lastTime = getLastLoadTime("static_data_type_switch_config");
            if (System.currentTimeMillis() > lastTime
                    + 1800000L) {
                pendingTypes.add("static_data_type_switch_config");
            } else {
                markSwitchConfigLoaded();
            }
        }
    }

    private void loadSwitchConfig() {
        final StaticDataWithoutCityService service = this;
        // Passes the flags object held by the ValmevexApplication instance.
        SwitchConfigUtils.loadSwitchStatus(ValmevexApplication.instance.flags, new SwitchConfigUtils.SwitchLoadCallback() {
            @Override
            public void onSuccess() {
                LogUtils.warn("StaticDataWithoutCityService", " Load Switch Config Success！");
                service.loadedFlags.put("static_data_type_switch_config", true);
                service.setLastLoadTime("static_data_type_switch_config");
                service.advanceQueue();
            }

            @Override
            public void onFailed() {
                LogUtils.warn("StaticDataWithoutCityService", " Load Switch Config Fail！");
                service.loadedFlags.put("static_data_type_switch_config", true);
                service.setLastLoadTime("static_data_type_switch_config");
                service.advanceQueue();
            }
        });
    }


    /**
     * Requests the switch status through loadSwitchStatusAsync. On either outcome it marks the
     * type finished and advances the queue without saving a load time, so the 30-minute window
     * keeps counting from the last full load.
     */
    private void markSwitchConfigLoaded() {
        final StaticDataWithoutCityService service = this;
        SwitchConfigUtils.loadSwitchStatusAsync(ValmevexApplication.getInstance().flags, new SwitchConfigUtils.SwitchLoadCallback() {
            @Override
            public void onSuccess() {
                service.loadedFlags.put("static_data_type_switch_config", true);
                service.advanceQueue();
            }

            @Override
            public void onFailed() {
                service.loadedFlags.put("static_data_type_switch_config", true);
                service.advanceQueue();
            }
        });
    }

    /**
     * 需要时将IDDB加入待加载队列
     */
    private void queueIddb() {
        // Queued when the IDDB "now" flag is set, or when the import has not been recorded
        // as done.
        if (loadIddbNow) {
            pendingTypes.add("static_data_type_iddb");
        } else {
            // The stored flag becomes true only after a successful import, so a failed or
            // never-run import is queued again on the next run.
            boolean hasCreateAdDb = SpUtils.getConfigBoolean(context, "ad_db_has_create_id_card_key", false);
            if (!hasCreateAdDb) {
                pendingTypes.add("static_data_type_iddb");
            }
        }
    }

    /**
     * Runs the import synchronously from a bundled asset, while the other loaders report through
     * callbacks.
     */
    private void loadIddb() {
        AssetManager assets = getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open("id_card_administrative_divisions.txt");
            IdCardUtils.importAdministrativeDivisions(context, inputStream);
            LogUtils.warn("StaticDataWithoutCityService", " Load IDDB Success ！");
            loadedFlags.put("static_data_type_iddb", true);
            SpUtils.putConfigBoolean(context, "ad_db_has_create_id_card_key", true);
            advanceQueue();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.warn("StaticDataWithoutCityService", " Load IDDB Fail ！");
            // Marked finished even on failure so the queue can still drain, while storing false
            // makes queueIddb add the type again next time.
            loadedFlags.put("static_data_type_iddb", true);
            SpUtils.putConfigBoolean(context, "ad_db_has_create_id_card_key", false);
            advanceQueue();
        } finally {
            // The stream is closed on both paths; it is still null if assets.open threw.
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * 结束服务
     */
    private void finishService() {
        LogUtils.warn("StaticDataWithoutCityService", " Load Data Success，Start to Stop Self !");
        // Resets the pending state held by the StaticDataLoader singleton before stopping, whether
        // the run finished normally or was ended by the stop broadcast.
        StaticDataLoader.getInstance().resetLoadPending();
        stopSelf();
    }

    /**
     * 获取上次加载数据的时间
     */
    private long getLastLoadTime(String type) {
        // Defaults to 0 for a type never loaded, which makes every time-based check treat it as
        // due.
        return SpUtils.getLong2(context, "static_data_config", type, 0L);
    }

    /**
     * 记录本次加载数据的时间
     */
    private void setLastLoadTime(String type) {
        // Stores the wall-clock time in milliseconds that the queue methods compare against.
        SpUtils.putLong(context, "static_data_config", type, System.currentTimeMillis());
    }
}
