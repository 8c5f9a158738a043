/*
 * Runs a two-phase medical-record sync as a started Android service. It gathers the user's local
 * records, the server list and, when enabled, a record file found through CloudSync, merges them
 * by medicalRecordId into mergedRecords with per-side action markers, then starts child services
 * to download and later upload, and follows their status broadcasts. Control passes from initData
 * through the loaders to checkData, which waits until totalTaskCount loads have reported, runs
 * mergeRecordAt on each entry and starts the downloads. dataReceiver then drives
 * checkValmeVexServiceStatus and checkOneDriveDownloadState, which start the uploads and end in
 * finishSynchronization or stopSync. The callbacks share the record lists, the counters, the
 * operation-state arrays and the persisted "service_yu_guo_start_key" flag, which initData reads
 * to refuse a start while a child is flagged running. Progress and final status go out as
 * broadcasts limited to this package.
 */
package cn.valmevex.mydoctor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.cloud.CloudSync;
import cn.valmevex.mydoctor.cloud.SessionKey;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGMedicalRecord;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.c.a.d.l;
import com.c.a.d.q;
import com.chinaway.framework.swordfish.network.http.s;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据同步服务，用于分发同步请求，并显示同步进度，
 */
public class ServerService extends Service {
    /**
     * Set to this in onCreate. Every receiver registration, startService and broadcast goes
     * through it, so none of them may run before onCreate.
     */
    private Context context;

    private String pendingTag = "";
    private String pendingMessage = "";
    /**
     * Reset by each initData and sent as "synchronous_date_key" in every child intent, so all
     * children of one run carry the same timestamp.
     */
    private Date syncStartDate = new Date();

    //同步的数据
    private int serverType;
    /**
     * operationType and serverType are overwritten by every dataReceiver broadcast.
     * sendSynchronousBroadcast reads them to pick which remaining count to report.
     */
    private int operationType;
    /**
     * Re-read from the application in each initData. When it is null, loadLocalData leaves
     * localRecords empty.
     */
    private YGUser user;
    /**
     * Captured when the service object is constructed. ensureOneDriveClient fetches it again if it
     * is null.
     */
    private ValmevexApplication app = ValmevexApplication.getInstance();
    /**
     * Filled lazily by ensureOneDriveClient from app.getService() and kept across runs. It stays
     * null if that call throws, and checkOneDriveStatus then aborts the run.
     */
    private l oneDriveClient;


    //服务的状态
    private boolean valmeVexEnabled = false;
    /**
     * The enabled flags choose which sides join the merge, download and upload. The running flags
     * mark a child service this instance has started and not yet seen finish or fail.
     */
    private boolean oneDriveEnabled = false;
    /**
     * Seeded from the persisted flag in initData, and set again by every start*Service helper
     * before it calls startService.
     */
    private boolean valmeVexServiceRunning = false;
    private boolean oneDriveServiceRunning = false;
    /**
     * totalTaskCount is the number of source loads (1 or 2) that must report to checkData before
     * merging. finishedTaskCount counts those reports.
     */
    private int totalTaskCount = 0;
    private int finishedTaskCount = 0;


    /**
     * Filled by loadLocalData. It is the reference data for both download children and the list
     * findLocalRecord searches.
     */
    List<YGMedicalRecord> localRecords = new ArrayList<YGMedicalRecord>();
    /**
     * Replaced by the server response, or by an empty list on error. It is the reference data for
     * the ValmeVex upload and the source of the ids in the add-record broadcast.
     */
    private List<YGMedicalRecord> serverRecords = new ArrayList<YGMedicalRecord>();
    /**
     * Set to an empty list whenever the cloud path or file cannot be resolved, so checkData still
     * gets its report and can merge the other sources.
     */
    private List<YGMedicalRecord> oneDriveRecords = new ArrayList<YGMedicalRecord>();
    /**
     * Holds the deduplicated union of the sources. mergeRecordAt replaces each entry in place with
     * the kept copy and its markers, and this list is the "operation_data_key" payload for every
     * child.
     */
    private List<YGMedicalRecord> mergedRecords = new ArrayList<YGMedicalRecord>();
    /**
     * Each child intent is kept so that the same intent can later be passed to stopService.
     */
    private Intent uploadValmeVexIntent;
    private Intent downloadValmeVexIntent;
    private Intent uploadOneDriveIntent;
    private Intent downloadOneDriveIntent;

    //同步完成的状态
    private int valmeVexDownloadCount = 0;
    /**
     * Incremented once for each running (service_type 1) report from a child. updateProgress sums
     * all four.
     */
    private int valmeVexUploadCount = 0;
    private int oneDriveDownloadCount = 0;
    private int oneDriveUploadCount = 0;

    /**
     * checkCount counts calls to checkOneDriveDownloadState, which happen on finished ValmeVex
     * downloads. pendingTaskCount counts the downloads started.
     */
    private int checkCount = 0;
    private int pendingTaskCount = 0;
    /**
     * Index 0 holds the last operation type (1 download, 2 upload) and index 1 the last
     * service_type. dataReceiver writes them, and checkOneDriveDownloadState resets them to {1, 1}
     * before starting uploads.
     */
    private int[] valmeVexOperationState = {0, 0};
    private int[] oneDriveOperationState = {0, 0};

    /**
     * Read from the start intent. When true, the server list is loaded even if that side were
     * disabled, and the request is sent with isPending true. finishSynchronization clears it and
     * starts one more full run.
     */
    private boolean justAddedRecord = false;
    /**
     * Set to true on the first add-record broadcast and never reset in this class, so that
     * broadcast goes out at most once per service instance.
     */
    private boolean addRecordBroadcastSent = false;

    /**
     * The NeedsCheck flags are set in checkData for each side that starts a download.
     * valmeVexDownloadDone is set when a ValmeVex download reports 100. checkOneDriveDownloadState
     * reads these flags.
     */
    private boolean valmeVexNeedsCheck = false;
    private boolean valmeVexDownloadDone = false;
    private boolean oneDriveNeedsCheck = false;
    private boolean oneDriveDone = false;

    /**
     * Set to 1 in onStartCommand whenever an intent is delivered.
     */
    private int startFlag = 0;

    //根目录
    private q rootItem;


    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Both receivers registered here stay registered until onDestroy unregisters them.
     */
    @Override
    public void onCreate() {
        // context must be assigned before registerPackageReceiver, which calls registerReceiver
        // through it.
        context = this;

        super.onCreate();
        LogUtils.error("ServerService", "服务创建");
        IntentFilter dataFilter = new IntentFilter();
        // Priority only affects the delivery order of ordered broadcasts. It has no effect on
        // broadcasts sent with sendBroadcast.
        dataFilter.setPriority(Integer.MAX_VALUE);
        dataFilter.addAction("cn.valmevex.mydoctor.MEDICAL_RECORD_DATA_ACTION");
        registerPackageReceiver(dataReceiver, dataFilter);
        IntentFilter stopFilter = new IntentFilter();
        stopFilter.setPriority(Integer.MAX_VALUE);
        stopFilter.addAction("cn.valmevex.mydoctor.STOP_SYNCHRONOUS_BROADCAST_ACTION");
        registerPackageReceiver(stopReceiver, stopFilter);

    }

    /**
     * From API level TIRAMISU the flagged overload is used so the receiver is not exported and
     * only this app or the system can deliver to it. Older levels use the plain overload.
     */
    private void registerPackageReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent keeps justAddedRecord from the previous start.
        if (intent != null) {
            justAddedRecord = intent.getBooleanExtra("is_just_server_add_medical_record", false);
            startFlag = 1;
        }
        // Every start command calls initData, so starting the service again while it is alive
        // resets the counters and begins a new run in the same instance.
        initData();
        LogUtils.error("ServerService", "服务开启");


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Resets the per-run counters, the merged list and the run date, then starts the source loads.
     * The operation-state arrays, the NeedsCheck and Done flags and the fetched server and cloud
     * lists are not reset here, so they keep their values from an earlier run.
     */
    public void initData() {
        LogUtils.error("ServerService", "初始化数据");


        valmeVexUploadCount = 0;
        valmeVexDownloadCount = 0;
        oneDriveUploadCount = 0;
        oneDriveDownloadCount = 0;
        finishedTaskCount = 0;
        checkCount = 0;
        pendingTaskCount = 0;
        mergedRecords = new ArrayList<YGMedicalRecord>();
        syncStartDate = new Date();

        // The user must be read before loadLocalData, which queries by user.id.
        user = app.getCurrentUser();

        // The persisted flag acts as a guard: a child still flagged running from an earlier run
        // makes this start abort through stopSync.
        valmeVexServiceRunning = SpUtils.getConfigBoolean(context, "service_yu_guo_start_key", false);
        // ValmeVex is always enabled and OneDrive always disabled here, so only the ValmeVex server load
        // runs and totalTaskCount ends up as 1.
        valmeVexEnabled = true;
        oneDriveServiceRunning = false;
        oneDriveEnabled = false;
        loadLocalData();
        updateProgress();

        // Trace for a stale flag: the flag is true, so valmeVexServiceRunning is true and stopSync
        // runs. stopServices sees the running field and writes the flag back to false, so the next
        // start proceeds.
        if (valmeVexServiceRunning || oneDriveServiceRunning) {
            stopSync();
        } else {
            // A just-added-record run loads only the server list, whatever the enabled flags say.
            // Otherwise each enabled side contributes one load.
            boolean isNeedToSynchronous = justAddedRecord;
            boolean isNeedToLoadOneDrive = false;
            if (!justAddedRecord) {
                isNeedToSynchronous = valmeVexEnabled;
                isNeedToLoadOneDrive = oneDriveEnabled;

            }
            // With both loads, totalTaskCount is 2, so the first checkData call returns early and
            // only the second one merges.
            if (isNeedToSynchronous && isNeedToLoadOneDrive) {
                totalTaskCount = 2;
                checkOneDriveStatus();
                loadServerData();
            } else if (isNeedToSynchronous) {
                totalTaskCount = 1;
                loadServerData();
            } else if (isNeedToLoadOneDrive) {
                totalTaskCount = 1;
                checkOneDriveStatus();

            }
        }
    }

    /**
     * An unavailable client aborts the whole run, not just the cloud side.
     */
    public void checkOneDriveStatus() {
        LogUtils.error("ServerService", "检查OneDrive状态");
        ensureOneDriveClient();
        if (oneDriveClient != null) {
            initOneDriveData();
        } else {
            stopSync();
        }

    }

    /**
     * Looks up the root item asynchronously through CloudSync.fetchItem with the client. When it
     * is found, it is stored in rootItem and the folder walk starts. When it is not found, the
     * whole run stops.
     */
    public void initOneDriveData() {
        LogUtils.error("ServerService", "初始化OneDrive数据");
        if (oneDriveClient != null) {
            CloudSync.fetchItem(oneDriveClient.人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(),
                    new CloudSync.FileCallback() {
                @Override
                public void onFound(q item) {
                    rootItem = item;
                    checkRootDirectory();
                }

                @Override
                public void onNotFound() {
                    rootItem = null;
                    stopSync();
                }
            });
        } else {
            stopSync();
        }
    }

    public void checkRootDirectory() {
        LogUtils.error("ServerService", "检查根目录");
        if (rootItem != null) {

            // Builds the path to resolve: the user's folder segments from CloudSync plus the
            // record file as the last element. findPath resolves them one by one from rootItem,
            // starting at index 0.
            final List<SessionKey> items = CloudSync.getUserFolderPath();
            SessionKey sessionKey = CloudSync.getRecordFile();
            if (items != null && sessionKey != null) {
                items.add(sessionKey);
                CloudSync.findPath(rootItem, items, 0, false, new CloudSync.StepCallback() {
                    @Override
                    public void onStepDone(q fileItem, int index, q resultItem) {
                        // Each resolved segment gets its parent and file item and is registered
                        // with the application. Only the last index, the record file, triggers the
                        // download: with two folder segments, indexes 0 and 1 only register, and
                        // index 2 downloads.
                        SessionKey sessionKeyTmp = items.get(index);
                        sessionKeyTmp.parent = resultItem;
                        sessionKeyTmp.file = fileItem;
                        app.addSessionKey(sessionKeyTmp);
                        if (index == items.size() - 1) {


                            loadOneDriveData(sessionKeyTmp);
                        }

                    }

                    @Override
                    public void onItemFailed(int index) {
                        // A failed segment counts as an empty cloud result but still reports to
                        // checkData, so the load count reaches totalTaskCount.
                        oneDriveRecords = new ArrayList<>();
                        checkData();
                    }
                });
            } else {
                // A missing folder path or record-file key is handled like a failed lookup: empty
                // list, then one report to checkData.
                oneDriveRecords = new ArrayList<>();
                checkData();
            }
        } else {
            // Without a root item the same empty-result report is made.
            oneDriveRecords = new ArrayList<>();
            checkData();
        }


    }

    /**
     * Reads the resolved file as UTF-8 text and parses it before reporting to checkData. An empty
     * download aborts the whole run instead of counting as an empty list.
     */
    public void loadOneDriveData(SessionKey sessionKey) {

        LogUtils.error("ServerService", "得到OneDrive数据");
        CloudSync.downloadAsync(sessionKey.file, new CloudSync.StreamCallback() {
            @Override
            public void onStream(InputStream stream) {
                String result = StringUtils2.readStream(stream, "UTF-8");
                oneDriveRecords = parseMedicalRecords(result);
                checkData();
            }

            @Override
            public void onEmpty() {
                stopSync();

            }
        });
    }

    /**
     * Expects a JSON array of objects and maps each one with JsonEntityMapper.jsonToEntityByType.
     * Null or empty input gives an empty list. A JSONException partway through keeps the records
     * parsed before it: for a three-element array whose third element is not an object, two
     * records come back.
     */
    public List<YGMedicalRecord> parseMedicalRecords(String result) {
        LogUtils.error("ServerService", "解析病历数据");
        List<YGMedicalRecord> recordTmp = new ArrayList<>();
        if (!StringUtils2.isNullOrEmpty(result)) {

            try {
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    //解析得到的json对象，放在对象里.
                    YGMedicalRecord recordData = (YGMedicalRecord) JsonEntityMapper.jsonToEntityByType(jsonObject);
                    recordTmp.add(recordData);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return recordTmp;
    }


    /**
     * Starts from a fresh empty list, so without a user the local side contributes nothing. With a
     * user, it queries that user's records with the arguments "date" and true.
     */
    private void loadLocalData() {

        LogUtils.error("ServerService", "加载本地数据");
        localRecords = new ArrayList<YGMedicalRecord>();
        if (user != null) {
            localRecords = MedicalRecordLoader.queryRecords(user.id, "date", true);

        }


    }

    /**
     * Requests "/user/medicalRecord" with isPending set to justAddedRecord. The success handler
     * and the error handler each report to checkData exactly once.
     */
    private void loadServerData() {
        LogUtils.error("ServerService", "加载育果服务器数据");
        RequestParams params = new RequestParams();
        params.put("isPending", Boolean.valueOf(justAddedRecord));
        final NameCount nameCount = new NameCount(null, 100000);
        new ApiRequest("/user/medicalRecord",
                params, nameCount, new HttpResponseHandler<List<YGMedicalRecord>>() {

            @Override
            public void handleData(List<YGMedicalRecord> data) {
                serverRecords = data;

                checkData();
            }

            @Override
            public void onErrorResponse(s error) {
                // On error the server side counts as empty, so the merge still runs with the local
                // records.
                serverRecords = new ArrayList<YGMedicalRecord>();
                super.onErrorResponse(error);
                checkData();

            }

        });

    }


    /**
     * Called once per finished source load. After the last one, it unions local, server (when
     * enabled or just added) and cloud (when enabled) records, removes duplicate ids, assigns
     * markers with mergeRecordAt and starts the download children. When nothing was merged it
     * finishes the run at once.
     */
    public void checkData() {
        LogUtils.error("ServerService", "检查数据开始");
        // With totalTaskCount 2, the first call raises the count to 1 and returns. The second call
        // raises it to 2 and merges.
        finishedTaskCount++;
        if (finishedTaskCount < totalTaskCount) {
            return;
        } else {
            // Local records go in first, so for a repeated id the deduplication keeps the local
            // object and drops later server or cloud copies.
            mergedRecords.addAll(localRecords);
            if (valmeVexEnabled || justAddedRecord) {

                mergedRecords.addAll(serverRecords);
            }
            if (oneDriveEnabled) {
                mergedRecords.addAll(oneDriveRecords);
            }
            if (mergedRecords.size() > 0) {
                removeDuplicateRecords();
            }

            // mergeRecordAt removes and re-inserts at the same index, so the list size and the
            // loop's indexes do not shift.
            for (int i = 0; i < mergedRecords.size(); i++) {
                mergeRecordAt(i);
            }

            LogUtils.error("ServerService", "检查数据结束");

            LogUtils.error("ServerService", "数据集合" + mergedRecords.size());


            if (mergedRecords != null && mergedRecords.size() > 0) {
                boolean isNeedToSynValmeVex = false;
                boolean isNeedToSynOneDrive = false;

                // pendingTaskCount grows by one for each side whose download starts.
                // checkOneDriveDownloadState waits for that many completions.
                if (valmeVexEnabled || justAddedRecord) {
                    pendingTaskCount++;
                    isNeedToSynValmeVex = true;
                    valmeVexNeedsCheck = true;
                }

                if (oneDriveEnabled) {
                    oneDriveNeedsCheck = true;
                    pendingTaskCount++;
                    isNeedToSynOneDrive = true;
                }

                // With both sides, the cloud download is started before the ValmeVex download.
                if (isNeedToSynValmeVex && isNeedToSynOneDrive) {
                    startOneDriveDownloadService();
                    startValmeVexDownloadService();
                } else if (isNeedToSynValmeVex) {
                    startValmeVexDownloadService();
                } else if (isNeedToSynOneDrive) {
                    startOneDriveDownloadService();
                }

            } else {
                // An empty union skips the child services entirely.
                finishSynchronization();
            }
        }
    }

    /**
     * Starts ValmeVexService with operation 1, the merged list as JSON, localRecords as reference
     * and the run date. The running field and the persisted flag are set before startService, so a
     * later initData sees the child as running.
     */
    private void startValmeVexDownloadService() {
        LogUtils.error("ServerService", "开启育果服务器下载服务");
        downloadValmeVexIntent = new Intent(context, ValmeVexService.class);
        downloadValmeVexIntent.putExtra("operation_type_key", 1);
        downloadValmeVexIntent.putExtra("operation_data_key",
                JsonEntityMapper.listToJson(mergedRecords));
        downloadValmeVexIntent.putExtra("reference_data_key",
                JsonEntityMapper.listToJson(localRecords));
        downloadValmeVexIntent.putExtra("synchronous_date_key", syncStartDate.getTime());
        valmeVexServiceRunning = true;
        SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", valmeVexServiceRunning);

        context.startService(downloadValmeVexIntent);

    }

    /**
     * Starts the same service with operation 2. Here the reference data is serverRecords instead
     * of the local list.
     */
    private void startValmeVexUploadService() {
        LogUtils.error("ServerService", "开启育果服务器上载服务");
        uploadValmeVexIntent = new Intent(context, ValmeVexService.class);
        uploadValmeVexIntent.putExtra("operation_type_key", 2);
        uploadValmeVexIntent.putExtra("operation_data_key",
                JsonEntityMapper.listToJson(mergedRecords));
        uploadValmeVexIntent.putExtra("reference_data_key",
                JsonEntityMapper.listToJson(serverRecords));
        uploadValmeVexIntent.putExtra("synchronous_date_key", syncStartDate.getTime());
        valmeVexServiceRunning = true;
        SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", valmeVexServiceRunning);
        context.startService(uploadValmeVexIntent);
    }

    /**
     * The cloud download child gets the same payload shape as the ValmeVex download and sets the
     * same persisted key to true.
     */
    private void startOneDriveDownloadService() {
        LogUtils.error("ServerService", "开启OneDrive服务器下载服务");
        downloadOneDriveIntent = new Intent(context, OneDriveService.class);
        downloadOneDriveIntent.putExtra("operation_type_key", 1);
        downloadOneDriveIntent.putExtra("operation_data_key",
                JsonEntityMapper.listToJson(mergedRecords));
        downloadOneDriveIntent.putExtra("reference_data_key",
                JsonEntityMapper.listToJson(localRecords));
        downloadOneDriveIntent.putExtra("synchronous_date_key", syncStartDate.getTime());
        oneDriveServiceRunning = true;
        SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", true);
        context.startService(downloadOneDriveIntent);
    }

    /**
     * The cloud upload child uses oneDriveRecords as its reference data.
     */
    private void startOneDriveUploadService() {
        LogUtils.error("ServerService", "开启OneDrive服务器上载服务");
        uploadOneDriveIntent = new Intent(context, OneDriveService.class);
        uploadOneDriveIntent.putExtra("operation_type_key", 2);
        uploadOneDriveIntent.putExtra("operation_data_key",
                JsonEntityMapper.listToJson(mergedRecords));
        uploadOneDriveIntent.putExtra("reference_data_key",
                JsonEntityMapper.listToJson(oneDriveRecords));
        uploadOneDriveIntent.putExtra("synchronous_date_key", syncStartDate.getTime());
        oneDriveServiceRunning = true;
        SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", true);
        context.startService(uploadOneDriveIntent);
    }


    /**
     * For each entry i, scans from the end down to i + 1 and removes later entries with the same
     * non-empty id. Scanning backward keeps removals from skipping entries. Example: ids [A, B, A,
     * A] lose indexes 3 and 2 and become [A, B]. Entries with a null or empty id are never
     * removed.
     */
    private void removeDuplicateRecords() {
        LogUtils.error("ServerService", "移除重复数据");
        if (mergedRecords != null && mergedRecords.size() > 0) {
            for (int i = 0; i < mergedRecords.size() - 1; i++) {
                YGMedicalRecord medicalRecord = mergedRecords.get(i);
                String currentRecordId = medicalRecord.medicalRecordId;

                for (int j = mergedRecords.size() - 1; j > i; j--) {
                    YGMedicalRecord medicalRecordTwo = mergedRecords.get(j);
                    String otherRecordId = medicalRecordTwo.medicalRecordId;

                    if (!StringUtils2.isNullOrEmpty(currentRecordId)
                            && !StringUtils2.isNullOrEmpty(otherRecordId)
                            && currentRecordId.equals(otherRecordId)) {
                        mergedRecords.remove(j);
                    }
                }

            }
        } else {
            // checkData only calls this method with a non-empty list, so this branch is not
            // reached from there.
            finishSynchronization();
        }
    }


    /**
     * A linear search that returns the first local record with an equal non-empty id. A null
     * argument never matches, since equals(null) is false.
     */
    private YGMedicalRecord findLocalRecord(String medicalRecordId) {
        YGMedicalRecord local = null;

        if (localRecords != null && localRecords.size() > 0) {
            for (int i = 0; i < localRecords.size(); i++) {
                local = localRecords.get(i);
                String recordId = local.medicalRecordId;

                if (!StringUtils2.isNullOrEmpty(recordId)
                        && recordId.equals(medicalRecordId)) {
                    return local;
                }
            }
        }
        return null;
    }

    /**
     * The same first-match search as findLocalRecord, applied to serverRecords.
     */
    private YGMedicalRecord findServerRecord(String medicalRecordId) {
        YGMedicalRecord record = null;
        if (serverRecords != null && serverRecords.size() > 0) {
            for (int i = 0; i < serverRecords.size(); i++) {
                record = serverRecords.get(i);
                String recordId = record.medicalRecordId;

                if (!StringUtils2.isNullOrEmpty(recordId)
                        && recordId.equals(medicalRecordId)) {
                    return record;
                }
            }
        }

        return null;
    }

    /**
     * The same first-match search, applied to oneDriveRecords.
     */
    private YGMedicalRecord findOneDriveRecord(String medicalRecordId) {
        YGMedicalRecord record = null;
        if (oneDriveRecords != null && oneDriveRecords.size() > 0) {
            for (int i = 0; i < oneDriveRecords.size(); i++) {
                record = oneDriveRecords.get(i);
                String recordId = record.medicalRecordId;

                if (!StringUtils2.isNullOrEmpty(recordId)
                        && recordId.equals(medicalRecordId)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the client only when none is held, so one client serves every run of this instance.
     * An exception leaves it null.
     */
    public void ensureOneDriveClient() {
        if (app == null) {
            app = ValmevexApplication.getInstance();
        }
        if (oneDriveClient == null) {

            try {
                oneDriveClient = app.getService();
            } catch (Exception e) {
                e.printStackTrace();
                oneDriveClient = null;

            }


        }

    }


    // 比较本地、育果服务器和OneDrive中的同一病历，标记各端需要执行的同步操作
    private void mergeRecordAt(int mergedRecordPosition) {
        // The merged entry only supplies the id; the copies compared come from the three source
        // lists. A record with a null or empty id finds no copies here, so the entry is left
        // unchanged.
        YGMedicalRecord mergedRecord = mergedRecords.get(mergedRecordPosition);
        String mergedRecordId = mergedRecord.medicalRecordId;
        YGMedicalRecord localRecord = findLocalRecord(mergedRecordId);
        YGMedicalRecord valmeVexRecord = findServerRecord(mergedRecordId);
        YGMedicalRecord oneDriveRecord = findOneDriveRecord(mergedRecordId);

        // In every branch a copy with a synchronousDate beats one without. When none of the
        // compared copies has a date, the local copy wins, or the ValmeVex copy if there is no local
        // one.
        if (localRecord == null) {
            //本地为空
            if (valmeVexRecord != null || oneDriveRecord != null) {
                // With no local copy and only one remote copy, that copy wins: a server-only
                // record becomes 11/2, and a cloud-only record becomes 1/12.
                if (valmeVexRecord == null && oneDriveRecord != null) {
                    setOneDriveNewer(oneDriveRecord, mergedRecordPosition);
                } else if (valmeVexRecord != null && oneDriveRecord == null) {
                    setValmeVexSynced(valmeVexRecord, mergedRecordPosition);
                } else if (valmeVexRecord.synchronousDate == null
                        && oneDriveRecord.synchronousDate == null) {
                    setValmeVexSynced(valmeVexRecord, mergedRecordPosition);
                } else if (valmeVexRecord.synchronousDate != null
                        && oneDriveRecord.synchronousDate == null) {
                    setValmeVexSynced(valmeVexRecord, mergedRecordPosition);
                } else if (valmeVexRecord.synchronousDate == null
                        && oneDriveRecord.synchronousDate != null) {
                    setOneDriveNewer(oneDriveRecord, mergedRecordPosition);
                } else {
                    resolveSameDateRecords(valmeVexRecord, oneDriveRecord,
                            mergedRecordPosition);
                }
            }

        } else {
            //本地不为空
            if (valmeVexRecord == null && oneDriveRecord == null) {
                //育果和oneDrive都为空
                setValmeVexNewer(localRecord, mergedRecordPosition);
            } else if (valmeVexRecord == null && oneDriveRecord != null) {
                //育果为空oneDrive不为空
                if (localRecord.synchronousDate == null
                        && oneDriveRecord.synchronousDate == null) {
                    // With local and cloud copies but no server copy, two dated copies are
                    // compared by resolveValmeVexFirst.
                    setValmeVexNewer(localRecord, mergedRecordPosition);
                } else if (localRecord.synchronousDate != null
                        && oneDriveRecord.synchronousDate == null) {
                    setValmeVexNewer(localRecord, mergedRecordPosition);
                } else if (localRecord.synchronousDate == null
                        && oneDriveRecord.synchronousDate != null) {
                    setOneDriveNewer(oneDriveRecord, mergedRecordPosition);
                } else {
                    resolveValmeVexFirst(localRecord, oneDriveRecord,
                            mergedRecordPosition);
                }
            } else if (valmeVexRecord != null && oneDriveRecord == null) {
                //本地不为空，育果不为空，oneDrive为空
                if (localRecord.synchronousDate == null
                        && valmeVexRecord.synchronousDate == null) {
                    // With local and server copies but no cloud copy, two dated copies are
                    // compared by resolveOneDriveFirst.
                    setValmeVexNewer(localRecord, mergedRecordPosition);
                } else if (localRecord.synchronousDate != null
                        && valmeVexRecord.synchronousDate == null) {
                    setValmeVexNewer(localRecord, mergedRecordPosition);
                } else if (localRecord.synchronousDate == null
                        && valmeVexRecord.synchronousDate != null) {
                    setValmeVexSynced(valmeVexRecord, mergedRecordPosition);
                } else {
                    resolveOneDriveFirst(localRecord, valmeVexRecord,
                            mergedRecordPosition);
                }

            } else {
                //本地不为空，育果不为空，oneDrive不为空
                if (localRecord.synchronousDate == null
                        && valmeVexRecord.synchronousDate == null
                        && oneDriveRecord.synchronousDate == null) {
                    // With all three copies, each null or non-null combination of dates chooses
                    // its own marker helper.
                    setValmeVexNewer(localRecord, mergedRecordPosition);

                } else if (localRecord.synchronousDate == null
                        && valmeVexRecord.synchronousDate == null
                        && oneDriveRecord.synchronousDate != null) {
                    setOneDriveNewer(oneDriveRecord, mergedRecordPosition);

                } else if (localRecord.synchronousDate == null
                        && valmeVexRecord.synchronousDate != null
                        && oneDriveRecord.synchronousDate == null) {
                    setValmeVexSynced(valmeVexRecord, mergedRecordPosition);

                } else if (localRecord.synchronousDate == null
                        && valmeVexRecord.synchronousDate != null
                        && oneDriveRecord.synchronousDate != null) {
                    resolveSameDateRecords(valmeVexRecord, oneDriveRecord,
                            mergedRecordPosition);

                } else if (localRecord.synchronousDate != null
                        && valmeVexRecord.synchronousDate == null
                        && oneDriveRecord.synchronousDate == null) {
                    setValmeVexNewer(localRecord, mergedRecordPosition);

                } else if (localRecord.synchronousDate != null
                        && valmeVexRecord.synchronousDate == null
                        && oneDriveRecord.synchronousDate != null) {
                    resolveValmeVexFirst(localRecord, oneDriveRecord,
                            mergedRecordPosition);

                } else if (localRecord.synchronousDate != null
                        && valmeVexRecord.synchronousDate != null
                        && oneDriveRecord.synchronousDate == null) {
                    resolveOneDriveFirst(localRecord, valmeVexRecord,
                            mergedRecordPosition);

                } else {
                    //三个都已同步，比较同步时间
                    long currentTimestamp = localRecord.synchronousDate.getTime();
                    long valmeVexTimestamp = valmeVexRecord.synchronousDate.getTime();
                    long oneDriveTimestamp = oneDriveRecord.synchronousDate
                            .getTime();

                    // All three copies have dates here. If the local copy is older than the ValmeVex
                    // copy it drops out, and ValmeVex and OneDrive are resolved as a pair. A side
                    // whose date equals the kept copy's is marked -1: local 500, ValmeVex 500,
                    // OneDrive 300 keeps the local copy as -1/2.
                    if (currentTimestamp == valmeVexTimestamp) {
                        if (valmeVexTimestamp == oneDriveTimestamp) {
                            mergedRecord.serverState.serverValmeVex = -1;
                            mergedRecord.serverState.serverOneDrive = -1;
                        } else if (valmeVexTimestamp > oneDriveTimestamp) {
                            mergedRecords.remove(mergedRecordPosition);
                            localRecord.serverState.serverValmeVex = -1;
                            localRecord.serverState.serverOneDrive = 2;
                            mergedRecords.add(mergedRecordPosition, localRecord);
                        } else {
                            // Example: local 500, ValmeVex 500, OneDrive 700 keeps the cloud copy
                            // as 1/12.
                            setOneDriveNewer(oneDriveRecord, mergedRecordPosition);
                        }
                    } else if (currentTimestamp > valmeVexTimestamp) {
                        // Example with local 800 and ValmeVex 500: OneDrive 800 keeps local as
                        // 1/-1, OneDrive 600 gives setValmeVexNewer 1/2, and OneDrive 900 keeps
                        // the cloud copy as 1/12.
                        if (currentTimestamp == oneDriveTimestamp) {
                            mergedRecords.remove(mergedRecordPosition);
                            localRecord.serverState.serverValmeVex = 1;
                            localRecord.serverState.serverOneDrive = -1;
                            mergedRecords.add(mergedRecordPosition, localRecord);
                        } else if (currentTimestamp > oneDriveTimestamp) {
                            setValmeVexNewer(localRecord, mergedRecordPosition);
                        } else {
                            setOneDriveNewer(oneDriveRecord, mergedRecordPosition);
                        }
                    } else {
                        // Example: local 300, ValmeVex 500, OneDrive 700 ignores the local copy
                        // and keeps the cloud copy as 1/12.
                        resolveSameDateRecords(valmeVexRecord, oneDriveRecord,
                                mergedRecordPosition);
                    }
                }
            }
        }
    }

    /**
     * The markers write fixed (serverValmeVex, serverOneDrive) pairs: setValmeVexNewer writes 1/2,
     * setValmeVexSynced 11/2 and setOneDriveNewer 1/12. Each replaces the entry in place so indexes
     * stay stable.
     */
    public void setValmeVexNewer(YGMedicalRecord mergedRecord, int mergedRecordPosition) {
        // The record passed in is the same object held in its source list, so its new markers also
        // show when localRecords or serverRecords are later serialized as reference data.
        mergedRecords.remove(mergedRecordPosition);
        mergedRecord.serverState.serverValmeVex = 1;
        mergedRecord.serverState.serverOneDrive = 2;
        mergedRecords.add(mergedRecordPosition, mergedRecord);
    }

    public void setValmeVexSynced(YGMedicalRecord mergedRecord, int mergedRecordPosition) {
        mergedRecords.remove(mergedRecordPosition);
        mergedRecord.serverState.serverValmeVex = 11;
        mergedRecord.serverState.serverOneDrive = 2;
        mergedRecords.add(mergedRecordPosition, mergedRecord);

    }

    public void setOneDriveNewer(YGMedicalRecord mergedRecord, int mergedRecordPosition) {
        mergedRecords.remove(mergedRecordPosition);
        mergedRecord.serverState.serverValmeVex = 1;
        mergedRecord.serverState.serverOneDrive = 12;
        mergedRecords.add(mergedRecordPosition, mergedRecord);
    }

    // 以同步时间较新的一条为准
    public void resolveSameDateRecords(YGMedicalRecord valmeVexRecord, YGMedicalRecord oneDriveRecord,
                                       int mergedRecordPosition) {
        // oneDriveNewer is true when the OneDrive copy is later. Equal dates
        // keep the ValmeVex copy, marked 11/-1. Otherwise the later copy wins: ValmeVex 1000 and
        // OneDrive 2000 keeps the OneDrive copy as 1/12, while ValmeVex 2000 and OneDrive 1000 keeps
        // the ValmeVex copy as 11/2. Both dates must be non-null, and every caller checks this first.
        YGMedicalRecord keptRecord = null;
        long valmeVexTimestamp = valmeVexRecord.synchronousDate.getTime();
        long oneDriveTimestamp = oneDriveRecord.synchronousDate.getTime();
        boolean oneDriveNewer = oneDriveTimestamp > valmeVexTimestamp;

        if (oneDriveTimestamp == valmeVexTimestamp) {
            mergedRecords.remove(mergedRecordPosition);
            valmeVexRecord.serverState.serverValmeVex = 11;
            valmeVexRecord.serverState.serverOneDrive = -1;
            mergedRecords.add(mergedRecordPosition, valmeVexRecord);
        } else {
            mergedRecords.remove(mergedRecordPosition);
            keptRecord = oneDriveNewer ? oneDriveRecord : valmeVexRecord;
            keptRecord.serverState.serverValmeVex = oneDriveNewer ? 1 : 11;
            keptRecord.serverState.serverOneDrive = oneDriveNewer ? 12 : 2;
            mergedRecords.add(mergedRecordPosition, keptRecord);
        }
    }


    /**
     * localRecord is the local copy and oneDriveRecord the OneDrive copy, both
     * with non-null dates. The ValmeVex side is always marked 1. Equal dates keep the local copy with
     * OneDrive marked -1. Otherwise the later copy is kept, with OneDrive marked 12 if the
     * OneDrive copy is later and 2 if the local copy is.
     */
    public void resolveValmeVexFirst(YGMedicalRecord localRecord, YGMedicalRecord oneDriveRecord,
                                  int mergedRecordPosition) {
        YGMedicalRecord keptRecord = null;
        long localTimestamp = localRecord.synchronousDate.getTime();
        long oneDriveTimestamp = oneDriveRecord.synchronousDate.getTime();
        boolean oneDriveNewer = oneDriveTimestamp > localTimestamp;
        // Example: local 400 and OneDrive 400 keep local as 1/-1. Local 400 and OneDrive 600 keep
        // the cloud copy as 1/12. Local 600 and OneDrive 400 keep local as 1/2.
        if (oneDriveTimestamp == localTimestamp) {
            mergedRecords.remove(mergedRecordPosition);
            localRecord.serverState.serverValmeVex = 1;
            localRecord.serverState.serverOneDrive = -1;

            mergedRecords.add(mergedRecordPosition, localRecord);
        } else {
            mergedRecords.remove(mergedRecordPosition);
            keptRecord = oneDriveNewer ? oneDriveRecord : localRecord;

            keptRecord.serverState.serverValmeVex = 1;
            keptRecord.serverState.serverOneDrive = oneDriveNewer ? 12 : 2;

            mergedRecords.add(mergedRecordPosition, keptRecord);
        }
    }

    /**
     * localRecord is the local copy and valmeVexRecord the ValmeVex server copy, both
     * with non-null dates. The OneDrive side is always marked 2. Equal dates keep the local copy
     * with ValmeVex marked -1. Otherwise the later copy is kept, with ValmeVex marked 11 if the server
     * copy is later and 1 if the local copy is.
     */
    public void resolveOneDriveFirst(YGMedicalRecord localRecord, YGMedicalRecord valmeVexRecord,
                                     int mergedRecordPosition) {
        YGMedicalRecord keptRecord = null;
        long localTimestamp = localRecord.synchronousDate.getTime();
        long valmeVexTimestamp = valmeVexRecord.synchronousDate.getTime();
        boolean valmeVexNewer = valmeVexTimestamp > localTimestamp;
        // Example: local 400 and ValmeVex 400 keep local as -1/2. Local 400 and ValmeVex 600 keep
        // the server copy as 11/2. Local 600 and ValmeVex 400 keep local as 1/2.
        if (valmeVexTimestamp == localTimestamp) {

            mergedRecords.remove(mergedRecordPosition);

            localRecord.serverState.serverValmeVex = -1;
            localRecord.serverState.serverOneDrive = 2;
            mergedRecords.add(mergedRecordPosition, localRecord);

        } else {
            mergedRecords.remove(mergedRecordPosition);

            keptRecord = valmeVexNewer ? valmeVexRecord : localRecord;

            keptRecord.serverState.serverValmeVex = valmeVexNewer ? 11 : 1;
            keptRecord.serverState.serverOneDrive = 2;
            mergedRecords.add(mergedRecordPosition, keptRecord);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is nulled after unregistering, because unregistering the same receiver
        // twice throws IllegalArgumentException.
        if (dataReceiver != null) {
            context.unregisterReceiver(dataReceiver);
            dataReceiver = null;
        }
        if (stopReceiver != null) {
            context.unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    /**
     * Clears the persisted running flag and stops this service. It does not call stopServices or
     * send a status broadcast.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.error("ServerService", "收到停止动作，正在停止中。。。");
            SpUtils.putConfigBoolean(ServerService.this.context,
                    "service_yu_guo_start_key", false);
            SpUtils.putConfigBoolean(ServerService.this.context,
                    "service_yu_guo_start_key", false);
            stopSelf();
        }
    };

    /**
     * Receives status reports from the child services. server_type is 1 for ValmeVex and 2 for
     * OneDrive. operation_type_key is 1 for download and 2 for upload. service_type is 1 running,
     * -1 failed, 100 finished, and a missing service_type counts as running.
     */
    public BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as -1 for the server and operation types and fall through to the
            // default branches. Both fields are overwritten with every broadcast.
            serverType = intent.getIntExtra("server_type", -1);
            operationType = intent.getIntExtra(
                    "operation_type_key", -1);
            int syncOperationType = intent.getIntExtra("service_type", 1);

            LogUtils.error("ServerService",
                    "开始检查---开始收到广播-->服务器种类-->" + serverType + "---操作种类->"
                            + operationType
                            + "--服务运行种类-->" + syncOperationType);
            switch (serverType) {
                case 1:
                    // Only running reports (status 1) count as one processed item. Failure and
                    // finish reports update the state array only.
                    if (syncOperationType == 1) {
                        switch (operationType) {
                            case 1:
                                valmeVexDownloadCount++;
                                break;
                            case 2:
                                valmeVexUploadCount++;
                                break;
                            default:
                                break;
                        }
                    }
                    // The latest status is stored whatever its value, so
                    // checkValmeVexServiceStatus always acts on the most recent ValmeVex report.
                    valmeVexOperationState[0] = operationType;
                    valmeVexOperationState[1] = syncOperationType;

                    break;
                case 2:
                    if (syncOperationType == 1) {
                        switch (operationType) {
                            case 1:
                                oneDriveDownloadCount++;
                                break;
                            case 2:
                                oneDriveUploadCount++;
                                break;
                            default:
                                break;
                        }
                    }
                    oneDriveOperationState[0] = operationType;
                    oneDriveOperationState[1] = syncOperationType;
                    break;
                default:
                    break;
            }
            // Only the ValmeVex status is evaluated, and checkValmeVexService does nothing unless a
            // ValmeVex child is flagged running.
            checkValmeVexService();

        }

    };

    /**
     * Cloud reports also arrive here, and they re-evaluate the last stored ValmeVex status rather
     * than their own.
     */
    private void checkValmeVexService() {
        LogUtils.error("ServerService",
                "开始检查---育果服务器状态--serverValmeVexService-->"
                        + valmeVexServiceRunning + "--serverOneDriveService-->" + oneDriveServiceRunning);
        if (valmeVexServiceRunning) {
            checkValmeVexServiceStatus();
        }

    }


    /**
     * Acts on the latest ValmeVex status: 1 reports progress; -1 stops the failed child, clears
     * its flag and aborts or continues; 100 records the finish time and moves on according to the
     * operation type.
     */
    public void checkValmeVexServiceStatus() {
        LogUtils.error("ServerService",
                "开始检查---检查育果服务状态-->服务状态-->"
                        + valmeVexOperationState[1]);
        int serviceOneDriveType = oneDriveOperationState[1];
        if (valmeVexOperationState[1] == 1) {
            LogUtils.error("ServerService",
                    "育果服务器同步中，serviceOneDriveType-->" + serviceOneDriveType);
            //育果同步中
            updateProgress();
        } else if (valmeVexOperationState[1] == -1) {
            // The failed child is stopped with the intent it was started with, chosen by the
            // stored operation type.
            switch (valmeVexOperationState[0]) {
                case 1:
                    if (downloadValmeVexIntent != null) {
                        stopService(downloadValmeVexIntent);
                    }
                    break;
                case 2:
                    if (uploadValmeVexIntent != null) {
                        stopService(uploadValmeVexIntent);
                    }
                    break;
                default:
                    break;
            }
            valmeVexServiceRunning = false;
            SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", valmeVexServiceRunning);
            // A ValmeVex failure ends the whole sync only when OneDrive is off or has itself finished
            // or failed.
            if (oneDriveEnabled
                    && serviceOneDriveType != 100
                    && serviceOneDriveType != -1) {
                updateProgress();

            } else {
                stopSync();
            }
            LogUtils.error("ServerService",
                    "育果服务器异常中。。。，serviceOneDriveType-->" + serviceOneDriveType);

        } else if (valmeVexOperationState[1] == 100) {
            // The flag is cleared before any follow-up step. This lets checkOneDriveDownloadState
            // see no ValmeVex child running, and the persisted value no longer blocks a later run.
            valmeVexServiceRunning = false;
            SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", valmeVexServiceRunning);
            // The completion time is formatted with the pattern from the string resources and
            // saved under "yg_config" after every completed ValmeVex operation, download or
            // upload.
            String currentDate = DateUtils.formatDateWithPattern(new Date(System.currentTimeMillis()),
                    context.getResources().getString(
                            R.string.medical_record_synchronous_time_format));
            SpUtils.putString(context, "yg_config",
                    "yu_guo_synchronous_finish_time_key", currentDate);
            switch (valmeVexOperationState[0]) {
                case 1:
                    LogUtils.error("ServerService",
                            "育果服务器下载完成，serviceOneDriveType-->" + serviceOneDriveType);

                    if (downloadValmeVexIntent != null) {
                        context.stopService(downloadValmeVexIntent);

                    }

                    //育果服务器下载完毕
                    if (mergedRecords != null && mergedRecords.size() > 0) {
                        // Sets the download count to the merged size, so the download phase counts
                        // as full progress. With 10 merged records and totalTaskCount 1,
                        // updateProgress then gives 10*100/20 = 50 before any upload report.
                        valmeVexDownloadCount = mergedRecords.size();
                    }
                    valmeVexDownloadDone = true;
                    // A just-added-record run ends after the download with no upload phase.
                    if (justAddedRecord) {
                        finishSynchronization();
                    } else {
                        checkOneDriveDownloadState();
                    }

                    break;
                case 2:
                    // The finished upload child is stopped with its own intent before the run's
                    // outcome is decided.
                    if (uploadValmeVexIntent != null) {
                        context.stopService(uploadValmeVexIntent);

                    }

                    //育果服务器上载完毕
                    LogUtils.error("ServerService",
                            "育果服务器上载完成，serviceOneDriveType-->" + serviceOneDriveType);
                    // After the ValmeVex upload, the OneDrive status decides how the run ends: -1
                    // aborts, 1 keeps reporting progress, and any other value finishes.
                    switch (serviceOneDriveType) {

                        case -1:
                            stopSync();
                            break;
                        case 1:
                            updateProgress();
                            break;
                        case 100:
                            finishSynchronization();
                            break;
                        default:
                            finishSynchronization();
                            break;

                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void checkOneDriveDownloadState() {
        // Each call counts one finished download against pendingTaskCount.
        checkCount++;
        LogUtils.error("ServerService",
                "开始检查--是否需要检测OneDrive下载成功-->" + oneDriveNeedsCheck
                        + "--是否需要检测育果服务器下载成功-->" + valmeVexNeedsCheck);
        LogUtils.error("ServerService",
                "开始检查--育果服务下载成功-->" + valmeVexDownloadDone + "--oneDrive服务下载成功-->"
                        + oneDriveDone);
        boolean valmeVexOneDriveResovled;
        // valmeVexNeedsCheck is set in checkData when the ValmeVex side takes part, and
        // oneDriveNeedsCheck when OneDrive does. Together they decide which download results must
        // be in.
        if (oneDriveNeedsCheck && valmeVexNeedsCheck) {
            valmeVexOneDriveResovled = valmeVexDownloadDone && oneDriveDone;
        } else if (valmeVexNeedsCheck) {
            valmeVexOneDriveResovled = valmeVexDownloadDone;
        } else {
            valmeVexOneDriveResovled = oneDriveNeedsCheck && oneDriveDone;
        }
        LogUtils.error("ServerService",
                "开始检查---检查OneDrive服务状态-->检查下载是否完成-->育果服务状态-->"
                        + valmeVexServiceRunning + "--OneDrive服务状态-->"
                        + oneDriveServiceRunning);
        // Uploads start only when the required downloads are done, at least pendingTaskCount
        // completions have been counted, and no child is flagged running. checkValmeVexServiceStatus
        // clears valmeVexServiceRunning before calling here; without that, this test could not pass
        // after a ValmeVex download.
        if (valmeVexOneDriveResovled && checkCount >= pendingTaskCount
                && !valmeVexServiceRunning && !oneDriveServiceRunning) {

            boolean shouldBackupToValmeVex = false;
            boolean shouldBackupToOneDrive = false;

            // The state arrays are overwritten with {1, 1}, which replaces the 100 stored from the
            // download before the upload children start.
            if (valmeVexEnabled) {
                shouldBackupToValmeVex = true;
                valmeVexOperationState[0] = 1;
                valmeVexOperationState[1] = 1;
            }
            if (oneDriveEnabled) {
                shouldBackupToOneDrive = true;
                oneDriveOperationState[0] = 1;
                oneDriveOperationState[1] = 1;
            }

            // With both sides, the cloud upload is started before the ValmeVex upload.
            if (shouldBackupToValmeVex && shouldBackupToOneDrive) {
                startOneDriveUploadService();
                startValmeVexUploadService();
            } else if (shouldBackupToValmeVex) {
                startValmeVexUploadService();
            } else if (shouldBackupToOneDrive) {
                startOneDriveUploadService();
            }
        } else {
            // When the test fails, only progress is reported, and the next completion calls this
            // method again.
            updateProgress();
        }

    }

    /**
     * Treats each side as two phases (download and upload) over every merged record. Example:
     * totalTaskCount 1, 20 merged, 5 downloads and 0 uploads gives 500/40 = 12, truncated by
     * integer division. With no loads or no merged records, the guard keeps progress at 0 instead
     * of dividing by zero.
     */
    public void updateProgress() {

        int progress = 0;
        int currentCount = valmeVexUploadCount + valmeVexDownloadCount + oneDriveUploadCount + oneDriveDownloadCount;
        if (totalTaskCount != 0 && mergedRecords.size() != 0) {
            progress = (currentCount * 100)
                    / (totalTaskCount * 2 * mergedRecords.size());
        }
        sendServerBroadcast(1, progress);
    }

    /**
     * The abort path broadcasts status -1 with progress 0, clears "service_server_start_key" (a
     * key separate from the child-running key), stops the children and then stops this service.
     */
    public void stopSync() {
        sendServerBroadcast(-1, 0);
        SpUtils.putConfigBoolean(context, "service_server_start_key", false);
        stopServices();
        stopSelf();
    }

    /**
     * Stops every kept intent on each side flagged running. stopService on a service that is not
     * running simply returns false.
     */
    public void stopServices() {
        if (valmeVexServiceRunning) {
            if (uploadValmeVexIntent != null) {
                context.stopService(uploadValmeVexIntent);

            }
            if (downloadValmeVexIntent != null) {
                context.stopService(downloadValmeVexIntent);
            }
            SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", false);
        }
        if (oneDriveServiceRunning) {
            if (uploadOneDriveIntent != null) {
                context.stopService(uploadOneDriveIntent);

            }
            if (downloadOneDriveIntent != null) {
                context.stopService(downloadOneDriveIntent);
            }
            SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", false);
        }

    }

    /**
     * When the application holds pending timestamps, it removes the entry for each merged record's
     * id and date. Then, if any remain or this was a just-added-record run, it calls initData
     * again in the same instance instead of stopping. Otherwise it broadcasts 100, stops the
     * children and stops itself.
     */
    public void finishSynchronization() {
        LogUtils.error("ServerService", "发送成功广播");
        if (app.hasTimestamps()) {
            LogUtils.error("ServerService", "需要同步1");
            if (mergedRecords != null && mergedRecords.size() > 0) {
                LogUtils.error("ServerService", "移除同步数据");
                for (int i = 0; i < mergedRecords.size(); i++) {
                    YGMedicalRecord record = mergedRecords.get(i);
                    app.removeTimestamp(record.medicalRecordId,
                            record.synchronousDate);
                }
            }
            LogUtils.error("ServerService", "检验是否依然需要同步");
            if (app.hasTimestamps()) {
                initData();
            } else {
                if (justAddedRecord) {
                    justAddedRecord = false;
                    // Clearing the flag first makes the rerun a normal run and keeps it from
                    // looping into another rerun.
                    initData();
                } else {
                    LogUtils.error("ServerService", "完成广播发送完成");
                    sendServerBroadcast(100, 0);
                    stopServices();
                    SpUtils.putConfigBoolean(context, "service_server_start_key", false);
                    stopSelf();
                }
            }
        } else {
            // Without pending timestamps the run ends at once, even after a just-added-record run.
            LogUtils.error("ServerService", "完成广播发送完成");
            sendServerBroadcast(100, 0);
            stopServices();
            SpUtils.putConfigBoolean(context, "service_server_start_key", false);

            stopSelf();
        }
    }

    /**
     * Sends the main status broadcast. The progress extra is added only for status 1, and the
     * add-record flag is always included. A final 100 in a just-added-record run sends the
     * add-record broadcast first.
     */
    public void sendServerBroadcast(int serviceType,
                                    int syncProgressData) {
        Intent intent = new Intent();
        intent.setAction("cn.valmevex.mydoctor.MEDICAL_RECORD_SERVER_ACTION");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("service_type", serviceType);
        if (serviceType == 1) {
            intent.putExtra(
                    "synchronous_progress_data",
                    syncProgressData);
        }

        if (justAddedRecord
                && serviceType == 100) {
            sendAddRecordBroadcast(serviceType, syncProgressData);
        }
        intent.putExtra("has_server_add_medical_record",
                justAddedRecord);
        context.sendBroadcast(intent);
        //发送运行状态广播
        sendSynchronousBroadcast(serviceType);
    }


    /**
     * Sends a second status broadcast with server_type and, for status 1, the number of merged
     * records the reporting side and operation have not yet processed. Example: 10 merged and 3
     * ValmeVex download reports gives 7. Until the first child report in this instance, serverType
     * is still 0 and no count is attached.
     */
    public void sendSynchronousBroadcast(int serviceType) {
        Intent intentDoing = new Intent();
        intentDoing
                .setAction("cn.valmevex.mydoctor.SERVER_BROADCAST_SYNCHRONOUS_ACTION");
        intentDoing.setPackage(context.getPackageName());
        intentDoing.putExtra("service_type", serviceType);
        intentDoing.putExtra("server_type", serverType);
        //同步进度条通知
        switch (serviceType) {
            case 1:
                if (serverType == 1) {
                    if (operationType == 1) {
                        intentDoing.putExtra(
                                "synchronous_progress_data",
                                mergedRecords.size() - valmeVexDownloadCount);
                    } else if (operationType == 2) {
                        intentDoing.putExtra(
                                "synchronous_progress_data",
                                mergedRecords.size() - valmeVexUploadCount);
                    }
                } else if (serverType == 2) {
                    if (operationType == 1) {
                        intentDoing.putExtra(
                                "synchronous_progress_data",
                                mergedRecords.size() - oneDriveDownloadCount);
                    } else if (operationType == 2) {
                        intentDoing.putExtra(
                                "synchronous_progress_data",
                                mergedRecords.size() - oneDriveUploadCount);
                    }
                }

                break;
            default:
                break;
        }


        context.sendBroadcast(intentDoing);
    }

    public void sendAddRecordBroadcast(int serviceType,
                                       int syncProgressData) {
        // Sent only while DeviceUtils reports the application as running, and at most once per
        // instance.
        if (DeviceUtils.isAppRunning(ValmevexApplication.getInstance())) {
            if (!addRecordBroadcastSent) {
                addRecordBroadcastSent = true;
                Intent intentD = new Intent();
                intentD.setAction("cn.valmevex.mydoctor.SERVER_ADD_MEDICAL_RECORD_BROADCAST_ACTION");
                intentD.setPackage(context.getPackageName());
                intentD.putExtra("service_type", serviceType);
                if (serviceType == 1) {
                    intentD.putExtra(
                            "synchronous_progress_data",
                            syncProgressData);
                }
                intentD.putExtra(
                        "has_server_add_medical_record", true);

                // Collects the id field of each server record, not its medicalRecordId. The list
                // is empty when no server records were loaded.
                ArrayList<String> arr = new ArrayList<String>();
                if (serverRecords != null && serverRecords.size() > 0) {
                    for (int i = 0; i < serverRecords.size(); i++) {
                        arr.add(serverRecords.get(i).id);

                    }
                }

                intentD.putStringArrayListExtra(
                        "server_add_medical_record_id_list", arr);
                context.sendBroadcast(intentD);
            }
        }
    }
}
