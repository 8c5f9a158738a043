/*
 * Runs the startup sequence behind the splash screen. On first start it loads city-independent
 * static data, resets a stored service flag, then asks for storage permission and location
 * permission in turn. After that it initialises the map SDK and runs a set of checks for location,
 * city, advertisement, shortcut and guide. Each check is tracked by a key in needCheckList,
 * records completion in checkedFlags and then calls tryJump. SplashManager holds the shared state:
 * checks call its markGoTo methods to pick the next page, and once every key is cleared it
 * performs the hand-off.
 */
package cn.valmevex.mydoctor.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.callback.ActionCallback;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.DoubleClickChecker;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.analytics.ResultCallback;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mapapi.SDKInitializer;
import com.chinaway.framework.swordfish.util.NetworkUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    /**
     * Requested first, in checkPermissions; if it is denied, the startup sequence does not
     * continue past the permission dialogs.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Requested second, in initSdk; if it is denied, startup still continues, with the location
     * check left out.
     */
    private static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private ImageView adImageView;
    private TextView skipView;
    private int width;
    private int height;
    /**
     * Ensures the pre-draw listener records the view size once, even though that listener stays
     * registered and fires on every frame.
     */
    private boolean drawn = false;
    /**
     * Guards startOnce so the permission and check sequence runs once per activity instance, even
     * when onStart fires again after the activity was stopped.
     */
    boolean initialized;
    /**
     * Pending check keys, kept in the order they were added; tryJump only removes finished keys
     * from the front of this list.
     */
    public List<String> needCheckList = new ArrayList<>();
    /**
     * Marks which check keys have finished; every put stores true, and a key that is absent counts
     * as unfinished.
     */
    public Map<String, Boolean> checkedFlags = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        // Hides the status bar so the splash image and ad can fill the whole screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart; on later calls the initialized flag makes it do nothing.
        startOnce();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        adImageView = (ImageView) findViewById(R.id.iv_advertisement);
        skipView = (TextView) findViewById(R.id.tv_skip);
        // The skip button jumps to the next page at once, without waiting for the remaining checks
        // or the timer.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashManager.getInstance().jumpToNextPage(context);
                finish();
            }
        });
        waitForLayout();
    }

    private void waitForLayout() {
        // Captures the measured size of the ad view on its first draw; returning true lets that
        // frame draw normally.
        adImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!drawn) {
                    drawn = true;
                    width = adImageView.getMeasuredWidth();
                    height = adImageView.getMeasuredHeight();
                }
                return true;
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Order matters here: static data loading and the flag reset happen before checkPermissions,
     * which may stop at a dialog and resume later from onRequestPermissionsResult.
     */
    protected void startOnce() {
        if (!initialized) {
            initialized = true;
            initAppData();
            resetServiceFlags();
            checkPermissions();
        }
    }

    public void initAppData() {
        // Loads only the data that needs no city; startLoadWithCity is called later, once a city
        // is known.
        StaticDataLoader.getInstance().startLoadWithoutCity(context);
    }


    /**
     * Called with the result of the location permission request; locate decides whether the
     * location key is queued and whether the city is resolved by locating or by fallback.
     */
    private void runInitChecks(boolean locate) {

        resetSplashManager();

        addCheckItems(locate);

        runChecks(locate);

    }


    /**
     * Sets main as the default destination before any check runs, so main is kept unless a check
     * chooses the locate or guide page instead.
     */
    private void resetSplashManager() {
        SplashManager.getInstance().clearPendingJumps();
        SplashManager.getInstance().markGoToMain();
        SplashManager.getInstance().setJumped(false);
        SplashManager.getInstance().startTimer();
    }


    /**
     * Builds the key list in a fixed order: location (only when locate is true), city (only when
     * checkCity adds it), ad, shortcut (only if none was added before), then guide. With locate
     * true, no saved city and a network, the list is [location, city, ad, guide], plus the
     * shortcut key before guide on first use.
     */
    private void addCheckItems(boolean locate) {
        LogUtils.warn("SplashActivity", " init Check With hasLocatePermission ：" + locate);
        if (locate) {
            needCheckList.add("need_check_location");
        }
        checkCity();

        needCheckList.add("need_check_ad");

        checkShortcut();
        needCheckList.add("need_check_guide");
    }


    /**
     * Starts every queued check; most finish asynchronously, so the order in which they complete
     * is not the order of the list.
     */
    private void runChecks(boolean locate) {
        LogUtils.warn("SplashActivity", " startCheck With hasLocatePermission ：" + locate);

        // With location allowed, a pending city key is settled inside the checkLocation callback
        // through selectCity; without it, fallbackCity settles the key at once and sends the user
        // to the locate page.
        if (locate && needCheckList.contains("need_check_location")) {

            checkLocation();
        } else if (!locate && needCheckList.contains("need_check_city")) {

            fallbackCity();
        }
        // Runs whether or not any city check is queued.
        CityManager.getInstance().fetchCities();

        if (needCheckList.contains("need_check_ad")) {

            checkAd();
        }

        if (needCheckList.contains("need_check_short_cut")) {

            showShortcutDialog();

        }

        if (needCheckList.contains("need_check_guide")) {

            checkVersionGuide();
        }
        LogUtils.warn("SplashActivity", " Start Check With NeedCheckList：" + needCheckList);
    }

    private void checkLocation() {
        // Without a network, the location check finishes straight away and the user is sent to the
        // locate page.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            checkedFlags.put("need_check_location", true);
            SplashManager.getInstance().markGoToLocate();
            tryJump();
            return;
        }

        try {
            LocationHelper.locateCity(context, new LocationHelper.CityLocateCallback() {
                @Override
                public void onCityLocated(YGCity city) {
                    // Calls tryJump before selectCity. Because the city key comes after the
                    // location key, tryJump can remove the location key but then stops at the
                    // unfinished city key until selectCity settles it.
                    checkedFlags.put("need_check_location", true);
                    tryJump();
                    if (needCheckList.contains("need_check_city")) {
                        selectCity(city);
                    }
                }
            });
        } catch (Exception e) {
            // If locating throws, the location and city keys are both settled. The locate page is
            // chosen only when no city was saved before; otherwise the earlier destination stays.
            checkedFlags.put("need_check_location", true);
            checkedFlags.put("need_check_city", true);
            if (!CityManager.getInstance().hasSelectedCity(false)) {
                SplashManager.getInstance().markGoToLocate();
            }
            tryJump();
        }
    }


    /**
     * Four cases. A saved city with a network starts city data loading. A saved city without a
     * network goes to main. No saved city with a network queues the city key. Neither goes to the
     * locate page.
     */
    private void checkCity() {
        boolean hasNetwork = NetworkUtil.isNetworkAvailable(context);
        boolean hasSelectCity = CityManager.getInstance().hasSelectedCity(false);
        if (hasSelectCity && hasNetwork) {
            StaticDataLoader.getInstance().startLoadWithCity(context);
        } else if (hasSelectCity) {
            SplashManager.getInstance().markGoToMain();
        } else if (hasNetwork) {
            needCheckList.add("need_check_city");
        } else {
            SplashManager.getInstance().markGoToLocate();
        }
    }

    private void fallbackCity() {
        checkedFlags.put("need_check_city", true);
        SplashManager.getInstance().markGoToLocate();
    }

    /**
     * A located city with a code is kept only if that code matches an open city in a freshly
     * fetched list. Otherwise, or if the fetch is cancelled or returns no list, the user goes to
     * the locate page. Without a usable located city, a previously saved city leads to main, and
     * no saved city leads to the locate page.
     */
    private void selectCity(final YGCity city) {
        if (city != null && !StringUtils2.isEmpty(city.cityCode)) {
            CityManager.getInstance().fetchCitiesWithCallback(new ResultCallback() {

                @Override
                public void onComplete() {
                    checkedFlags.put("need_check_city", true);
                    List<YGCity> list = CityManager.getInstance().getAllCities();
                    boolean hasOpenCity = false;
                    if (list != null) {
                        // Use the located city only if it is one of the open cities
                        for (int i = 0; i < list.size(); i++) {
                            YGCity openCity = list.get(i);
                            if (openCity == null || StringUtils2.isEmpty(openCity.cityCode)) {
                                continue;
                            } else {
                                // On a match the open-city object from the list is stored, not the
                                // located one, and city data loading starts.
                                if (city.cityCode.equals(openCity.cityCode)) {
                                    hasOpenCity = true;
                                    CityManager.getInstance().setLocatedCity(openCity);
                                    CityManager.getInstance().setSelectedCity(openCity);
                                    StaticDataLoader.getInstance().startLoadWithCity(context);
                                    break;
                                }
                            }
                        }
                        if (!hasOpenCity) {
                            SplashManager.getInstance().markGoToLocate();
                        }
                        tryJump();
                    } else {
                        SplashManager.getInstance().markGoToLocate();
                        tryJump();
                    }
                }

                @Override
                public void onCancel() {
                    checkedFlags.put("need_check_city", true);
                    SplashManager.getInstance().markGoToLocate();
                    tryJump();
                }
            });
        } else if (CityManager.getInstance().hasSelectedCity(false)) {
            SplashManager.getInstance().markGoToMain();
            checkedFlags.put("need_check_city", true);
            tryJump();
        } else {
            SplashManager.getInstance().markGoToLocate();
            checkedFlags.put("need_check_city", true);
            tryJump();
        }
    }


    /**
     * Without a network, the ad key is settled at once and no ad is shown.
     */
    private void checkAd() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            checkedFlags.put("need_check_ad", true);
            tryJump();
        } else {
            AdvertisementManager.requestAdvertisements(new ResultCallback() {

                @Override
                public void onComplete() {
                    List<YGAdvertisement> adList = AdvertisementManager.getAdvertisements();
                    YGAdvertisement ad = null;
                    // The loop stops at the first non-null ad whose position is 7. If no ad
                    // matches, ad still holds the last element examined, which may be null.
                    if (adList != null && adList.size() > 0) {
                        for (int i = 0; i < adList.size(); i++) {
                            ad = adList.get(i);
                            if (ad != null) {
                                int position = ad.position;
                                if (position == 7) {
                                    break;
                                }
                            }
                        }
                    }
                    // Called even when ad is null, which hides the skip button and image. The ad
                    // key is settled whether or not an ad appears.
                    showAd(ad);
                    checkedFlags.put("need_check_ad", true);
                    tryJump();
                }

                @Override
                public void onCancel() {
                    checkedFlags.put("need_check_ad", true);
                    tryJump();
                }
            }, 7);
        }
    }


    private void showAd(final YGAdvertisement ad) {
        // With no ad, both views are hidden, so the only way forward is the automatic jump.
        if (ad == null) {
            skipView.setVisibility(View.GONE);
            adImageView.setVisibility(View.GONE);
        } else {
            skipView.setVisibility(View.VISIBLE);
            adImageView.setVisibility(View.VISIBLE);
            // Without a local file path, the image is loaded from the banner address; with one, it
            // is loaded from local storage.
            if (StringUtils2.isEmpty(ad.picSdPath)) {
                ImageLoader.INSTANCE.loadImage(ad.banner, adImageView);
            } else {
                loadAdImage(ad, adImageView);
            }
            if (!DoubleClickChecker.isRapidClick(adImageView)) {
                adImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AdvertisementManager.handleAdvertisementClick(context, ad, true, new AdvertisementManager.AdClickCallback() {

                            @Override
                            public void onHandled() {
                                LogUtils.warn("SplashActivity", " Click Ads Success，Has Go To Ads。");
                                // Setting hasGoAds makes tryJump finish the splash instead of
                                // moving to the next page, because the ad handler has already
                                // opened something.
                                SplashManager.getInstance().setHasGoAds(true);
                                tryJump();
                            }

                            @Override
                            public void onUnhandled() {
                                tryJump();
                            }
                        });
                    }
                });
            }
        }
    }


    private void checkShortcut() {
        // Queues the shortcut prompt only when the stored flag is false or missing.
        Boolean hasShortCut = SpUtils.getConfigBoolean(this, "key_has_short_cut", false);
        if (!hasShortCut) {
            needCheckList.add("need_check_short_cut");
        }
    }


    private void showShortcutDialog() {
        DialogHelper.showOrdinaryDialog(this, "", context.getResources().getString(R.string.short_cut_info), context.getResources().getString(R.string.dialog_add_cut_info_cancel), context.getResources().getString(R.string.dialog_add_cut_info_confirm), false, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int which) {
                // The flag is stored before the choice is checked, so the prompt is never shown
                // again, whether the user confirmed or cancelled.
                markShortcutAdded();
                switch (which) {
                    // Only choice 1, the confirm button, creates the shortcut; any other value
                    // just settles the key.
                    case 1:
                        createShortcut();
                        break;
                }
                checkedFlags.put("need_check_short_cut", true);
                tryJump();
            }
        });
    }


    public void markShortcutAdded() {
        SpUtils.putConfigBoolean(this, "key_has_short_cut", true);
    }


    /**
     * Sends the launcher install-shortcut broadcast, with duplicates turned off. Tapping the
     * shortcut reopens this splash activity.
     */
    public void createShortcut() {
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.yu_guo_logo);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        Intent intents = new Intent(getApplicationContext(), SplashActivity.class);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intents);

        sendBroadcast(addShortcutIntent);
    }


    /**
     * Compares the version stored in preferences with the installed versionName. A missing or
     * different stored version leads to the guide. The same version leads to the guide only while
     * isFirst is still true, and otherwise to main.
     */
    private void checkVersionGuide() {
        boolean isFirst = SpUtils.getConfigBoolean(context, "isFirst", true);
        String versionCode = SpUtils.getKeyVersion(context);
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            if (!StringUtils2.isEmpty(version)) {
                // Passes the current version to SplashManager whenever it is known, so it can be
                // used after the guide is shown.
                SplashManager.getInstance().setGuideVersion(version);
            }
            if (!StringUtils2.isEmpty(versionCode)) {
                if (versionCode.equals(version)) {
                    if (isFirst) {
                        SplashManager.getInstance().markGoToGuide();
                        checkedFlags.put("need_check_guide", true);
                    } else {
                        SplashManager.getInstance().markGoToMain();
                        checkedFlags.put("need_check_guide", true);
                    }
                    tryJump();
                } else {
                    SplashManager.getInstance().markGoToGuide();
                    checkedFlags.put("need_check_guide", true);
                    tryJump();
                }
            } else {
                SplashManager.getInstance().markGoToGuide();
                checkedFlags.put("need_check_guide", true);
                tryJump();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info cannot be read, the guide key is still settled so the jump is
            // not blocked, but no destination is marked for it.
            checkedFlags.put("need_check_guide", true);
            tryJump();
        }

    }


    public void tryJump() {
        LogUtils.warn("SplashActivity", " CheckAllData：" + needCheckList);
        // Drop finished checks from the head of the list; stop at the first unfinished one
        int i = 0;
        // Example: with [location, ad, guide] and only ad finished, nothing is removed. Once
        // location finishes too, both location and ad are removed and the loop stops at guide.
        while (i < needCheckList.size()) {
            String key = needCheckList.get(i);
            if (!checkedFlags.containsKey(key)) {
                break;
            }
            if (!checkedFlags.get(key)) {
                break;
            }
            needCheckList.remove(i);
        }
        // Any check may call this; only the call that empties the list starts the hand-off.
        if (needCheckList.size() == 0) {
            LogUtils.warn("SplashActivity", " Start Jump ");
            if (SplashManager.getInstance().isHasGoAds()) {
                finish();
            } else {
                // The hand-off waits for the timer started in resetSplashManager, so the splash stays up
                // for at least that long even when every check finished early.
                SplashManager.getInstance().jumpWithListener(new SplashManager.JumpListener() {

                    @Override
                    public void onJump() {
                        LogUtils.warn("SplashActivity", " Timer Is Ending，Start Finish Splash Activity！ ");
                        SplashManager.getInstance().jumpToNextPage(context);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the one that reused this
        // activity.
        setIntent(intent);
    }

    private void loadAdImage(YGAdvertisement ad, ImageView imageView) {
        if (ad != null) {
            // If the view was never measured, the size falls back to the screen width and 9/16 of
            // it. For example, a 1080-pixel screen gives a height of 1080 × 9 / 16 = 607 in
            // integer division.
            if (width <= 0) {
                width = ScreenUtil.getScreenWidth();
            }
            if (height <= 0) {
                height = ScreenUtil.getScreenWidth() * 9 / 16;
            }
            ImageLoader.INSTANCE.loadLocal(ad.picSdPath, imageView, 0);
        } else {
            imageView.setBackgroundColor(Color.WHITE);
        }
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    protected void resetServiceFlags() {
        // Sets service_yu_guo_start_key to false in the stored config each time startOnce runs.
        SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", false);
        SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", false);
    }

    /**
     * From Android 6.0 (API 23), a missing storage permission stops here at an explanation dialog.
     * Otherwise push registration runs in the main process only, and the sequence goes on to
     * initSdk.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasAllPermissions(this, storagePermissions)) {
                showPermissionDialog();
                return;
            }
        }

        if (isMainProcess()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }

        initSdk();
    }

    private void showPermissionDialog() {
        DialogHelper.showOrdinaryDialog(this, getString(R.string.splash_permission_request_title), getString(R.string.splash_permission_request_info), "", getString(R.string.permission_request_next), false, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int which) {
                // Only the next button (which == 1) moves on to the system permission request.
                if (which == 1) {
                    requestPermissionsNow();
                }
            }
        });
    }


    /**
     * Checks storage permission again before asking. Any exception during the request or the SDK
     * steps closes the app.
     */
    private void requestPermissionsNow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtil.hasAllPermissions(this, storagePermissions)) {
                    requestPermissions(storagePermissions, 4101);
                    return;
                }
            }

            if (isMainProcess()) {
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }

            initSdk();
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {

            boolean allGranted = PermissionUtil.allGranted(grantResults);

            switch (requestCode) {

                case 4101:
                    // If denied but the system still allows a rationale, the flow goes back to
                    // checkPermissions and shows the explanation dialog again. If the user blocked
                    // further requests, a final dialog is shown whose action exits the app.
                    if (!allGranted) {
                        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(this, permissions);
                        if (PermissionUtil.shouldShowRationale(this, deniedPermissions)) {
                            checkPermissions();
                        } else {
                            showPermissionDialogWithCallback(permissions, getString(R.string.permission_request_write_external_storage_info), false, new ActionCallback() {

                                @Override
                                public void onAction() {
                                    exitApp();
                                }
                            });
                        }
                    } else {
                        if (isMainProcess()) {
                            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                        }
                        initSdk();
                    }
                    break;

                case 4102:
                    // The map SDK is initialised only when location access is granted, but the
                    // checks run either way; allGranted becomes the locate flag.
                    if (allGranted) {
                        SDKInitializer.initialize(ValmevexApplication.instance);
                    }
                    runInitChecks(allGranted);
                    break;

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }

    /**
     * If location permission is missing, it is requested here and the flow resumes in
     * onRequestPermissionsResult under code 4102. Otherwise the map SDK is initialised and every
     * check runs with location allowed.
     */
    private void initSdk() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtil.hasAllPermissions(this, locationPermissions)) {
                    requestPermissions(locationPermissions, 4102);
                    return;
                }
            }

            SDKInitializer.initialize(ValmevexApplication.instance);

            runInitChecks(true);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }

    /**
     * True only when a running process has this process's pid and its name equals the package
     * name, so push registration is skipped in secondary processes.
     */
    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        boolean isMainProcess = false;
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                return isMainProcess;
            }
        }
        return isMainProcess;
    }

    private void exitApp() {
        finish();
        // Ends the whole process after finishing, not only this activity.
        System.exit(0);
    }

    /**
     * Left empty so the back button cannot leave the splash while checks or permission dialogs are
     * still pending.
     */
    @Override
    public void onBackPressed() {

    }

}
