/*
 * Synchronizes medical records between local storage and a server in a background Android service,
 * driven by JSON record lists passed in the start intent. onStartCommand parses the records and a
 * list of reference records. Depending on the operation type, it runs one DownloadTask or
 * UploadTask per eligible record on the AsyncTask thread pool, and a reference with the same
 * medicalRecordId supplies each record's counterpart. A download deletes local images no longer on
 * the server, fetches new ones into per-item folders under filesDirPath, updates the server record
 * and saves locally. An upload sends new images to Qiniu storage, creates or updates the server
 * record and saves locally. Each finished or skipped record broadcasts status 1, and reaching the
 * record count broadcasts 100; any failure broadcasts -1, and both 100 and -1 stop the service.
 */
package cn.valmevex.mydoctor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGMedicalRecord;
import cn.valmevex.mydoctor.model.YGMedicalRecordItem;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.valmevex.yuguolibrary.text.ImageFiles;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.UrlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started rather than bound: onBind returns null, so clients drive it only through start intents
 * and the broadcasts it sends and receives.
 */
public class ValmeVexService extends Service
{
    /**
     * Relative path, joined with the user id and record id below files storage. For example, user
     * "u1" and record "r9" give "/ValmeVex/MedicalRecord/u1/r9".
     */
    public static String medicalRecordPath = "ValmeVex" + File.separator + "MedicalRecord";

    /**
     * Sync time taken from the start intent's millisecond extra, or null when the extra is absent
     * or not positive, in which case tasks leave each record's own synchronousDate alone. A later
     * start without the extra keeps the earlier value.
     */
    private Date synchronousDate = null; //同步时间

    private Context context;
    /**
     * Current user's id, read once in onCreate. It stays empty when there is no current user,
     * which gives folder paths such as "/ValmeVex/MedicalRecord//r9".
     */
    private String userId = "";
    /**
     * 1 selects download, -1 means the extra was missing and any other value selects upload; it is
     * also echoed in every status broadcast.
     */
    private int operationType;

    private List<YGMedicalRecord> records;  //需要同步的病历列表
    /**
     * Records matched by medicalRecordId against the records being synced; a match makes a task
     * update instead of create. Null when the reference extra is missing or does not parse.
     */
    private List<YGMedicalRecord> referenceRecords;
    private List<YGMedicalRecord> pendingRecords;

    /**
     * Downloads finished or skipped so far, compared against records.size() in onDownloadItemDone.
     */
    private int completedCount = 0;
    /**
     * The same count for uploads, compared in onUploadProgress.
     */
    private int doneCount = 0;


    @Override
    public void onCreate ()
    {
        LogUtils.error(TAG, "育果服务创建-->");

        // Kept so the inner tasks and their callbacks can reach resources and send broadcasts
        // through service.context.
        context = this;

        YGUser user = ValmevexApplication.getInstance().getCurrentUser();
        if (user != null)
        {
            userId = user.id;
        }

        super.onCreate();
        IntentFilter filter = new IntentFilter();
        // Highest priority lets this receiver see the stop action before lower-priority receivers
        // when it arrives as an ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("cn.valmevex.mydoctor.STOP_SYNCHRONOUS_BROADCAST_ACTION");
        // Stays registered for the whole service lifetime and is unregistered in onDestroy.
        context.registerReceiver(stopReceiver, filter);
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // A null intent comes from the system restarting the service after it was killed. With no
        // data to sync, it stops and asks not to be restarted again.
        if (intent == null)
        {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Both extras are JSON arrays of records; a missing or malformed one parses to null.
        String data = intent.getStringExtra("operation_data_key");
        String refer = intent.getStringExtra("reference_data_key");
        // Milliseconds since the epoch; 0 or less is treated as no sync time.
        long mis = intent.getLongExtra("synchronous_date_key", 0);
        if (mis > 0)
        {
            synchronousDate = new Date(mis);
        }

        // Each start replaces the record lists and resets the counters, which tasks still running
        // from an earlier start also update.
        records = parseRecords(data);
        referenceRecords = parseRecords(refer);
        completedCount = 0;
        doneCount = 0;
        pendingRecords = new ArrayList<YGMedicalRecord>();
        operationType = intent.getIntExtra("operation_type_key", -1);

        LogUtils.error(TAG, "育果服务启动-->育果服务状态-->" + operationType);

        // Nothing to sync: broadcasting 100 reports completion and already stops the service, and
        // the stopSelf call that follows repeats the stop.
        if (records == null || records.size() == 0 || operationType == -1)
        {
            broadcastStatus(100);
            stopSelf();
        }
        else if (operationType == 1) //批量下载文件
        {
            downloadRecords();
        }
        else //批量上传文件
        {
            uploadRecords();
        }

        // Returns the default Service result, which lets the system restart the service after a
        // kill; the null-intent check above handles that restart.
        return super.onStartCommand(intent, flags, startId);
    }


    //解析数据
    private List<YGMedicalRecord> parseRecords(String result)
    {
        LogUtils.error(TAG, "育果服务启动-->解析意图传入的数据-->" + result);
        List<YGMedicalRecord> records = null;

        try
        {
            // Any exception here or in the mapping below turns the whole result into null rather
            // than a partial list.
            JSONArray jsonArray = new JSONArray(result);
            records = new ArrayList<YGMedicalRecord>();
            for (int i = 0;i<jsonArray.length();i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // The cast assumes each element maps to a YGMedicalRecord; a ClassCastException is
                // caught below like any parse error.
                YGMedicalRecord entity = (YGMedicalRecord) JsonEntityMapper.jsonToEntityByType(jsonObject);
                records.add(entity);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            records = null;
        }

        return records;
    }


    /**
     * Starts one DownloadTask per record with serverValmeVex == 11. Each skipped record counts as
     * done immediately. The tasks run in parallel on the shared thread pool, so records can finish
     * in any order.
     */
    private void downloadRecords()
    {
        LogUtils.error(TAG, "育果服务启动-->开始下载--需要下载数量-->" + records.size());

        for (int i = 0;i<records.size();i++)
        {
            YGMedicalRecord sourceRecord = records.get(i);

            LogUtils.error(TAG, "育果服务启动-->开始下载--正在操作-->" + sourceRecord.medicalRecordId);

            // Only state 11 is downloaded. Every other record is counted as done at once, so the
            // total can still reach records.size().
            if (sourceRecord != null && sourceRecord.serverState.serverValmeVex == 11)
            {
                // Records without a medicalRecordId fall back to their id, which then serves both
                // for the reference lookup and for the task's local folder name.
                if (StringUtils2.isNullOrEmpty(sourceRecord.medicalRecordId))
                {
                    sourceRecord.medicalRecordId = sourceRecord.id;
                }

                // A matching reference record means local data exists, so the task runs in update
                // mode and compares images against it.
                YGMedicalRecord referenceRecord = findReferenceRecord(sourceRecord.medicalRecordId);
                if (referenceRecord == null)
                {
                    startDownload(sourceRecord);
                }
                else
                {
                    startDownloadUpdate(sourceRecord, referenceRecord);
                }
            }
            else
            {
                onDownloadItemDone();
            }
        }
    }


    public void startDownload(YGMedicalRecord medicalRecord)
    {
        LogUtils.error(TAG, "育果服务启动-->添加下载-->" + medicalRecord.medicalRecordId);

        // isNew is true and there is no old record, so every server image is downloaded and
        // nothing local is deleted first.
        new DownloadTask(medicalRecord, true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void startDownloadUpdate(YGMedicalRecord sourceRecord, YGMedicalRecord referenceRecord)
    {
        LogUtils.error(TAG, "育果服务启动-->更新下载-->" + sourceRecord.medicalRecordId);

        // The reference becomes the old record. Local images missing from the server are deleted,
        // and the local save keeps the old record's id.
        new DownloadTask(sourceRecord, false, referenceRecord).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    //根据病历名称得到条目
    public YGMedicalRecordItem findItem(YGMedicalRecord record, String name)
    {
        LogUtils.error(TAG, "育果服务启动-->获取病历条目-->" + name + "-->病历-->" + record.medicalRecordId);

        YGMedicalRecordItem result = null;

        // Expects record.items to be non-null. The first item with this name that also has at
        // least one image wins. Same-named items without images are skipped, and null means none
        // qualifies.
        for (int i = 0;i<record.items.size();i++)
        {
            YGMedicalRecordItem item = record.items.get(i);
            if (item.name.equals(name))
            {
                if (item.images != null && item.images.size() > 0)
                {
                    result = item;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * Returns the text after the last separator, or null for null or empty input. No separator, a
     * separator only at index 0, or a trailing separator gives a single space. For example,
     * "/a/b.jpg" gives "b.jpg", while "/b.jpg" and "a/" both give " ".
     */
    private String lastSegment(String filePath, char separator)
    {
        String result = null;

        if (!StringUtils2.isNullOrEmpty(filePath))
        {
            int index = filePath.lastIndexOf(separator);
            int length  = filePath.length();

            if (index > 0)
            {
                if (index + 1 == length)
                {
                    result = " ";
                }
                else
                {
                    result = filePath.substring(index + 1, filePath.length());
                }
            }
            else
            {
                result = " ";
            }
        }

        return result;
    }


    /**
     * Delegates to UrlHelper.completeUrl; downloadFile then opens the returned value as a URL.
     */
    public String normalizeName(String orignalName)
    {
        return UrlHelper.completeUrl(orignalName);
    }


    /**
     * Checks that a file's canonical path, with ".." and symlinks resolved, lies strictly below
     * MedicalRecordActivity.filesDirPath; with no files dir set, the base is the root directory.
     * For example, base "/data/files" and file "/data/files/../x" resolve to "/data/x" and give
     * false. An IOException while resolving also gives false.
     */
    private boolean isInsideFilesDir(File file)
    {
        try
        {
            String dir = MedicalRecordActivity.filesDirPath;
            File baseDir = new File(StringUtils2.isNullOrEmpty(dir) ? File.separator : dir);
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/files2" from matching the base
            // "/data/files", and the base itself from passing.
            if (!basePath.endsWith(File.separator))
            {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        }
        catch (IOException e)
        {
            return false;
        }
    }



    /**
     * Called once per finished or skipped download record. Each call broadcasts progress 1, and
     * the call that brings the count to records.size() also broadcasts 100, which stops the
     * service.
     */
    private void onDownloadItemDone()
    {
        completedCount++;
        broadcastStatus(1);

        LogUtils.error(TAG, "育果服务启动-->下载成功-->计算数量-->" + completedCount + "-->目标数量-->" + records.size());

        if (records != null && completedCount >= records.size())
        {
            broadcastStatus(100);
        }
        else if (records == null)
        {
            broadcastStatus(100);
        }
    }


    /**
     * Status 1 means one record finished, 100 means all finished and -1 means a failure. The
     * "server_type" extra is always 1 here.
     */
    private void broadcastStatus(int status)
    {
        LogUtils.error(TAG, "育果服务启动-->发送广播-->操作-->" + operationType + "-->状态-->" + status);

        Intent intent = new Intent();
        intent.setAction("cn.valmevex.mydoctor.MEDICAL_RECORD_DATA_ACTION");
        intent.putExtra("operation_type_key", operationType);
        intent.putExtra("server_type", 1);
        intent.putExtra("service_type", status);
        context.sendBroadcast(intent);

        // Both the final status and a failure stop the service, so one failed image ends the run
        // for the service.
        if (status == -1 || status == 100)
        {
            stopSelf();
        }
    }




    /**
     * Uploads only records with serverValmeVex == 1. Null records and records in any other state
     * count as done right away.
     */
    private void uploadRecords()
    {
        LogUtils.error(TAG, "育果服务启动-->开始上载-->上载数量-->" + records.size());

        for (int i = 0;i<records.size();i++)
        {
            YGMedicalRecord record = records.get(i);

            if (record != null)
            {
                LogUtils.error(TAG, "育果服务启动-->开始上载-->上载数量-->" + record.medicalRecordId);

                if(record.serverState.serverValmeVex == 1)
                {
                    // A reference with the same medicalRecordId turns the upload into an update of
                    // that server record.
                    YGMedicalRecord referenceRecord = findReferenceRecord(record.medicalRecordId);
                    if (referenceRecord == null)
                    {
                        startUpload(record);
                    }
                    else
                    {
                        startUpdateUpload(record, referenceRecord);
                    }
                }
                else
                {
                    onUploadProgress();
                }
            }
            else
            {
                onUploadProgress();
            }
        }
    }


    private void startUpload(YGMedicalRecord record)
    {
        LogUtils.error(TAG, "育果服务启动-->添加上载-->" + record.medicalRecordId);

        // isAdd is true, so every image is uploaded and the record is created on the server.
        UploadTask uploadTask = new UploadTask(record, true, null);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startUpdateUpload(YGMedicalRecord record, YGMedicalRecord referenceRecord)
    {
        LogUtils.error(TAG, "育果服务启动-->更新上载-->" + record.medicalRecordId);

        // isAdd is false, so images already named in the reference item are reused and the server
        // record with the reference's id is updated.
        UploadTask uploadTask = new UploadTask(record, false, referenceRecord);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //找到参考的病历
    private YGMedicalRecord findReferenceRecord(String medicalRecordId)
    {
        // Returns the first reference whose non-empty medicalRecordId equals the given one; a null
        // or empty list, or no match, gives null.
        YGMedicalRecord result = null;
        if (referenceRecords != null && referenceRecords.size() > 0)
        {
            for (int i = 0;i<referenceRecords.size();i++)
            {
                YGMedicalRecord record = referenceRecords.get(i);
                if (!StringUtils2.isNullOrEmpty(record.medicalRecordId) && record.medicalRecordId.equals(medicalRecordId))
                {
                    result = record;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * Upload counterpart of onDownloadItemDone: each call broadcasts 1, and reaching
     * records.size() broadcasts 100 and stops the service.
     */
    private void onUploadProgress()
    {
        doneCount++;
        broadcastStatus(1);

        if (records != null && doneCount >= records.size())
        {
            broadcastStatus(100);
        }
        else if (records == null)
        {
            broadcastStatus(100);
        }
    }

    /**
     * Syncs one server record into local storage. The work in doInBackground runs on one pool
     * thread and fetches each image in turn, so the counters advance in order. The server update
     * and local save that follow complete through callbacks.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Integer>
    {
        final ValmeVexService service = ValmeVexService.this;
        private YGMedicalRecord medicalRecord;
        /**
         * Local copy of the record, or null for a new record.
         */
        private YGMedicalRecord oldRecord;
        /**
         * Id under which the record is saved locally: the old record's id when updating, otherwise
         * the server record's own id.
         */
        private String oldRecordId;
        /**
         * The server record's id, used to address the server update.
         */
        private String recordId;
        /**
         * Folder for this record relative to filesDirPath, for example
         * "/ValmeVex/MedicalRecord/u1/r9".
         */
        private String recordDir;
        private boolean isNew = false;

        /**
         * Server items as received; updateToServer sends them back unchanged.
         */
        private List<YGMedicalRecordItem> recordItems;
        /**
         * Copies of the server items whose image lists are rebuilt with local relative paths;
         * these are what gets saved locally.
         */
        private List<YGMedicalRecordItem> resultItems;

        private int itemCount = 0;  //需要检查的条目数量
        private int checkedItems = 0; //完成检查的条目数量
        /**
         * Set to 1 once the server update starts; checkDownloadFinished compares finished local
         * saves against it.
         */
        private int targetCheckCount = 0; //需要确认保存的数量
        private int checkedCount = 0; //已确认保存的数量

        private int targetDownloadCount = 0; //下载的数量
        private int downloadedCount = 0; //完成下载的数量

        /**
         * Guards checkDownloadComplete, so the update and save run once even though the check runs
         * after every item and every image.
         */
        private boolean finished = false;


        public DownloadTask(YGMedicalRecord mMedicalRecord, boolean isNew, YGMedicalRecord oldMedicalRecord)
        {
            this.medicalRecord = mMedicalRecord;
            this.isNew = isNew;
            if (oldMedicalRecord != null)
            {
                this.oldRecord = oldMedicalRecord;
            }

            LogUtils.error(TAG, "育果服务启动--下载任务-->下载任务创建-->" + mMedicalRecord.medicalRecordId);
        }

        @Override
        protected void onPreExecute()
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->下载任务准备-->" + medicalRecord.medicalRecordId);

            // Without an old record there is nothing to compare against, so update mode falls back
            // to new mode.
            if (oldRecord == null)
            {
                isNew = true;
            }

            resultItems = new ArrayList<YGMedicalRecordItem>();
            recordItems = new ArrayList<YGMedicalRecordItem>();

            if (isNew)
            {
                // New records keep their own id locally. An update saves over the old record's id,
                // while the server side keeps medicalRecord.id.
                oldRecordId = medicalRecord.id;
                recordId = medicalRecord.id;
            }
            else
            {
                oldRecordId = oldRecord.id;
                recordId = medicalRecord.id;
            }

            recordDir = File.separator + medicalRecordPath + File.separator + service.userId + File.separator + medicalRecord.medicalRecordId;
        }


        @Override
        protected Integer doInBackground(String... params)
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->后台运行下载-->" + medicalRecord.medicalRecordId);

            // Deletion runs before downloading, so stale local files are gone before new images
            // are written; both run on this background thread.
            deleteExtraImages();
            downloadImages();

            // The result is unused; completion is reported through checkDownloadComplete and the
            // service counters instead.
            return null;
        }


        //遍历条目-->根据name检索本地病历的条目，进行图片的清除工作
        public void deleteExtraImages()
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->清除本地多余的图片-->" + medicalRecord.medicalRecordId);

            // New records have no local files to clean up.
            if (!isNew)
            {
                List<String> deleteFiles = new ArrayList<String>();  //需要删除的文件列表
                // When the server record has items, each local item is compared with the server
                // item of the same name. When it has none, the branch below deletes every local
                // image.
                if (medicalRecord.items != null && medicalRecord.items.size() != 0)
                {
                    if (oldRecord.items != null && oldRecord.items.size() > 0)
                    {
                        for (int j = 0;j<oldRecord.items.size();j++)
                        {
                            YGMedicalRecordItem localItem = oldRecord.items.get(j);

                            // findItem ignores server items without images, so a null here also
                            // covers a same-named item whose image list is empty.
                            YGMedicalRecordItem serverItem = service.findItem(medicalRecord, localItem.name);

                            List<String> localImages = localItem.images;
                            if (localImages == null || localImages.size() == 0)
                            {
                                continue;
                            }

                            if (serverItem == null)
                            {
                                deleteFiles.addAll(localImages);
                            }
                            else if (serverItem.images == null || serverItem.images.size() == 0)
                            {
                                deleteFiles.addAll(localImages);
                            }
                            else
                            {
                                StringBuilder builder = new StringBuilder();
                                for (int k = 0; k<serverItem.images.size();k++)
                                {
                                    String fullPath = serverItem.images.get(k);
                                    builder.append(fullPath);
                                }

                                for (int k = 0;k<localImages.size();k++)
                                {
                                    String localFillPath = localImages.get(k);

                                    String localName = lastSegment(localFillPath, File.separatorChar);
                                    // Names that StringUtils2 reports as null or empty are
                                    // skipped, and their files are kept.
                                    if (!StringUtils2.isNullOrEmpty(localName))
                                    {
                                        if (!builder.toString().contains(localName))
                                        {
                                            deleteFiles.add(localFillPath);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    if (oldRecord.items != null && oldRecord.items.size() > 0)
                    {
                        for (int j = 0;j<oldRecord.items.size();j++) {
                            YGMedicalRecordItem localItem = oldRecord.items.get(j);
                            List<String> localImages = localItem.images;
                            if (localImages != null && localImages.size() > 0) {
                                deleteFiles.addAll(localImages);
                            }
                        }
                    }
                }

                if (deleteFiles.size() > 0)
                {
                    // Paths are relative to filesDirPath; deleteLocalFiles joins them and skips
                    // any that resolve outside it.
                    deleteLocalFiles(deleteFiles);
                }
            }
        }


        //下载病历内的图片文件
        public void downloadImages()
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->检查需要更新的图片信息-->" + medicalRecord.medicalRecordId);

            if (medicalRecord.items != null && medicalRecord.items.size() > 0)
            {
                // From here on, recordItems holds the server's own list, which updateToServer
                // later sends back.
                recordItems = medicalRecord.items;

                if (isNew)
                {
                    // itemCount must be set before any checkItem call, since each call may reach
                    // checkDownloadComplete.
                    itemCount = recordItems.size();
                    for (int j = 0; j < recordItems.size();j++)
                    {
                        YGMedicalRecordItem item = recordItems.get(j);
                        checkItem(item, null);
                    }
                }
                else
                {
                    itemCount = recordItems.size();
                    for (int j = 0; j < recordItems.size();j++) {
                        YGMedicalRecordItem serverItem = recordItems.get(j);
                        // The local item with the same name that has images, or null, in which
                        // case every server image for it is downloaded.
                        YGMedicalRecordItem localItem = service.findItem(oldRecord, serverItem.name);

                        checkItem(serverItem, localItem);
                    }
                }
            }
            else if (medicalRecord.images != null && medicalRecord.images.size() > 0)
            {
                // recordItems is still the empty list created in onPreExecute, so itemCount is 0
                // here and only the download counts decide completion.
                itemCount = recordItems.size();

                // Records with only top-level images are handled as one item under the
                // medical-record title, so getItemFolderName places them in the "MedicalRecord"
                // folder.
                YGMedicalRecordItem recordItem = new YGMedicalRecordItem();
                recordItem.name = service.context.getResources().getString(R.string.case_medical_record);
                recordItem.images = new ArrayList<String>();
                recordItem.images.addAll(medicalRecord.images);
                checkItem(recordItem, null);
            }
            else
            {
                // With no items and no images, itemCount and targetDownloadCount are both 0, so
                // this call finishes the task at once.
                checkDownloadComplete();
            }
        }



        //检查病历条目内容，下载新增的图片并删除本地多余的图片
        public void checkItem(YGMedicalRecordItem item, YGMedicalRecordItem localItem)
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->开始检查病历条目-->" + medicalRecord.medicalRecordId);

            // Counted first, so when this item's last image finishes, the item already counts as
            // checked and the task can complete from inside downloadFile.
            checkedItems++;

            // A copy whose images list prepareDownload rebuilds with local relative paths, while
            // the server item keeps its URLs.
            YGMedicalRecordItem resultItem = new YGMedicalRecordItem();
            resultItem.name = item.name;
            resultItem.title = item.title;
            resultItem.context = item.context;
            resultItem._type = item._type;

            resultItem.images = new ArrayList<String>();
            List<String> downImages = new ArrayList<String>(); //需要下载的图片列表

            // A server item with a null image list is left out of the local result, and its local
            // images are deleted. An empty but non-null list keeps the item with no images.
            if (item.images == null)
            {
                resultItem = null;

                if (localItem != null && localItem.images != null && localItem.images.size() > 0)
                {
                    deleteLocalFiles(localItem.images);
                }
            }
            else if (localItem == null || localItem.images == null || localItem.images.size() == 0) //本地数据不存在
            {
                // Without local images, every server image is fetched.
                downImages.addAll(item.images);
            }
            else //需要判断差异
            {
                List<String> needDeleteFiles = new ArrayList<String>();  //需要删除的文件列表

                // Every server image is queued again; downloadFile skips the network when a valid
                // image file already sits at the target path.
                StringBuilder builder = new StringBuilder();
                for (int j = 0;j<item.images.size();j++)
                {
                    String serverFullPath = item.images.get(j);
                    builder.append(serverFullPath);
                    downImages.add(serverFullPath);
                }

                for (int j = 0;j<localItem.images.size();j++)
                {
                    String localfullPath = localItem.images.get(j);

                    String localName = lastSegment(localfullPath, File.separatorChar);
                    if (!StringUtils2.isNullOrEmpty(localName))
                    {
                        // Local files whose name no server path contains are deleted before
                        // downloading.
                        if (!builder.toString().contains(localName))
                        {
                            needDeleteFiles.add(localfullPath);
                        }
                    }
                }

                if (needDeleteFiles.size() > 0)
                {
                    deleteLocalFiles(needDeleteFiles);
                }
            }


            if (resultItem != null)
            {
                resultItems.add(resultItem);

                int imageCount = downImages.size();
                if (imageCount > 0)
                {
                    // The target grows before the downloads start, so checkDownloadComplete inside
                    // downloadFile cannot finish the task while this item still has pending
                    // images.
                    targetDownloadCount += imageCount;
                    prepareDownload(resultItem, downImages);
                }
            }

            // Covers items with nothing to download; the finished flag prevents a second
            // completion after downloadFile already completed the task.
            checkDownloadComplete();
        }


        public void deleteLocalFiles(List<String> images)
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->删除本地所有图片-->" + images);

            for (int j = 0;j<images.size();j++)
            {
                String localFullPath = images.get(j);
                // Paths are joined to filesDirPath as plain strings, so each is expected to start
                // with a separator, like the paths downloadFile stores.
                File file = new File(MedicalRecordActivity.filesDirPath + localFullPath);
                // Files that resolve outside filesDirPath, or are already gone, are skipped; the
                // result of delete is not checked.
                if (service.isInsideFilesDir(file) && file.exists())
                {
                    file.delete();
                }
            }
        }

        public void prepareDownload(YGMedicalRecordItem item, List<String> downImages)
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->准备下载文件-->" + item.name);

            // The item's image list is emptied so that afterwards it lists only files actually
            // saved, each added by downloadFile.
            if (item.images != null)
            {
                item.images.clear();
            }
            else
            {
                item.images = new ArrayList<String>();
            }

            for (int j = 0;j<downImages.size();j++)
            {
                String imageUrl = downImages.get(j);
                imageUrl = service.normalizeName(imageUrl);

                String folderName = getItemFolderName(item);

                // Downloads run one after another on this thread. A failure broadcasts -1 and
                // neither adds the path nor counts the image.
                downloadFile(item, folderName, imageUrl);
            }
        }

        /**
         * Saves one image as <filesDirPath><recordDir>/<folder>/<name> and appends the relative
         * part to item.images. For example, with recordDir "/ValmeVex/MedicalRecord/u1/r9", folder
         * "FeeList" and URL ".../x/abc.jpg", the stored path is
         * "/ValmeVex/MedicalRecord/u1/r9/FeeList/abc.jpg".
         */
        protected void downloadFile(YGMedicalRecordItem item, String folderName, String imageUrl)
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->正在下载文件-->" + item.name + "-->imageUrl-->" + imageUrl);

            InputStream inputStream = null;
            FileOutputStream  fileOutputStream = null;
            HttpURLConnection httpURLConnection = null;

            try
            {
                String parentDirectory = recordDir + File.separator + folderName;
                String fullPath = MedicalRecordActivity.filesDirPath + parentDirectory;

                File sdDir =new File(fullPath);
                // A folder that resolves outside filesDirPath aborts this image with a failure
                // broadcast before any directory is created.
                if (!service.isInsideFilesDir(sdDir))
                {
                    service.broadcastStatus(-1);
                    return;
                }
                if (!sdDir.exists())
                {
                    sdDir.mkdirs();
                }

                // The file name is the URL's last path segment; when StringUtils2 reports it null
                // or empty, the current time in milliseconds is used instead.
                String fileName = lastSegment(imageUrl, File.separatorChar);
                if (StringUtils2.isNullOrEmpty(fileName))
                {
                    fileName = String.valueOf(System.currentTimeMillis());
                }

                String filePath = fullPath + File.separator + fileName;

                boolean downloadFile = true;
                File compareFile = new File(filePath);
                if (!service.isInsideFilesDir(compareFile))
                {
                    service.broadcastStatus(-1);
                    return;
                }
                // An existing file that ImageFiles recognizes as an image is reused without a
                // request and still counts as downloaded.
                if (compareFile.exists())
                {
                    if (ImageFiles.isImageFile(compareFile))
                    {
                        downloadFile = false;
                    }
                }

                if (downloadFile)
                {
                    URL url = new URL(imageUrl);
                    httpURLConnection = (HttpURLConnection)url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    // The 3000 ms limit applies to connecting only; reads use the connection's
                    // default.
                    httpURLConnection.setConnectTimeout(3000);

                    int responseCode = httpURLConnection.getResponseCode();

                    // Any status other than 200 is treated as a failure.
                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        File file = new File(filePath);
                        file.createNewFile();

                        try
                        {
                            inputStream = httpURLConnection.getInputStream();

                            int byteread = 0;
                            byte[] buffer = new byte[4096];
                            fileOutputStream = new FileOutputStream(file);

                            // Copies in 4096-byte chunks until read returns -1 at the end of the
                            // stream.
                            while ((byteread = inputStream.read(buffer)) != -1)
                            {
                                fileOutputStream.write(buffer, 0, byteread);
                            }
                            inputStream.close();
                            fileOutputStream.close();

                            // The stored path is relative to filesDirPath, which later steps
                            // prepend again.
                            item.images.add(parentDirectory + File.separator + fileName);
                            downloadedCount++;
                            checkDownloadComplete();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // A partly written file is deleted so it is not left at the target
                            // path.
                            if (file.exists())
                            {
                                file.delete();
                            }
                            service.broadcastStatus(-1);
                        }
                        finally
                        {
                            // Closes the streams again in case the copy stopped early; errors from
                            // a second close are caught.
                            try
                            {
                                if (inputStream != null)
                                {
                                    inputStream.close();
                                }
                                if (fileOutputStream != null)
                                {
                                    fileOutputStream.close();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        // The error body is closed without being read, so the connection's
                        // resources are released.
                        InputStream errorStream = httpURLConnection.getErrorStream();
                        if (errorStream != null)
                        {
                            errorStream.close();
                        }
                        service.broadcastStatus(-1);
                    }
                }
                else
                {
                    item.images.add(parentDirectory + File.separator + fileName);
                    downloadedCount++;
                    checkDownloadComplete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                service.broadcastStatus(-1);
            }
            finally
            {
                // Runs on every path, including the early returns and the cached-file case, where
                // the connection is still null.
                if (httpURLConnection != null)
                {
                    httpURLConnection.disconnect();
                }
            }
        }


        /**
         * Maps three known localized titles to fixed folder names; any other name, including the
         * fee-list title, goes to "FeeList".
         */
        private String getItemFolderName(YGMedicalRecordItem item)
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->获取文件名-->" + item.name);

            String folderName = "";

            String medicalRecordTitle = service.context.getResources().getString(R.string.case_medical_record);
            String prescriptionListTitle = service.context.getResources().getString(R.string.case_prescription_list);
            String inspectionReportTitle = service.context.getResources().getString(R.string.case_inspection_report);
            String feeListTitle = service.context.getResources().getString(R.string.case_fee_list);


            if (item.name.equals(medicalRecordTitle))
            {
                folderName = "MedicalRecord";
            }
            else if (item.name.equals(prescriptionListTitle))
            {
                folderName = "PrescriptionList";
            }
            else if (item.name.equals(inspectionReportTitle))
            {
                folderName = "InspectionReport";
            }
            else
            {
                folderName = "FeeList";
            }

            return folderName;
        }


        @Override
        protected void onPostExecute(Integer status)
        {
            finishDownload(status);
        }

        /**
         * Only calls the base implementation, so nothing happens on the main thread when the
         * background work ends.
         */
        protected void finishDownload(Integer status)
        {
            super.onPostExecute(status);
        }


        protected void checkDownloadComplete()
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->检查下载-->检查成功条目数量-->" + checkedItems + "-目标检查条目数量-->" + itemCount + "-->下载数量-->" + downloadedCount + "目标下载数量-->" + targetDownloadCount);

            // Requires every item checked and every queued image saved. A failed image never
            // increments downloadedCount, so its task does not reach this step.
            if (checkedItems >= itemCount && downloadedCount >= targetDownloadCount && !finished)
            {
                finished = true;

                if (synchronousDate != null)
                {
                    medicalRecord.synchronousDate = synchronousDate;
                }

                // The server record's id is set before the server call; saveLocally replaces it
                // with the id the server returns.
                medicalRecord.mValmeVexServerId = recordId;

                // One local save per task is expected before the record counts as done.
                targetCheckCount = 1;
                updateToServer();
            }
        }


        /**
         * Runs after the server update succeeds. It writes the record back under the local id,
         * with items pointing at local files, and serializes those items into itemsJSON with Gson.
         */
        public void saveLocally(String mValmevexId)
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->保存到本地-->服务端ID-->" + mValmevexId);

            medicalRecord.id = oldRecordId;
            if (resultItems != null)
            {
                medicalRecord.items = resultItems;
                medicalRecord.itemsJSON = new com.google.gson.Gson().toJson(medicalRecord.items);
            }
            else
            {
                medicalRecord.items = null;
                medicalRecord.itemsJSON = "";
            }

            medicalRecord.isPending = false;
            medicalRecord.mValmeVexServerId = mValmevexId;

            // A successful save counts toward targetCheckCount; a failed one broadcasts -1, which
            // stops the service.
            service.saveRecord(medicalRecord, new SyncCallback()
            {
                @Override
                public void onSuccess()
                {
                    checkDownloadFinished();
                }

                @Override
                public void onFailure()
                {
                    service.broadcastStatus(-1);
                }
            });
        }


        /**
         * Sends the server's own items, with their original image paths, back under the server
         * record id. The server id returned is then kept as mValmeVexServerId in the local save.
         */
        public void updateToServer()
        {
            LogUtils.error(TAG, "育果服务启动--下载任务-->更新到网络端");
            // The update is addressed by the server record's id, while saveLocally later restores
            // the local id.
            medicalRecord.id = recordId;

            medicalRecord.items = recordItems;
            medicalRecord.itemsJSON = "";

            // The returned id goes to saveLocally, so the server step always comes before the
            // local save.
            service.updateMedicalRecord(medicalRecord, new UpdateCallback()
            {
                @Override
                public void onSuccess(String mValmevexId)
                {
                    saveLocally(mValmevexId);
                }

                @Override
                public void onFailed()
                {
                    service.broadcastStatus(-1);
                }
            });
        }


        public void checkDownloadFinished()
        {
            // With targetCheckCount at 1, the first successful save reports this record to the
            // service.
            checkedCount++;
            LogUtils.error(TAG, "育果服务启动--下载任务-->检查是否下载成功-->检查的数量-->" + checkedCount + "-->需要检查的数量-->" + targetCheckCount);

            if (checkedCount >= targetCheckCount)
            {
                service.onDownloadItemDone();
            }
        }
    }




    /**
     * Receives the storage key of one uploaded image.
     */
    public interface UploadCallback
    {
        void onUploaded(String targetKey);
    }


    /**
     * Uploads one local record's new images, then creates or updates the server record and saves
     * the local copy. Item checks run on a pool thread, while token requests and image uploads
     * finish through callbacks, so completion is decided by the counters tested in
     * checkUploadFinished.
     */
    public class UploadTask extends AsyncTask<String, Integer, Integer>
    {
        private YGMedicalRecord medicalRecord;
        /**
         * Server-side counterpart found by medicalRecordId, or null for a new record.
         */
        private YGMedicalRecord referenceRecord;
        /**
         * True creates the record on the server and false updates the reference record;
         * onPreExecute forces it to true when there is no reference.
         */
        public boolean isAdd;

        /**
         * Local id used for the final local save.
         */
        private String recordId;
        /**
         * Server id the record is sent under: the reference's id when updating, otherwise the
         * record's own id.
         */
        private String referenceId;
        private String remotePath;

        /**
         * Starts empty. uploadItems points it at the record's own item list, which is what gets
         * saved locally.
         */
        private List<YGMedicalRecordItem> resultItems;
        /**
         * Items sent to the server, holding reused reference paths plus the keys of newly uploaded
         * images.
         */
        private List<YGMedicalRecordItem> completedItems;
        /**
         * Finished local saves, compared against expectedCount in onImageUploaded.
         */
        private int finishedCount = 0;
        private int expectedCount = 0;
        private int uploadedImageCount = 0; //已经上传的图片数量
        private int pendingImageCount = 0;  //需要上传的图片数量
        private int checkedItemCount = 0;   //已经检查的条目数量
        private int itemCount = 0; //条目数量。

        /**
         * Makes sure the server save starts only once, even if the check is reached again.
         */
        private boolean finished = false;



        /**
         * The result is unused; progress goes through the counters and callbacks.
         */
        protected Integer doInBackground(String... params)
        {
            LogUtils.error(TAG, "育果服务启动--上载任务-->后台进行中-->" + medicalRecord.medicalRecordId);
            uploadItems();

            return null;
        }


        public UploadTask(YGMedicalRecord entity, boolean isAdd, YGMedicalRecord referenceEntity)
        {
            this.medicalRecord = entity;
            this.isAdd = isAdd;
            if (referenceEntity != null)
            {
                this.referenceRecord = referenceEntity;
            }

            LogUtils.error(TAG, "育果服务启动-->上载任务创建-->" + entity.medicalRecordId);
        }


        @Override
        protected void onPreExecute()
        {
            LogUtils.error(TAG, "育果服务启动-->上载任务准备中-->" + medicalRecord.medicalRecordId);

            if (referenceRecord == null)
            {
                isAdd = true;
            }

            resultItems = new ArrayList<YGMedicalRecordItem>();
            completedItems = new ArrayList<YGMedicalRecordItem>();
            // When adding, both ids are the record's own. When updating, the server record is
            // addressed by the reference's id, while the local save keeps the record's id.
            if (isAdd)
            {
                recordId = medicalRecord.id;
                referenceId = medicalRecord.id;
            }
            else
            {
                recordId = medicalRecord.id;
                referenceId = referenceRecord.id;
            }

            remotePath = File.separator + medicalRecordPath + File.separator + ValmeVexService.this.userId + File.separator + medicalRecord.medicalRecordId;
        }


        private void uploadItems()
        {
            LogUtils.error(TAG, "育果服务启动--上载任务-->检查需要更新图片中-->" + medicalRecord.medicalRecordId);

            if (medicalRecord.items != null && medicalRecord.items.size() > 0)
            {
                resultItems = medicalRecord.items;
                // itemCount is set before any item is checked, so checkUploadFinished cannot pass
                // while items remain.
                itemCount = resultItems.size();
                if (isAdd)
                {
                    for (int j = 0; j < resultItems.size();j++)
                    {
                        YGMedicalRecordItem item = resultItems.get(j);
                        prepareItemImages(item, null);
                    }
                }
                else
                {
                    for (int j = 0; j < resultItems.size();j++) {
                        YGMedicalRecordItem item = resultItems.get(j);
                        // Only reference items with images match by name; with no match, every
                        // image of this item is uploaded.
                        YGMedicalRecordItem referenceItem = ValmeVexService.this.findItem(referenceRecord, item.name);

                        prepareItemImages(item, referenceItem);
                    }
                }
            }
            else
            {
                // With no items, completion is checked at once and the record is sent with an
                // empty item list.
                itemCount = 0;
                checkUploadFinished();
            }
        }


        //对比参考病历的条目，区分需要上传的图片与已经存在的图片
        private void prepareItemImages(YGMedicalRecordItem item, YGMedicalRecordItem referenceItem)
        {
            LogUtils.error(TAG, "育果服务启动--上载任务-->开始检验病历条目-->" + item.name);

            // Counted first, so the finishing check for this item already sees it as checked.
            checkedItemCount++;

            YGMedicalRecordItem resultItem = new YGMedicalRecordItem();
            resultItem.name = item.name;
            resultItem.title = item.title;
            resultItem.context = item.context;
            resultItem._type = item._type;
            resultItem.images = new ArrayList<String>();

            List<String> pendingImages = new ArrayList<String>(); //需要上传的文件列表
            List<String> existedFiles = new ArrayList<String>(); //服务端已经存在的文件

            // An item without images is left out of the server list entirely.
            if (item.images == null || item.images.size() <= 0)
            {
                resultItem = null;
            }
            else if (referenceItem == null || referenceItem.images == null || referenceItem.images.size() == 0)
            {
                pendingImages.addAll(item.images);
            }
            else  //两边都存在
            {
                // Reference paths are joined, and each local file name is searched in them as a
                // substring. For example, "/ValmeVex/MedicalRecord/u1/r9/FeeList/abc.jpg" gives
                // "abc.jpg"; if the reference holds "media-record/abc.jpg", that path is reused
                // and nothing is uploaded.
                StringBuilder builder = new StringBuilder();
                for (int k = 0; k<referenceItem.images.size();k++)
                {
                    String referencePath = referenceItem.images.get(k);
                    builder.append(referencePath);
                }

                for (int k = 0;k<item.images.size();k++)
                {
                    String imagePath = item.images.get(k);
                    String imageName = lastSegment(imagePath, File.separatorChar);

                    // Names that StringUtils2 reports as null or empty are neither reused nor
                    // uploaded.
                    if (!StringUtils2.isNullOrEmpty(imageName))
                    {
                        if (builder.toString().contains(imageName))
                        {
                            // The reused entry is the first reference path containing the name; if
                            // findFullPath returns null, the image is neither reused nor uploaded.
                            String existingPath = findFullPath(referenceItem.images, imageName);
                            if (!StringUtils2.isNullOrEmpty(existingPath))
                            {
                                existedFiles.add(existingPath);
                            }
                        }
                        else
                        {
                            pendingImages.add(imagePath);
                        }
                    }
                }
            }

            if (resultItem != null)
            {
                if (resultItem.images != null)
                {
                    resultItem.images.clear();
                }
                else
                {
                    resultItem.images = new ArrayList<String>();
                }

                if (existedFiles.size() > 0)
                {
                    resultItem.images.addAll(existedFiles);
                }

                // The item joins the server list before its uploads finish, and onUploaded appends
                // each new key to it later.
                completedItems.add(resultItem);

                // Items needing no upload check completion right away; items with uploads check
                // from onUploaded instead.
                if (pendingImages.size() > 0)
                {
                    uploadImages(resultItem, pendingImages);
                }
                else
                {
                    checkUploadFinished();
                }
            }
            else
            {
                checkUploadFinished();
            }
        }


        public void uploadImages(YGMedicalRecordItem item, List<String> images)
        {
            LogUtils.error(TAG, "育果服务启动--上载任务-->开始批量上传-->" + item.name);

            // The pending total grows across all items, so the shared uploaded count must reach
            // the sum for every item before the record is sent.
            pendingImageCount += images.size();

            for (int j = 0;j<images.size();j++)
            {
                uploadImage(item, images.get(j));
            }
        }

        public void uploadImage(YGMedicalRecordItem item, String fileName)
        {
            LogUtils.error(TAG, "育果服务启动--上载任务-->开始上传-->" + item.name + "-->文件路径-->" + fileName);

            // Each image first asks the API for an upload token with prefix "media-record", then
            // uploads with that token on the pool.
            RequestParams requestParams = new RequestParams();
            requestParams.put("prefix", "media-record");

            new ApiRequest("/upload/request", requestParams, "", new HttpResponseHandler<JSONObject>()
            {
                @Override
                public void handleData(JSONObject jsonData)
                {
                    // optString gives an empty string when the response has no token.
                    String token = jsonData.optString("token");

                    new ImageUploadTask(new UploadCallback()
                    {
                        @Override
                        public void onUploaded(String uploadedKey)
                        {
                            // The key is added to the item before the finish check, so the
                            // record sent to the server holds this image.
                            item.images.add(uploadedKey);
                            uploadedImageCount++;
                            if (uploadedImageCount >= pendingImageCount)
                            {
                                checkUploadFinished();
                            }
                        }
                    }, fileName, token).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onErrorResponse(HttpError error)
                {
                    // A failed token request broadcasts -1, which stops the service; the image is
                    // not counted.
                    ValmeVexService.this.broadcastStatus(-1);
                }
            });
        }


        /**
         * Returns the first path containing the name as a substring, or null for a null or empty
         * list, an empty name or no match.
         */
        public String findFullPath(List<String> images, String name)
        {
            LogUtils.error(TAG, "育果服务启动--上载任务-->得到完整路径-->" + name);

            String result = null;
            if (images != null && images.size() > 0)
            {
                if (!StringUtils2.isNullOrEmpty(name))
                {
                    for (int i = 0; i<images.size();i++)
                    {
                        String fullPath = images.get(i);

                        if (fullPath.contains(name))
                        {
                            result = fullPath;
                            break;
                        }
                    }
                }
            }

            return result;
        }


        //所有条目检查完毕且图片上传完成后，保存到服务器
        public void checkUploadFinished()
        {
            LogUtils.error(TAG, "上载任务-->育果服务检测上载--->");
            // Requires every item checked and every pending image uploaded; pendingImageCount only
            // covers items checked so far.
            if (checkedItemCount >= itemCount && uploadedImageCount >= pendingImageCount && !finished)
            {
                finished = true;

                if (synchronousDate != null)
                {
                    medicalRecord.synchronousDate = synchronousDate;
                }

                // Holds the server id the record is sent under; saveLocally replaces it with the
                // id the server returns.
                medicalRecord.mValmeVexServerId = referenceId;

                // One local save is expected before the record counts as done.
                expectedCount = 1;
                saveToServer();
            }
        }


        /**
         * Runs after the server call succeeds. The record is saved under its local id with its own
         * items serialized by Gson, not the reduced list sent to the server.
         */
        public void saveLocally(String mValmevexId)
        {
            LogUtils.error(TAG, "上载任务-->保存到本地-->");

            medicalRecord.id = recordId;
            if (resultItems != null)
            {
                medicalRecord.items = resultItems;
            }
            else
            {
                medicalRecord.items = new ArrayList<YGMedicalRecordItem>();
            }

            medicalRecord.isPending = false;
            medicalRecord.itemsJSON = new com.google.gson.Gson().toJson(medicalRecord.items);
            medicalRecord.mValmeVexServerId = mValmevexId;

            // Saves through MedicalRecordLoader directly; success leads to onImageUploaded and a
            // failure broadcasts -1.
            MedicalRecordLoader.saveRecord(medicalRecord, new MedicalRecordLoader.RecordListListener()
            {
                @Override
                public void onSuccess()
                {
                    onImageUploaded();
                }

                @Override
                public void onFailure()
                {
                    ValmeVexService.this.broadcastStatus(-1);
                }
            });
        }


        public void saveToServer()
        {
            LogUtils.error(TAG, "上载任务--保存到服务器-->");

            // The server call is addressed by referenceId; saveLocally switches back to recordId.
            medicalRecord.id = referenceId;

            if (completedItems != null)
            {
                medicalRecord.items = completedItems;
            }
            else
            {
                medicalRecord.items = new ArrayList<YGMedicalRecordItem>();
            }

            // isAdd selects a create request, otherwise an update of the reference record; both
            // pass the returned server id to saveLocally.
            if (isAdd)
            {
                LogUtils.error(TAG, "上载任务--增加保存到服务器-->");
                ValmeVexService.this.addMedicalRecord(medicalRecord, new AddCallback()
                {
                    @Override
                    public void onAdded(String mValmevexId)
                    {
                        saveLocally(mValmevexId);
                    }

                    @Override
                    public void onFailed()
                    {
                        ValmeVexService.this.broadcastStatus(-1);
                    }
                });
            }
            else
            {
                LogUtils.error(TAG, "上载任务--修改保存到服务器-->");
                ValmeVexService.this.updateMedicalRecord(medicalRecord, new UpdateCallback()
                {
                    @Override
                    public void onSuccess(String mValmevexId)
                    {
                        saveLocally(mValmevexId);
                    }

                    @Override
                    public void onFailed()
                    {
                        ValmeVexService.this.broadcastStatus(-1);
                    }
                });
            }
        }



        /**
         * Counts finished local saves; reaching expectedCount advances the service's upload
         * counter by one record.
         */
        public void onImageUploaded()
        {
            finishedCount++;
            LogUtils.error(TAG, "--UploadImageTask--checkUploadSuccess-->");

            if (finishedCount >= expectedCount)
            {
                onUploadProgress();
            }
        }


        /**
         * Uploads one local file to Qiniu storage with the given token and reports the resulting
         * key through the callback.
         */
        class ImageUploadTask extends AsyncTask<String, Integer, Integer> {
            private UploadCallback callback;
            private String fileName;
            private String uploadToken;
            /**
             * Key reported by the storage completion handler.
             */
            private String uploadedKey = "";

            private UploadManager uploadManager;


            public ImageUploadTask (UploadCallback callback, String fileName, String uploadToken)
            {
                this.callback = callback;
                this.fileName = fileName;
                this.uploadToken = uploadToken;
            }


            @Override
            protected void onPreExecute()
            {

            }


            @Override
            protected Integer doInBackground(String... params) {
                List<Double> percent = new ArrayList<Double>();
                percent.add(0.0);
                // The options carry only a progress handler with an empty body; the other
                // arguments are left null or false.
                UploadOptions uploadOptions = new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {

                            }
                        }, null);

                // fileName is treated as a path relative to filesDirPath.
                String name = lastSegment(fileName, File.separatorChar);
                // A file that resolves outside filesDirPath fails with -1. When no name is found,
                // nothing is uploaded and the callback never runs, so this image is not counted.
                if (!StringUtils2.isNullOrEmpty(name)
                        && !ValmeVexService.this.isInsideFilesDir(new File(MedicalRecordActivity.filesDirPath + fileName)))
                {
                    ValmeVexService.this.broadcastStatus(-1);
                }
                else if (!StringUtils2.isNullOrEmpty(name))
                {
                    // The put call completes asynchronously, so doInBackground returns right after
                    // starting the upload and complete runs later.
                    uploadManager = new UploadManager(ApiUrls.uploadConfiguration());
                    // The storage key is "media-record/<last segment>". For example,
                    // "/ValmeVex/MedicalRecord/u1/r9/FeeList/abc.jpg" is stored as
                    // "media-record/abc.jpg".
                    uploadManager.put(MedicalRecordActivity.filesDirPath + fileName, "media-record" + File.separator + name, uploadToken,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info,
                                                     JSONObject response) {
                                    uploadedKey = key;

                                    // A failed upload, or a missing callback, broadcasts -1
                                    // instead.
                                    if (info.isOK() && callback != null)
                                    {
                                        callback.onUploaded(uploadedKey);
                                    }
                                    else
                                    {
                                        ValmeVexService.this.broadcastStatus(-1);
                                    }
                                }
                            }, uploadOptions);
                }

                return null;
            }

            /**
             * Progress hooks with empty bodies; onProgressUpdate and onPostExecute forward to
             * them.
             */
            protected void reportProgress(Integer... percentage) {

            }


            protected void reportProgressStep(Integer percentage) {

            }

            @Override
            protected void onProgressUpdate(Integer... values)
            {
                reportProgress(values);
            }


            @Override
            protected void onPostExecute(Integer result)
            {
                reportProgressStep(result);
            }
        }
    }


    /**
     * Result of a local save, used by the download task.
     */
    public interface SyncCallback
    {
        void onSuccess();
        void onFailure();
    }


    /**
     * Result of a server update; onSuccess receives the id from the server's response.
     */
    public interface UpdateCallback
    {
        void onSuccess(String mValmevexId);
        void onFailed();
    }


    /**
     * Result of a server create; onAdded receives the new record's id.
     */
    public interface AddCallback
    {
        void onAdded(String mValmeVexId);
        void onFailed();
    }


    //  添加病历到服务器
    public void addMedicalRecord(YGMedicalRecord record, final AddCallback callback)
    {
        LogUtils.error(TAG, "增加开始---->>>>>>");

        // Optional fields are added only when set, and a fee of -1 means none is sent. A date is
        // sent as "yyyy-MM-dd", for example "2020-01-31", and synchronousDate as "yyyy-MM-dd
        // HH:mm:ss".
        RequestParams requestParams = new RequestParams();
        requestParams.put("patient", record.patient);
        if (record.date != null) {
            String dateStr = DateUtils.formatDateWithPattern(record.date,
                    "yyyy-MM-dd");
            requestParams.put("date", dateStr);

        }
        requestParams.put("hospitalName", record.hospitalName);
        requestParams.put("medicalRecordId", record.medicalRecordId);
        // A created record is always sent as not pending.
        requestParams.put("isPending", false);

        if (record.ygHospital != null && !StringUtils2.isNullOrEmpty(record.ygHospital.id)) {
            requestParams.put("hospital", record.ygHospital.id);
        }
        if (!StringUtils2.isNullOrEmpty(record.departmentName)) {
            requestParams.put("departmentName", record.departmentName);
        }
        requestParams.put("diseaseName", record.diseaseName);
        if (record.fee != -1) {
            requestParams.put("fee", record.fee);
        }
        if (!StringUtils2.isNullOrEmpty(record.desc)) {
            requestParams.put("desc", record.desc);
        }
        // An empty item list is left out of the create request.
        if (record.items != null && record.items.size() > 0) {
            requestParams.put("items", record.items);
        }
        if (record.synchronousDate != null) {
            String synDate = DateUtils.formatDateWithPattern(
                    record.synchronousDate, "yyyy-MM-dd HH:mm:ss");
            requestParams.put("synchronousDate", synDate);
        }

        new ApiRequest3("/user/medicalRecord", requestParams, requestParams.toObjectMap(), new HttpResponseHandler<YGMedicalRecord>() {
            @Override
            public void handleData(YGMedicalRecord result) {
                if (callback != null)
                {
                    // The callback receives the id of the record in the server's response.
                    callback.onAdded(result.id);
                }

                LogUtils.error(TAG, "增加成功---->>>>>>");
            }

            @Override
            public void onErrorResponse(HttpError error) {
                if (callback != null)
                {
                    callback.onFailed();
                }
                // The callback runs before the base handler's default error handling.
                super.onErrorResponse(error);
            }
        });
    }


    //  修改病历
    public void updateMedicalRecord(YGMedicalRecord record, final UpdateCallback callback) {
        LogUtils.error(TAG, "修改开始---->>>>>>");

        RequestParams requestParams = new RequestParams();
        requestParams.put("medicalRecordId", record.medicalRecordId);
        requestParams.put("patient", record.patient);
        if (record.date != null) {
            String dateStr = DateUtils.formatDateWithPattern(record.date, "yyyy-MM-dd");
            requestParams.put("date", dateStr);

        }

        requestParams.put("hospitalName", record.hospitalName);
        // Unlike a create, an update sends the record's own isPending.
        requestParams.put("isPending", record.isPending);

        if (record.ygHospital != null && !StringUtils2.isNullOrEmpty(record.ygHospital.id)) {
            requestParams.put("hospital", record.ygHospital.id);
        }
        if (!StringUtils2.isNullOrEmpty(record.departmentName)) {
            requestParams.put("departmentName", record.departmentName);
        }
        requestParams.put("diseaseName", record.diseaseName);
        if (record.fee != -1) {
            requestParams.put("fee", record.fee);
        }
        if (!StringUtils2.isNullOrEmpty(record.desc)) {
            requestParams.put("desc", record.desc);
        }
        // An empty but non-null item list is still sent, so an update can clear the server's
        // items.
        if (record.items != null) {
            requestParams.put("items", record.items);
        }
        if (record.synchronousDate != null)
        {
            String synDate = DateUtils.formatDateWithPattern(
                    record.synchronousDate, "yyyy-MM-dd HH:mm:ss");
            requestParams.put("synchronousDate", synDate);
        }

        // record.id is passed alongside the ":id" path; both tasks set it to the server record's
        // id before calling.
        new ApiUpdateRequest("/user/medicalRecord/:id", record.id, requestParams.toObjectMap(), new HttpResponseHandler<YGMedicalRecord>()
        {
            @Override
            public void handleData(YGMedicalRecord result)
            {
                if (callback != null)
                {
                    callback.onSuccess(result.id);
                }

                LogUtils.error(TAG, "修改成功---->>>>>>");
            }

            @Override
            public void onErrorResponse(HttpError error)
            {
                if (callback != null)
                {
                    callback.onFailed();
                }

                super.onErrorResponse(error);
            }
        });
    }




    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Nulled after unregistering so that a second call does not unregister twice.
        if (stopReceiver != null)
        {
            context.unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    /**
     * Handles the stop action registered in onCreate: it clears the "service_yu_guo_start_key"
     * flag in the config preferences and stops the service. Tasks already started are not
     * cancelled here.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtils.error(TAG, "收到停止动作，正在停止中。。。");

            SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", false);
            stopSelf();
        }
    };


    /**
     * Forwards MedicalRecordLoader's save result to the callback; a null callback is allowed.
     */
    public void saveRecord(YGMedicalRecord entity, final SyncCallback callback)
    {
        MedicalRecordLoader.saveRecord(entity, new MedicalRecordLoader.RecordListListener()
        {
            @Override
            public void onSuccess()
            {
                if (callback != null)
                {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.onFailure();
                }
            }
        });
    }


    /**
     * Log tag for every LogUtils.error call in the service.
     */
    private static final String TAG = "ValmeVexService";
}
