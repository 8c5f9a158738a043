/*
 * Process-wide application object that starts third-party SDKs in a fixed order and holds shared
 * app state. onCreate sets the static context first, then sets up push, image loading, push
 * logging, chat, statistics, the shop SDK, crash handling and Stetho. It caches the signed-in
 * user, which is loaded lazily from the JSON in UserSession. It also tracks an activity stack with
 * the newest entry at index 0, active ids whose last entry is current, and session keys that are
 * unique by name and parent id. login stores a service object in serviceRef, getService reads it
 * and logout clears it.
 */
package cn.valmevex.mydoctor.application;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cloud.ApiCallback;
import cn.valmevex.mydoctor.cloud.SessionKey;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.constants.OneDriveScopes;
import cn.valmevex.mydoctor.easemob.EasemobManager;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.main.entity.User;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.LogUtil;
import cn.valmevex.mydoctor.utils.PushUtils;
import cn.valmevex.mydoctor.utils.UserSession;
import cn.valmevex.mydoctor.utils.tools.CrashHandler;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.request.target.ViewTarget;
import com.c.a.a.f;
import com.c.a.d.l;
import com.c.a.d.y;
import com.facebook.stetho.Stetho;
import com.mob.MobApplication;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ValmevexApplication extends MobApplication {
    /**
     * Null until onCreate runs, so static readers must not use it earlier.
     */
    public static Context appContext;
    public static ValmevexApplication instance;

    // 记录激活activity的ids，每个activity生命周期时，添加或删除对应的id，那么该列表中最后一个元素就是当前显示的activity
    private static List<Integer> activeIds = new ArrayList<>();

    // 当前用户
    private YGUser currentUser;

    // 页面栈
    public List<Activity> activities = new ArrayList<Activity>();

    // 登录后得到的服务客户端
    private final AtomicReference<l> serviceRef = new AtomicReference<>();

    // 会话密钥集合
    public final List<SessionKey> sessionKeys = new ArrayList<SessionKey>();

    // 记录页面时间戳列表
    public List<Map<String, Date>> timestamps = new ArrayList<>();

    public final HashMap<String, Boolean> flags = new HashMap<String, Boolean>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        instance = this;
        // Assigned first: ApiUrls reads the stored host through it when initPush first loads
        // that class, and initEasemob passes it on.
        appContext = this;
        MobclickAgent.openActivityDurationTrack(false);
        super.onCreate();
        // Glide then keeps its request under a dedicated tag id instead of the plain view tag,
        // which the adapters' view holders also use. This must run before any image load.
        ViewTarget.setTagId(R.id.glide_tag);
        ImageLoader.INSTANCE.init(this);

        // Runs again from saveUser whenever a user is saved, so the push alias follows the
        // signed-in user.
        initPush();

        // Forwards the Xiaomi push SDK's log output to Log.d under one fixed tag. Tags that the
        // SDK supplies are dropped.
        Logger.setLogger(this, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d("com.example.healthapp", content, t);
            }

            @Override
            public void log(String content) {
                Log.d("com.example.healthapp", content);
            }
        });

        initValmevexLibrary();
        initEasemob();
        initStatistics();
        initYouzan();

        initUtils();
        initStetho();

        // Runs last so that the logging it may trigger happens after every SDK is initialized.
        requestPermissions();
        MobclickAgent.setDebugMode(false);
    }

    public static ValmevexApplication getInstance() {
        return instance;
    }

    /** The application, as the other version's screens ask for it. */
    public static ValmevexApplication getApplication() {
        return instance;
    }

    /** The signed-in user in the other version's form; null when signed out. */
    public User getUser_2() {
        YGUser user = getCurrentUser();
        // Returns null both when signed out and when the stored JSON fails to parse in
        // getCurrentUser.
        return user == null ? null : User.from(user);
    }

    /** Signs the user in (kept as the current user) or, with null, out. */
    public void setUser(User user) {
        // Persistence is delegated to UserSession: null clears the stored user and anything else
        // is saved after conversion to YGUser.
        if (user == null) {
            UserSession.clearUser();
        } else {
            UserSession.saveUser(user.toYGUser());
        }
    }

    private void initValmevexLibrary() {
        ScreenUtil.init(this);
    }

    /**
     * On a cache miss it parses the stored JSON and caches the result through saveUser, which also
     * re-runs push setup. If parsing fails it returns null and leaves the cache empty, so the next
     * call tries again. Empty JSON returns null without parsing.
     */
    public YGUser getCurrentUser() {
        YGUser user = null;
        if (null == currentUser) {
            String userJson = UserSession.getUserJson();
            if (!StringUtils2.isNullOrEmpty(userJson)) {
                try {
                    user = JsonEntityMapper.jsonToEntity(new JSONObject(userJson), YGUser.class);
                    saveUser(user);
                } catch (Exception e) {
                    e.printStackTrace();
                    user = null;
                }
            }
        } else {
            user = currentUser;
        }
        return user;
    }

    public void saveUser(YGUser user) {
        // When the same user id is saved again, ygPlatform is copied over from the cached object,
        // so a refreshed user keeps it. The cached id must be non-null.
        if (null != currentUser && null != user && currentUser.id.equals(user.id)) {
            user.ygPlatform = currentUser.ygPlatform;
        }
        currentUser = user;

        if (null != user) {
            // Saving null signs out locally without re-running push setup.
            initPush();
        }
    }

    public void initPush() {
        // Push debug output is enabled for every non-production build.
        JPushInterface.setDebugMode(!ApiUrls.isProduction);
        JPushInterface.init(this);
        PushUtils.setAlias(this);
    }

    private void initStatistics() {
        StatService.setLogSenderDelayed(10);
        StatService.setSessionTimeOut(30);
    }

    public void addActiveId(int id) {
        // Negative ids are ignored, so the -1 that getLatestActiveId returns never matches a
        // stored id.
        if (id > -1) {
            activeIds.add(id);
        }
    }

    public void clearActiveIds() {
        activeIds.clear();
    }

    public void removeActiveId(int id) {
        if (null == activeIds || activeIds.size() <= 0 || !activeIds.contains(id)) {
            return;
        }

        // Searching from the end removes the most recent occurrence. For example, [3, 5, 3] with
        // id 3 becomes [3, 5]. remove(i) takes an int here, so it removes by index and not by
        // value.
        for (int i = activeIds.size() - 1; i >= 0; i--) {
            if (activeIds.get(i) == id) {
                activeIds.remove(i);
                break;
            }
        }
    }

    public int getLatestActiveId() {
        // Returns -1 when no activity id is recorded.
        return null != activeIds && activeIds.size() > 0 ? activeIds.get(activeIds.size() - 1) : -1;
    }

    /**
     * 初始化环信
     */
    private void initEasemob() {
        // 调用EasemobManager的SDK初始化，传入上下文对象
        EasemobManager.getInstance().init(appContext);
    }

    public Activity getTopActivity() {
        // Index 0 holds the most recently added activity, so this returns the newest one.
        return null != activities && activities.size() > 0 ? activities.get(0) : null;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void addActivity(Activity activity) {
        if (null == activities) {
            activities = new ArrayList<Activity>();
        }

        // 每次加入元素都插入到第0位
        activities.add(0, activity);
    }

    public void removeActivity(Activity activity) {
        if (null == activities || activities.size() <= 0 || !activities.contains(activity)) {
            return;
        }

        // Removes the first element equal to the argument.
        activities.remove(activity);
    }

    public void finishAllActivities() {
        if (null == activities || activities.size() <= 0) {
            return;
        }

        // Only activities that are not already finishing are finished. The list is then emptied in
        // one step, whatever their lifecycle callbacks do later.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        activities.clear();
    }

    /**
     * Throws until a login callback has stored a service, and again after a successful logout.
     */
    public synchronized l getService() {
        if (serviceRef.get() == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }

        return serviceRef.get();
    }

    public synchronized void login(Activity activity, final com.c.a.b.c<Object> callback) {
        ApiCallback<l> apiCallback = new ApiCallback<l>(activity) {

            @Override
            public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(l result) {
                serviceRef.set(null);
                serviceRef.set(result);
                callback.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$((Object) null);
            }

            @Override
            public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 error) {
                callback.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(error);
            }
        };

        // A new API client is built for every login. The result arrives asynchronously through
        // apiCallback.
        new y.a_2().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(createApiClient())
                .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(activity, apiCallback);
    }

    private com.c.a.c.e createApiClient() {
        // The client is given the scopes constant and a client id, and its log level is set to
        // Debug.
        com.c.a.c.e apiClient = com.c.a.c.c.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(new f() {
            @Override
            public String[] 人之初() {
                return OneDriveScopes.oneDriveScopes;
            }

            @Override
            public String U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$() {
                return "YOUR_CLIENT_ID";
            }
        });
        apiClient.习相远().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.g.c.Debug);
        return apiClient;
    }

    public void logout() {
        // Does nothing when no service is stored. On failure the service stays stored and a long
        // toast shows the error.
        if (null != serviceRef.get()) {
            final ValmevexApplication app = this;
            serviceRef.get().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(
                    new com.c.a.b.c<Void>() {
                        @Override
                        public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(
                                Void v) {
                            serviceRef.set(null);
                        }

                        @Override
                        public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.c.b_2 exception) {
                            Toast.makeText(app.getBaseContext(), "Logout error " + exception, Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

    public void addSessionKey(SessionKey key) {
        if (null == sessionKeys) {
            return;
        }

        // Entries are unique by name and parent id, and key.parent must be non-null here.
        if (null == findSessionKey(key.name, key.parent.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$)) {
            sessionKeys.add(key);
        }
    }

    public void removeSessionKey(SessionKey key) {
        if (null == sessionKeys) {
            return;
        }

        // Matching uses name and parent id, not identity, so a different instance with the same
        // pair removes the stored entry. key.parent must be non-null.
        SessionKey sessionKey = findSessionKey(key.name, key.parent.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$);
        if (null != sessionKey) {
            sessionKeys.remove(sessionKey);
        }
    }

    /**
     * With a folderId, both path and parent id must match. Without one, only entries with no
     * parent or an empty parent id match. An entry ("a", "x") is found by ("a", "x") but not by
     * ("a", null).
     */
    public SessionKey findSessionKey(String path, String folderId) {
        if (null == sessionKeys || sessionKeys.size() <= 0) {
            return null;
        }

        SessionKey key = null;
        for (int i = 0; i < sessionKeys.size(); i++) {
            key = sessionKeys.get(i);
            // An empty folderId counts as none, so ("a", "") behaves like ("a", null).
            if (!StringUtils2.isNullOrEmpty(folderId)) {
                if (key.name.equals(path) && null != key.parent && folderId.equals(key.parent.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$)) {
                    return key;
                }
                continue;
            }

            if (key.name.equals(path) && (null == key.parent || StringUtils2.isNullOrEmpty(key.parent.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$))) {
                return key;
            }
        }

        return null;
    }

    public boolean hasTimestamps() {
        return null != timestamps && timestamps.size() > 0;
    }

    /**
     * Each map holds a single tag, and an existing tag is overwritten in place. A null timestamp
     * means now. For example, recording "home" at t1 and then at t2 leaves one entry, {home: t2}.
     */
    public void recordTimestamp(String tag, Date timestamp) {
        if (null == timestamps) {
            timestamps = new ArrayList<>();
        }

        if (null == timestamp) {
            timestamp = new Date();
        }

        boolean containTag = false;
        if (timestamps.size() != 0) {
            Iterator<Map<String, Date>> iterator = timestamps.iterator();
            while (iterator.hasNext()) {
                Map<String, Date> next = iterator.next();
                if (next.containsKey(tag)) {
                    containTag = true;
                    next.put(tag, timestamp);
                    break;
                }
            }
            if (!containTag) {
                Map<String, Date> timeTag = new HashMap<String, Date>();
                timeTag.put(tag, timestamp);
                timestamps.add(timeTag);
            }
        } else {
            Map<String, Date> timeTag = new HashMap<String, Date>();
            timeTag.put(tag, timestamp);
            timestamps.add(timeTag);
        }
    }

    /**
     * Drops every entry for the tag whose time is at or before the given one, and a null time
     * means now. For example, an entry at 10:00 is removed with 10:05 but kept with 9:55.
     */
    public void removeTimestamp(String tag, Date timestamp) {
        if (null == timestamp) {
            timestamp = new Date();
        }

        if (null == timestamps || timestamps.size() <= 0) {
            return;
        }

        int i = 0;
        while (i < timestamps.size()) {
            Map<String, Date> next = timestamps.get(i);
            if (!next.containsKey(tag)) {
                i++;
                continue;
            }

            // i is not advanced after a removal, because remove(i) shifts the next map into slot
            // i.
            if (next.get(tag).getTime() <= timestamp.getTime()) {
                next.remove(tag);
                timestamps.remove(i);
            } else {
                i++;
            }
        }
    }

    private void initUtils() {
        // Registers the crash handler with the application instance. It runs after the SDK
        // initialization above.
        CrashHandler.getInstance().init(getInstance());
    }

    private void initStetho () {
        // Initialize Stetho
        Stetho.initialize(Stetho.newInitializerBuilder(this)
        .enableDumpapp(
            Stetho.defaultDumperPluginsProvider(this))
        .enableWebKitInspector(
            Stetho.defaultInspectorModulesProvider(this))
        .build());
    }

    private void initYouzan() {
        // Sets up the shop SDK with a client id and its basic adapter.
        YouzanSDK.init(this, "YOUR_YOUZAN_CLIENT_ID", new YouzanBasicSDKAdapter());
    }

    private void requestPermissions() {
        // App version and device details are logged only when the phone-state and storage
        // permissions are granted.
        if (hasPermission("android.permission.READ_PHONE_STATE")) {
            if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (hasPermission("android.permission.READ_PHONE_STATE")) {
                    LogUtil.logAppVersion(this);
                    LogUtil.logDeviceInfo();
                }
            }
        }
    }

    private boolean hasPermission(String permission) {
        // Below API 23, permissions are granted at install time, so this returns true. An empty
        // permission name returns false on newer versions.
        return Build.VERSION.SDK_INT < 23 || (!StringUtils2.isNullOrEmpty(permission) && (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED));
    }
}
