/*
 * Loads advertisements for numbered positions from the "/advs" endpoint, keeps those for special
 * positions in a local database with their banner images on external storage, and routes a clicked
 * advertisement to a screen. loadAdvertisements answers a special position from an in-memory list,
 * which AdvertisementLoadTask fills from the database, and then refreshes from the server without
 * a callback. Other positions go straight to the server with the caller's callback. A server reply
 * for a special position goes to saveAdvertisements, which replaces the stored rows for that
 * position and starts one ImageDownloadTask per banner; each task then writes the local file path
 * back into its record. All state is static and shared: the in-memory list, the lazily fetched
 * application and database client, the cache directory path and one reused event-parameter map.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.ValmevexCardActivity;
import cn.valmevex.mydoctor.activity.commodity.CommodityListActivity;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleDetailActivity;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleListActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.activity.web.AdvertisementActivity;
import cn.valmevex.mydoctor.activity.web.DuiBaAdvertiseActivity;
import cn.valmevex.mydoctor.activity.web.NewsActivity;
import cn.valmevex.mydoctor.activity.web.ParentChildEduActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.analytics.ResultCallback;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.DbClient;
import com.chinaway.framework.swordfish.db.query.QueryCondition;
import com.chinaway.framework.swordfish.exception.DbAccessException;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.UrlHelper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisementManager {
    /**
     * Null until an AdvertisementLoadTask finishes with a non-null database result. After that the
     * same list object is cleared and refilled. saveAdvertisements never writes to it, so server
     * data reaches it only through a later database load.
     */
    private static List<YGAdvertisement> advertisements;

    /**
     * Set lazily by initServices.
     */
    private static ValmevexApplication app;

    /**
     * Set lazily by initServices from SwordfishHelper.getClient with argument 1, the same argument
     * fetchAdvertisements reads through.
     */
    private static DbClient dbClient;

    /**
     * Relative until createCacheDir prefixes the external storage root. From then on it holds the
     * absolute path that ImageDownloadTask receives.
     */
    private static String cacheDir = "/shili/.tmp/advertisement";

    /**
     * Request parameter names sent with the "/advs" call.
     */
    private static String businessIdKey = "businessId";
    private static String positionKey = "position";

    /**
     * Maps a position to the isCache flag passed to saveAdvertisements. Being a key is what sends
     * a position through the local cache. Only position 7 is registered, with true, so its stored
     * rows are replaced on each save.
     */
    private static Map<Integer, Boolean> specialPositions = new HashMap<>();
    /**
     * Shared by every analytics call in handleAdvertisementClick. It is cleared before each fill,
     * so its contents only hold for the event about to be sent.
     */
    private static HashMap<String, String> eventParams = new HashMap<>();

    static {
        // positions served from the local cache
        specialPositions.put(7, true);
    }

    /**
     * Safe to call repeatedly: each field is fetched once and then kept. Every database method
     * here calls it before touching dbClient.
     */
    private static void initServices() {
        if (null == app) {
            app = ValmevexApplication.getInstance();
        }

        if (null == dbClient) {
            dbClient = SwordfishHelper.getClient((short) 1);
        }
    }

    /**
     * Example: position 7 with a loaded list holding two ads for 7 calls onDataLoaded with those
     * two, then fetches from the server. Position 3 is not special, so the listener waits for the
     * server reply. The first call for 7, before the list is loaded, gets null from
     * getCachedAdvertisements and reports onNoData.
     */
    public static void loadAdvertisements(int position, String businessId, LoadCallback listener) {
        if (specialPositions.containsKey(position)) {
            List<YGAdvertisement> ads = getCachedAdvertisements(position);
            if (null != listener) {
                if (null != ads && ads.size() > 0) {
                    listener.onDataLoaded(ads);
                } else {
                    listener.onNoData();
                }
            }

            // Passing a null listener keeps the caller from being notified a second time. The
            // fresh data only lands in the database and the banner cache.
            fetchFromServer(position, businessId, null);
        } else {
            fetchFromServer(position, businessId, listener);
        }
    }

    /**
     * businessId is sent only when it is non-empty. Any of the handler outcomes other than a
     * non-empty list end in onNoData for a non-null listener.
     */
    public static void fetchFromServer(final int position, String businessId, final LoadCallback listener) {
        RequestParams params = new RequestParams();
        params.put(AdvertisementManager.positionKey, position);
        if (!StringUtils2.isNullOrEmpty(businessId))
            params.put(AdvertisementManager.businessIdKey, businessId);

        new ApiRequest("/advs", params, new HttpResponseHandler<List<YGAdvertisement>>() {
            @Override
            public void handleData(List<YGAdvertisement> data) {
                if (null != data && data.size() > 0) {
                    if (specialPositions.containsKey(position)) {
                        // Saving happens before the listener is told. The unboxed map value is
                        // safe here because containsKey was checked just above.
                        saveAdvertisements(data, position, specialPositions.get(position));
                    }

                    if (null != listener) {
                        listener.onDataLoaded(data);
                    }
                } else if (null != listener) {
                    listener.onNoData();
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                // The base handler runs first, so its own error handling still takes place before
                // the caller is told there is no data.
                super.onErrorResponse(error);
                if (null != listener) {
                    listener.onNoData();
                }
            }

            @Override
            public void showNoDataToast() {
                super.showNoDataToast();
                if (null != listener) {
                    listener.onNoData();
                }
            }
        });
    }

    /**
     * A null or empty list does nothing. With isCache the position's old rows are deleted first,
     * then all new rows are saved. Banner downloads start only if the cache directory exists or
     * can be made. Exceptions are printed and swallowed, so an exception thrown by saveAll after
     * the delete leaves no stored rows for that position.
     */
    public static void saveAdvertisements(List<YGAdvertisement> advertisements, int position, boolean isCache) {
        initServices();

        try {
            if (null != advertisements && advertisements.size() > 0) {
                if (isCache) {
                    deleteAdvertisementsAtPosition(advertisements.get(0), position);
                }
                dbClient.saveAll(advertisements);

                if (createCacheDir()) {
                    downloadBanners(advertisements);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The advertisement is used only for its class. Every stored row of that class whose position
     * column equals the number is removed. A null advertisement throws inside the try and is only
     * printed.
     */
    public static void deleteAdvertisementsAtPosition(YGAdvertisement advertisement, int position) {
        initServices();

        try {
            QueryCondition filter = buildPositionFilter(position);
            dbClient.delete(advertisement.getClass(), filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With no list loaded yet, this starts a load task without a listener and returns null, so
     * this call sees no data. Repeated calls before the task finishes each start another task.
     * Otherwise it filters by position: a list of ads at positions 7, 3 and 7 gives two ads for
     * position 7, and an empty list for position 5.
     */
    private static List<YGAdvertisement> getCachedAdvertisements(int position) {
        List<YGAdvertisement> dataSource = new ArrayList<>();
        if (null == advertisements) {
            new AdvertisementLoadTask().execute();
            dataSource = null;
        } else {
            YGAdvertisement ad;
            for (int i = 0; i < advertisements.size(); i++) {
                ad = advertisements.get(i);
                if (null != ad && ad.position == position) {
                    dataSource.add(ad);
                }
            }
        }

        return dataSource;
    }

    /**
     * Returns the shared list itself, or null before the first successful load.
     */
    public static List<YGAdvertisement> getAdvertisements() {
        return advertisements;
    }

    private static QueryCondition buildPositionFilter(int position) {
        QueryCondition filter = QueryCondition.create();
        // The position is compared as a string against the "position" column.
        filter.and("position", "=", String.valueOf(position));

        return filter;
    }

    /**
     * Reads every stored advertisement for every position; filtering by position happens later in
     * getCachedAdvertisements.
     */
    private static List<YGAdvertisement> fetchAdvertisements() throws DbAccessException {
        initServices();

        return SwordfishHelper.getClient((short) 1).findAll(YGAdvertisement.class);
    }

    /**
     * If the list is already loaded, onComplete runs at once on the caller's thread, so listener
     * must be non-null on that path. Otherwise the load task reports onComplete or onCancel once
     * it ends.
     */
    public static void requestAdvertisements(final ResultCallback listener, int position) {
        if (null != advertisements) {
            listener.onComplete();
        } else {
            new AdvertisementLoadTask(listener).execute();
        }
    }

    /**
     * Reads the database on a background thread and installs the result on the main thread, where
     * AsyncTask runs onPostExecute. The listener is optional.
     */
    private static class AdvertisementLoadTask extends AsyncTask<Void, Void, List<YGAdvertisement>> {
        private ResultCallback listener;

        AdvertisementLoadTask(ResultCallback listener) {
            this.listener = listener;
        }

        /**
         * Used by getCachedAdvertisements, which only needs the list filled and wants no callback.
         */
        AdvertisementLoadTask() {
        }

        @Override
        protected List<YGAdvertisement> doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(List<YGAdvertisement> result) {
            applyAdvertisements(result);
        }

        /**
         * A DbAccessException is printed and turned into null, which applyAdvertisements treats as
         * a failed load.
         */
        protected List<YGAdvertisement> loadInBackground(Void... params) {
            List<YGAdvertisement> data = null;
            try {
                data = fetchAdvertisements();
            } catch (DbAccessException e) {
                e.printStackTrace();
            }

            return data;
        }

        /**
         * A null result leaves the list untouched and reports onCancel. Any other result, even an
         * empty one, counts as loaded. After that, getCachedAdvertisements no longer starts loads
         * and returns filtered, possibly empty, lists.
         */
        protected void applyAdvertisements(List<YGAdvertisement> data) {
            if (null == data) {
                if (null != listener) {
                    listener.onCancel();
                }
                return;
            }

            if (null == advertisements) {
                advertisements = new ArrayList<YGAdvertisement>();
            }

            // The list is refilled in place, so a reference obtained earlier from
            // getAdvertisements sees the new contents.
            advertisements.clear();
            advertisements.addAll(data);

            if (null != listener) {
                listener.onComplete();
            }

            super.onPostExecute(data);
        }
    }

    /**
     * Starts one download per element; null elements and those without a banner are skipped in
     * downloadBanner.
     */
    public static void downloadBanners(List<YGAdvertisement> advertisements) {
        if (null != advertisements && advertisements.size() > 0) {
            for (int i = 0; i < advertisements.size(); i++) {
                downloadBanner(advertisements.get(i));
            }
        }
    }

    private static void downloadBanner(YGAdvertisement advertisement) {
        if (null != advertisement && !StringUtils2.isNullOrEmpty(advertisement.banner)) {
            // The thread pool executor lets several banners download in parallel rather than one
            // after another on the default serial executor. cacheDir is read now, after
            // createCacheDir has made it absolute.
            new ImageDownloadTask(advertisement, cacheDir).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Uses saveOrUpdate so a record that already exists, such as one whose banner path was just
     * set, is updated in place. Failures are printed only.
     */
    public static void saveAdvertisement(YGAdvertisement advertisement) {
        initServices();
        try {
            dbClient.saveOrUpdate(advertisement);
        } catch (DbAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建图片缓存目录
     */
    public static boolean createCacheDir() {
        boolean isSuccess = false;
        // 如果有SD Card
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 取出目录路径
            String root = Environment.getExternalStorageDirectory().toString();
            // The prefix is added once. After the first mounted call cacheDir starts with the
            // root, so later calls leave it unchanged.
            if (!cacheDir.startsWith(root)) {
                cacheDir = root + cacheDir;
            }
            // 创建目录
            File fd = new File(cacheDir);
            // Returns true when the directory exists or this call creates it. Unmounted storage
            // gives false, and saveAdvertisements then starts no downloads.
            isSuccess = fd.exists() || fd.mkdirs();
        }

        return isSuccess;
    }

    /**
     * Every click is logged first. An enabled advertisement with a url opens a web page; otherwise
     * the model picks the screen. Starting a screen reports onHandled, and an unknown or missing
     * model reports onUnhandled. A feature switched off shows the switch-closed toast and reports neither.
     */
    public static void handleAdvertisementClick(final Context context, final YGAdvertisement ygAdvertisement, final boolean fromWeiBao, final AdClickCallback callback) {
        // Example: title "Spring" and id "12" give "Spring_Spring_12" for the count key.
        // eventParams is cleared first because other branches reuse it.
        eventParams.clear();
        eventParams.put("AdvertisementID", ygAdvertisement.id);
        eventParams.put("title", ygAdvertisement.title);
        eventParams.put("Banner_Home_Count", ygAdvertisement.title + "_" + ygAdvertisement.title + "_" + ygAdvertisement.id);
        // Each click adds a value of 1 to the event.
        MobclickAgent.onEventValue(context, "Banner_Home_Count", eventParams, 1);

        // An enabled advertisement with a url always takes the web path, whatever its model. A
        // disabled one falls through to the model checks even if it has a url.
        if (ygAdvertisement.enabled && !StringUtils2.isNullOrEmpty(ygAdvertisement.url)) {
            if (!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.banner_ads))) {
                SwitchConfigUtils.showSwitchClosedToast(context);
            } else {
                Intent adIntent = new Intent();

                // Only the "duiba" model opens DuiBaAdvertiseActivity. Any other or empty model
                // opens AdvertisementActivity with the same url and title extras.
                if (!StringUtils2.isNullOrEmpty(ygAdvertisement.model)) {
                    if (ygAdvertisement.model.equals("duiba")) {
                        adIntent.setClass(context, DuiBaAdvertiseActivity.class);
                        adIntent.putExtra("url", ygAdvertisement.url);
                        adIntent.putExtra("title", ygAdvertisement.title);
                    } else {
                        adIntent.setClass(context, AdvertisementActivity.class);
                        adIntent.putExtra("url", ygAdvertisement.url);
                        adIntent.putExtra("title", ygAdvertisement.title);
                    }
                } else {
                    adIntent.setClass(context, AdvertisementActivity.class);
                    adIntent.putExtra("url", ygAdvertisement.url);
                    adIntent.putExtra("title", ygAdvertisement.title);
                }

                // The share extras are added only when share is true, so the web screen sees them
                // only in that case.
                if (ygAdvertisement.share) {
                    adIntent.putExtra("share", ygAdvertisement.share);
                    adIntent.putExtra("share_pic", ygAdvertisement.sharePic);
                    adIntent.putExtra("shareContent", ygAdvertisement.shareContent);
                    adIntent.putExtra("shareTitle", ygAdvertisement.shareTitle);
                }

                context.startActivity(adIntent);

                // These analytics events are sent only after a screen has actually started.
                eventParams.clear();
                eventParams.put("Banner_Click", "Banner_Click");
                MobclickAgent.onEvent(context, "Home", eventParams);
                StatService.onEvent(context, "Home", "点击广告条");
                StatService.onEvent(context, "Banner_Home_Count", ygAdvertisement.title + ygAdvertisement.id);

                if (null != callback) {
                    callback.onHandled();
                }
            }
        } else if (!StringUtils2.isNullOrEmpty(ygAdvertisement.model)) {
            // Read once here; only the "card" branch uses it.
            YGUser user = ValmevexApplication.getInstance().getCurrentUser();
            // The doctor and hospital branches also need a modelId. Without one, control falls
            // through the remaining checks to onUnhandled, so model "doctor" with an empty modelId
            // reports unhandled.
            if (ygAdvertisement.model.equals("doctor") && !StringUtils2.isNullOrEmpty(ygAdvertisement.modelId)) {
                if (!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.banner_doctors))) {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                } else {
                    Intent doctorHomeIntent = new Intent(context, DoctorDetailActivity.class);
                    doctorHomeIntent.putExtra("id", ygAdvertisement.modelId);
                    context.startActivity(doctorHomeIntent);

                    if (null != callback) {
                        callback.onHandled();
                    }
                }
            } else if (ygAdvertisement.model.equals("hospital") && !StringUtils2.isNullOrEmpty(ygAdvertisement.modelId)) {
                if (!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.banner_hospitals))) {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                } else {
                    Intent hospitalHome = new Intent(context, HospitalDetailActivity.class);
                    hospitalHome.putExtra("id", ygAdvertisement.modelId);
                    context.startActivity(hospitalHome);

                    if (null != callback) {
                        callback.onHandled();
                    }
                }
            } else if (ygAdvertisement.model.equals("wkt")) {
                if (!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.banner_we_class))) {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                } else {
                    Intent intent = new Intent(context, WeClassActivity.class);
                    context.startActivity(intent);

                    if (null != callback) {
                        callback.onHandled();
                    }
                }
            } else if (ygAdvertisement.model.equals("card")) {
                // Both outcomes count as handled: a signed-in user goes to
                // MemberCardHelper.openCard, and anyone else is sent to login first.
                if (!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.banner_valmevex_card))) {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                } else {
                    eventParams.clear();
                    eventParams.put("Home", "广告_申领示例会员卡");
                    MobclickAgent.onEvent(context, "Home", eventParams);
                    StatService.onEvent(context, "Home", "广告_申领示例会员卡");
                    if (null != user) {
                        MemberCardHelper.openCard(true, context, false);
                        if (null != callback) {
                            callback.onHandled();
                        }
                    } else {
                        Intent intentLogin = new Intent(context, LoginActivity.class);
                        // The class name of ValmevexCardActivity is passed under key_target_key along
                        // with the login request.
                        intentLogin.putExtra("key_target_key", ValmevexCardActivity.class.getName());
                        context.startActivity(intentLogin);

                        if (null != callback) {
                            callback.onHandled();
                        }
                    }
                }
            } else if (ygAdvertisement.model.equals("news")) {
                if (!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.banner_news))) {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                } else {
                    Intent newsIntent = new Intent(context, NewsActivity.class);
                    newsIntent.putExtra("id", ygAdvertisement.modelId);
                    context.startActivity(newsIntent);

                    if (null != callback) {
                        callback.onHandled();
                    }
                }
            } else if (ygAdvertisement.model.equals("commodity")) {
                if (!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.banner_commodity))) {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                } else {
                    Intent intentAllcommodity = new Intent(context, CommodityListActivity.class);
                    context.startActivity(intentAllcommodity);

                    if (null != callback) {
                        callback.onHandled();
                    }
                }
            } else if (ygAdvertisement.model.equals("duiba")) {
                Intent intentTurntable = new Intent(context, DuiBaAdvertiseActivity.class);
                context.startActivity(intentTurntable);

                if (null != callback) {
                    callback.onHandled();
                }
            } else if (ygAdvertisement.model.equals("ins")) {
                if (!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.my_insurance_sale))) {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                } else {
                    Intent intent = new Intent(context, InsuranceSaleDetailActivity.class);
                    intent.putExtra("id", ygAdvertisement.modelId);
                    context.startActivity(intent);

                    if (null != callback) {
                        callback.onHandled();
                    }
                }
            } else if (ygAdvertisement.model.equals("ins")) {
                if (!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.my_insurance_sale))) {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                } else {
                    Intent xuanshangIntent = new Intent(context, InsuranceSaleListActivity.class);
                    context.startActivity(xuanshangIntent);

                    if (null != callback) {
                        callback.onHandled();
                    }
                }
            } else if (ygAdvertisement.model.equals("ins")) {
                Intent intent = new Intent(context, ParentChildEduActivity.class);
                intent.putExtra("url", ygAdvertisement.url);
                context.startActivity(intent);
                if (null != callback) {
                    callback.onHandled();
                }
            } else if (null != callback) {
                callback.onUnhandled();
            }
        } else if (null != callback) {
            callback.onUnhandled();
        }
    }

    /**
     * Holds the advertisement weakly until doInBackground copies it into a strong field, which
     * then lasts until onPostExecute. A first GET checks the status and sizes the file to
     * Content-Length, and downloadToFile streams the body over a second GET. onPostExecute writes
     * localPath into the record and saves it whenever the advertisement was still reachable,
     * whether or not the file was written.
     */
    public static class ImageDownloadTask extends AsyncTask<java.lang.String, java.lang.Integer, java.lang.Integer> {
        private String localPath;
        private String imageUrl;
        private WeakReference<YGAdvertisement> advertisementRef;
        private YGAdvertisement advertisement;

        public ImageDownloadTask(YGAdvertisement advertisement, String path) {
            this.advertisementRef = new WeakReference<>(advertisement);
            this.localPath = path;
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (null != advertisementRef) {
                advertisement = advertisementRef.get();
            }

            // If the advertisement has been collected, localPath is still the directory, and
            // deleteFile leaves it alone because it removes only regular files. onPostExecute then
            // has nothing to save.
            if (null == advertisement) {
                deleteFile(localPath);
                return null;
            }

            // Example: banner "img/a.jpg" becomes the file "img_a_jpg.jpg" in the cache directory.
            localPath = localPath + File.separator + buildFileName(advertisement.banner);
            // The download uses UrlHelper.completeUrl of the banner, while the file name is built
            // from the raw banner string.
            imageUrl = UrlHelper.completeUrl(advertisement.banner);
            // An existing file means no network access, but onPostExecute still records the path
            // and saves the record.
            if (!new File(localPath).exists()) {
                if (StringUtils2.isNullOrEmpty(imageUrl) || StringUtils2.isNullOrEmpty(localPath))
                    return null;

                try {
                    URL url = new URL(imageUrl);
                    // This first connection only checks the status and reads the length; the body
                    // is read in downloadToFile.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(3000);

                    File outFile = new File(localPath);
                    // The file is created before the response status is read.
                    outFile.createNewFile();

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // getContentLength returns -1 when the length is unknown. setLength
                        // rejects that, which sends control to the catch below.
                        int length = conn.getContentLength();

                        RandomAccessFile raf = new RandomAccessFile(localPath, "rw");
                        try {
                            // The file is pre-sized; downloadToFile then writes over it from
                            // offset 0.
                            raf.setLength(length);
                        } finally {
                            raf.close();
                        }
                        downloadToFile();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Reports -1 as progress, then removes any partial file so the exists check
                    // does not treat it as cached.
                    this.publishProgress(-1);

                    deleteFile(localPath);

                    if (null != e) {
                        e.printStackTrace();
                    }
                }
            }

            // Every path returns null, so the result carries no success or failure status.
            return null;
        }

        /**
         * Turns a banner path into one flat file name: runs of ':', '/' and '.' each become '_',
         * and the original extension is appended. A path with no usable extension, such as
         * "banner", gets ".png" and becomes "banner.png".
         */
        protected String buildFileName(String path) {
            String name = "";
            if (!StringUtils2.isNullOrEmpty(path)) {
                // getExtension returns a single space when there is no extension, which trims to
                // "" and leaves ext as just ".", length 1.
                String ext = "." + getExtension(path, '.').trim();
                if (ext.length() == 1)
                    ext = ".png";
                name = path.replaceAll("[:]+", "_").replaceAll("[/]+", "_").replaceAll("[.]+", "_") + ext;
            }

            return name;
        }

        /**
         * Returns the text after the last token. It returns a single space when the token is
         * absent, is the first character or is the last character: "a.jpg" gives "jpg", while
         * ".jpg" and "a." give " ".
         */
        protected String getExtension(String str, char token) {
            int index = str.lastIndexOf(token);
            int length = str.length();
            String extension = " ";
            if (index > 0) {
                if (index + 1 == length)
                    return " ";
                extension = str.substring(index + 1, str.length());
            }

            return extension;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onImageDownloaded(result);
        }

        /**
         * Runs on the main thread. The path is stored even after a failed download. result is
         * always null from doInBackground.
         */
        protected void onImageDownloaded(Integer result) {
            if (null != advertisement) {
                advertisement.picSdPath = localPath;
                saveAdvertisement(advertisement);
            }

            if (null != result) {
                super.onPostExecute(result);
            }
        }

        /**
         * Only an existing regular file is deleted; directories and missing paths are ignored.
         */
        protected void deleteFile(String path) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }

        /**
         * Opens a fresh connection and writes the body from the file's start. If this second reply
         * is not HTTP_OK, the pre-sized file is kept as it is. Any exception reports -1 and
         * deletes the file. The connection is disconnected in every case.
         */
        protected void downloadToFile() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(imageUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(3000);

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    RandomAccessFile raf = null;
                    try {
                        // Copies in 4096-byte chunks until read returns -1. Both streams are
                        // closed quietly even when the copy fails.
                        byte[] buffer = new byte[4096];
                        int n;
                        raf = new RandomAccessFile(localPath, "rw");
                        while ((n = input.read(buffer)) != -1) {
                            raf.write(buffer, 0, n);
                        }
                    } finally {
                        IoUtils.closeQuietly(input);
                        IoUtils.closeQuietly(raf);
                    }
                }
            } catch (Exception e) {
                this.publishProgress(-1);

                deleteFile(localPath);
                if (null != e) {
                    e.printStackTrace();
                }
            } finally {
                if (null != conn) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * onNoData covers an empty cache, an empty or null server list, an error response and the
     * no-data toast path.
     */
    public interface LoadCallback {
        void onDataLoaded(List<YGAdvertisement> data);

        void onNoData();
    }

    /**
     * When a feature switch is off, the switch-closed toast is shown and neither method is called.
     */
    public interface AdClickCallback {
        void onHandled();

        void onUnhandled();
    }


}
