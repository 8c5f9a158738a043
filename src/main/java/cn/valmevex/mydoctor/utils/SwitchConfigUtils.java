/*
 * Loads feature on/off switches for the Android client from the /switch endpoint and caches them
 * in a local Swordfish database table. A successful, non-empty response replaces the cached rows
 * and copies each name/status pair into the caller's map. When the request fails, the cached rows
 * are read on a background task instead. isSwitchOn then looks up keys in the application-wide
 * flags map.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.os.AsyncTask;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGSwitchConfig;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;
import com.chinaway.framework.swordfish.SwordfishDb;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开关配置工具类
 */
public class SwitchConfigUtils {

    /**
     * handleData acts only on a non-null, non-empty list; otherwise neither callback is called
     * from handleData, and the cache and the flags map are left unchanged.
     */
    public static void loadSwitchStatus(final HashMap<String, Boolean> flags, final SwitchLoadCallback callback) {
        RequestParams params = new RequestParams();
        params.put("os", "android");

        new ApiRequest("/switch", params, new HttpResponseHandler<List<YGSwitchConfig>>() {
            @Override
            public void handleData(List<YGSwitchConfig> ygSwitchConfigs) {
                if (ygSwitchConfigs != null && ygSwitchConfigs.size() > 0) {
                    SwitchConfigUtils.saveSwitchConfigs(ygSwitchConfigs);
                    SwitchConfigUtils.putSwitchStatus(flags, ygSwitchConfigs);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                // The cached copy is read on an AsyncTask, so onFailed runs right away, before
                // flags have been filled from the database.
                SwitchConfigUtils.loadSwitchStatus(flags);
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void showNoDataToast() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Each config's name becomes a key and its status the value; a name already in the map is
     * overwritten, so the last duplicate in the list wins.
     */
    private static void putSwitchStatus(HashMap<String, Boolean> flags, List<YGSwitchConfig> list) {
        for (YGSwitchConfig config : list) {
            flags.put(config.name, config.status);
        }
    }

    /**
     * The database is read on a worker thread and flags is filled in onPostExecute on the main
     * thread. If the read throws, onFailed is called from the worker thread and onSuccess still
     * follows with nothing added.
     */
    public static void loadSwitchStatusAsync(final HashMap<String, Boolean> flags, final SwitchLoadCallback callback) {

        new AsyncTask<Void, Void, List<YGSwitchConfig>>() {
            @Override
            protected List<YGSwitchConfig> doInBackground(Void... params) {
                return loadSwitchConfigs(callback);
            }

            @Override
            protected void onPostExecute(List<YGSwitchConfig> list) {
                putSwitchStatus(flags, list);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }.execute();
    }

    /**
     * Fallback with no callback; flags gets the cached rows later, on the main thread, once the
     * background read finishes.
     */
    public static void loadSwitchStatus(final HashMap<String, Boolean> flags) {
        new AsyncTask<Void, Void, List<YGSwitchConfig>>() {
            @Override
            protected List<YGSwitchConfig> doInBackground(Void... params) {
                return loadSwitchConfigs();
            }

            @Override
            protected void onPostExecute(List<YGSwitchConfig> list) {
                putSwitchStatus(flags, list);
            }
        }.execute();
    }

    /**
     * Delete and save run in one try block: if saveAll throws after deleteAll succeeded, the table
     * stays empty, and the DbException is only printed.
     */
    public static void saveSwitchConfigs(List<YGSwitchConfig> list) {
        SwordfishDb swordfish = SwordfishHelper.getClient((short) 1);

        try {
            swordfish.deleteAll(YGSwitchConfig.class);
            swordfish.saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a new list, never null; it is empty when the table has no rows or the read
     * throws.
     */
    public static List<YGSwitchConfig> loadSwitchConfigs() {
        SwordfishDb swordfish = SwordfishHelper.getClient((short) 1);
        List<YGSwitchConfig> list = new ArrayList<>();
        List<YGSwitchConfig> ygSwitchConfigs;
        try {
            ygSwitchConfigs = swordfish.findAll(YGSwitchConfig.class);
            if (ygSwitchConfigs != null) {
                list.addAll(ygSwitchConfigs);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same read as the no-argument version, but a DbException is also reported through
     * callback.onFailed on the calling thread.
     */
    public static List<YGSwitchConfig> loadSwitchConfigs(SwitchLoadCallback callback) {
        SwordfishDb swordfish = SwordfishHelper.getClient((short) 1);
        List<YGSwitchConfig> list = new ArrayList<>();
        List<YGSwitchConfig> ygSwitchConfigs;
        try {
            ygSwitchConfigs = swordfish.findAll(YGSwitchConfig.class);
            if (ygSwitchConfigs != null) {
                list.addAll(ygSwitchConfigs);
            }
        } catch (DbException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailed();
            }
        }
        return list;
    }


    /**
     * A switch counts as on unless it is stored as false: a null or empty flags map, or a missing
     * key, gives true. For example, with flags {"chat": false}, "chat" is off and "video" is on.
     */
    public static boolean isSwitchOn(String key) {
        boolean isSwitchOn = true;
        if (ValmevexApplication.instance.flags != null && ValmevexApplication.instance.flags.size() > 0) {
            Boolean flag = ValmevexApplication.instance.flags.get(key);
            if (flag == null) {
                isSwitchOn = true;
            } else {
                isSwitchOn = flag;
            }
        }
        return isSwitchOn;
    }

    public static void showSwitchClosedToast(Context context) {
        ToastUtils.showText(context, context.getResources().getString(R.string.switch_config_closed_toast));
    }

    /**
     * Result of a switch load: onSuccess follows a filled flags map, and onFailed follows a
     * request or database failure.
     */
    public interface SwitchLoadCallback {
        void onSuccess();
        void onFailed();
    }
}
