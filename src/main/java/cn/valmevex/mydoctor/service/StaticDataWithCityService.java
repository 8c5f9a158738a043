/*
 * Refreshes cached city-related data, a splash advertisement and three lists fetched through
 * StaticDataLoader2, each time the service handles an intent. onHandleIntent reads per-type flags.
 * buildPendingList then queues each type that is forced or whose saved load time in the
 * "static_data_config" preferences is older than its interval, and loadPendingTypes starts every
 * queued load at once. Each load callback marks its type in loadedTypes and calls advancePending,
 * which drains the queue from its head; once the queue is empty it sets "load_city_data_tag" to
 * true and stops the service. A stop broadcast ends the run early through the same finishLoading
 * path.
 */
package cn.valmevex.mydoctor.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.analytics.ResultCallback;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaticDataWithCityService extends IntentService {

    private Context context;
    /**
     * Holds type keys in the order they were added. advancePending removes entries only from index
     * 0, so a type that finishes early stays queued until every type before it is marked.
     */
    private List<String> pendingTypes = new ArrayList<>();

    /**
     * Per-run force flags copied from the starting intent; when set, the matching queue method
     * adds the type without checking its last load time.
     */
    private boolean loadSplashAdNow = false;
    private boolean loadHospitalsNow = false;
    private boolean loadHospitalProfessionalsNow = false;
    private boolean loadProfessionalsNow = false;

    /**
     * Maps a type key to true once that load's callback has fired, on success or failure; cleared
     * at the start of each run.
     */
    private Map<String, Boolean> loadedTypes = new HashMap<>();
    /**
     * Read from "static_data_load_all". When true, only the individually forced types are queued;
     * when false, every type goes through its queue method.
     */
    private boolean loadAllNow = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public StaticDataWithCityService() { super("StaticDataWithCityService"); }
	public StaticDataWithCityService(String name) {
		super(name);
	}

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            // A missing extra reads as false, and a null intent leaves the flags as an earlier
            // intent set them.
            loadAllNow = intent.getBooleanExtra("static_data_load_all", false);
            loadSplashAdNow = intent.getBooleanExtra("static_data_load_now_splash_ad", false);
            loadHospitalsNow = intent.getBooleanExtra("static_data_load_now_hospitals", false);
            loadHospitalProfessionalsNow = intent.getBooleanExtra("static_data_load_now_hospital_professionals", false);
            loadProfessionalsNow = intent.getBooleanExtra("static_data_load_now_professionals", false);
        }

        startLoading();
    }

	@Override
	public void onCreate() {
		// Assigned before anything else so the receiver registration below and the preference
		// helpers have a context.
		context = this;

		super.onCreate();

		IntentFilter filter = new IntentFilter();
		// Highest priority places this receiver first among ordered-broadcast receivers for the
		// action.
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

		// The null check, together with clearing the field, keeps unregisterReceiver from being
		// called twice for the same receiver.
		if (stopReceiver != null) {
			context.unregisterReceiver(stopReceiver);
			stopReceiver = null;
		}
	}

	/**
	 * Stops the run on the stop action; unlike advancePending, it leaves "load_city_data_tag"
	 * untouched.
	 */
	public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {

            LogUtils.warn("StaticDataWithCityService", " Receive Stop Broadcast Receiver Then Stop Self！");
            finishLoading();
        }
	};

    private void startLoading() {
        // Clearing first means marks from an earlier run cannot make advancePending drop entries
        // of this run.
        loadedTypes.clear();
        buildPendingList();
        // With nothing due, the tag is set to true at once and the service stops without any load.
        if (pendingTypes != null && pendingTypes.size() > 0) {
            loadPendingTypes();
        } else {
            SpUtils.putBoolean2(context, "static_data_config", "load_city_data_tag", true);
            finishLoading();
        }
    }

    private void buildPendingList() {
        if (loadAllNow) {
            if (loadSplashAdNow) queueSplashAd();
            if (loadHospitalsNow) queueHospitals();
            if (loadHospitalProfessionalsNow) queueHospitalProfessionals();
            if (loadProfessionalsNow) queueProfessionals();
        } else {
            queueSplashAd();
            queueHospitals();
            queueHospitalProfessionals();
            queueProfessionals();
        }
    }

    private void loadPendingTypes() {
        // The tag stays false while loads are in flight; only advancePending, after the queue
        // empties, sets it back to true.
        SpUtils.putBoolean2(context, "static_data_config", "load_city_data_tag", false);
        // Each load starts without waiting for the previous one, so the order in which they
        // complete is decided by the callbacks.
        if (pendingTypes.contains("static_data_type_splash_ad")) {
            loadSplashAd();
        }
        if (pendingTypes.contains("static_data_type_hospitals")) {
            loadHospitals();
        }
        if (pendingTypes.contains("static_data_type_hospital_professionals")) {
            loadHospitalProfessionals();
        }
        if (pendingTypes.contains("static_data_type_professionals")) {
            loadProfessionals();
        }
    }

    // Drops finished types from the head of the queue and stops once all are done
    private void advancePending() {
        // Example: with queue [splash, hospitals] and only hospitals marked, the loop breaks at
        // splash and removes nothing; when splash is marked later, both entries are removed in one
        // pass.
        while (0 < pendingTypes.size()) {
            String type = pendingTypes.get(0);
            if (loadedTypes.containsKey(type) && loadedTypes.get(type)) {
                pendingTypes.remove(0);
            } else {
                break;
            }
        }
        if (pendingTypes.size() == 0) {
            SpUtils.putBoolean2(context, "static_data_config", "load_city_data_tag", true);
            finishLoading();
        }
    }

    /**
     * 加载启动页广告
     */
    private void queueSplashAd() {
        // 1800000 ms is 30 minutes. With no saved time the default 0 makes the check pass, so the
        // first run always queues the ad.
        if (loadSplashAdNow) {
            pendingTypes.add("static_data_type_splash_ad");
        } else {
            long lastLoadTime = getLastLoadTime("static_data_type_splash_ad");
            if (System.currentTimeMillis() > lastLoadTime + 1800000L) {
                pendingTypes.add("static_data_type_splash_ad");
            }
        }
    }

    private void loadSplashAd() {
        // Fetches adverts with type code 7 and an empty second argument; the returned list is not
        // kept here.
        AdvertisementManager.fetchFromServer(7, "", new AdvertisementManager.LoadCallback() {
            @Override
            public void onDataLoaded(List<YGAdvertisement> adverts) {
                LogUtils.warn("StaticDataWithCityService", " Load Splash Ad Success！");
                loadedTypes.put("static_data_type_splash_ad", true);
                saveLoadTime("static_data_type_splash_ad");
                advancePending();
            }
            @Override
            public void onNoData() {
                LogUtils.warn("StaticDataWithCityService", " Load Splash Ad Fail！");
                // Failure marks the type done so the queue can drain, but it skips saveLoadTime.
                // The old timestamp therefore remains, and a later run queues the type again once
                // 30 minutes past that timestamp have elapsed.
                loadedTypes.put("static_data_type_splash_ad", true);
                advancePending();
            }
        });
    }

    /**
     * 加载医院数据
     */
    private void queueHospitals() {
        if (loadHospitalsNow) {
            pendingTypes.add("static_data_type_hospitals");
        } else {
            long lastLoadTime = getLastLoadTime("static_data_type_hospitals");
            // 43200000 ms is 12 hours, the same interval used for hospital professionals.
            if (System.currentTimeMillis() > lastLoadTime + 43200000L) {
                pendingTypes.add("static_data_type_hospitals");
            }
        }
    }

    private void loadHospitals() {
        StaticDataLoader2.getInstance().loadHospitals(new ResultCallback() {
            @Override
            public void onComplete() {
                LogUtils.warn("StaticDataWithCityService", " Load Hospitals Success！");
                // Only the success path records the time; onCancel below marks the type done
                // without it.
                saveLoadTime("static_data_type_hospitals");
                loadedTypes.put("static_data_type_hospitals", true);
                advancePending();
            }
            @Override
            public void onCancel() {
                LogUtils.warn("StaticDataWithCityService", " Load Hospitals Fail！");
                loadedTypes.put("static_data_type_hospitals", true);
                advancePending();
            }
        });
    }

    /**
     * 加载医院专业
     */
    private void queueHospitalProfessionals() {
        if (loadHospitalProfessionalsNow) {
            pendingTypes.add("static_data_type_hospital_professionals");
        } else {
            long lastLoadTime = getLastLoadTime("static_data_type_hospital_professionals");
            if (System.currentTimeMillis() > lastLoadTime + 43200000L) {
                pendingTypes.add("static_data_type_hospital_professionals");
            }
        }
    }

    private void loadHospitalProfessionals() {
        StaticDataLoader2.getInstance().loadHospitalProfessionals(new ResultCallback() {
            @Override
            public void onComplete() {
                LogUtils.warn("StaticDataWithCityService", " Load Hospital Professionals Success！");
                saveLoadTime("static_data_type_hospital_professionals");
                loadedTypes.put("static_data_type_hospital_professionals", true);
                advancePending();
            }
            @Override
            public void onCancel() {
                LogUtils.warn("StaticDataWithCityService", " Load Hospital Professionals Fail！");
                loadedTypes.put("static_data_type_hospital_professionals", true);
                advancePending();
            }
        });
    }

    /**
     * 加载专业大类
     */
    private void queueProfessionals() {
        // A forced request adds the key here, and the time check below runs regardless of that
        // flag.
        if (loadProfessionalsNow) {
            pendingTypes.add("static_data_type_professionals");
        }
        long lastLoadTime = getLastLoadTime("static_data_type_professionals");
        // With an interval of 0L the condition holds whenever the clock is past the saved time;
        // for example, saved 1000 and now 1001 queues the key. A forced run can therefore hold
        // this key twice, and advancePending drops both entries once the type is marked.
        if (System.currentTimeMillis() > lastLoadTime + 0L) {
            pendingTypes.add("static_data_type_professionals");
        }
    }

    private void loadProfessionals() {
        StaticDataLoader2.getInstance().loadProfessionals(new ResultCallback() {
            @Override
            public void onComplete() {
                LogUtils.warn("StaticDataWithCityService", " Load Professionals Success！");
                saveLoadTime("static_data_type_professionals");
                loadedTypes.put("static_data_type_professionals", true);
                advancePending();
            }
            @Override
            public void onCancel() {
                LogUtils.warn("StaticDataWithCityService", " Load Professionals Fail！");
                loadedTypes.put("static_data_type_professionals", true);
                advancePending();
            }
        });
    }

    private void finishLoading() {
        // Calls resetCityLoadPending before stopSelf, on both the queue-drained path and the
        // broadcast path.
        StaticDataLoader.getInstance().resetCityLoadPending();
        stopSelf();
    }

    private long getLastLoadTime(String dataType) {
        // Returns 0 when nothing is saved yet, which makes every interval check pass.
        return SpUtils.getLong2(context, "static_data_config", dataType, 0L);
    }

    private void saveLoadTime(String dataType) {
        // Stored under the type key itself, the same key getLastLoadTime passes to getLong2.
        SpUtils.putLong(context, "static_data_config", dataType, System.currentTimeMillis());
    }
}
