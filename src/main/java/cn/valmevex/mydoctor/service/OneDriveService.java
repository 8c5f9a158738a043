/*
 * Synchronizes medical records with a cloud store, one direction per start. The start intent
 * supplies a JSON array of records, a reference array, an optional sync timestamp and an operation
 * type, where 1 means download and any other value except -1 means upload. Either path first
 * resolves a root item and the user folder path through CloudSync, then runs one AsyncTask per
 * record that counts its finished asynchronous steps. Each finished record goes into
 * syncedRecords. When the shared counter reaches the record count, broadcastStatus(100) saves them
 * through MedicalRecordLoader, broadcasts and stops; -1 broadcasts and stops at once, and 1
 * reports progress.
 */
package cn.valmevex.mydoctor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.cloud.CloudSync;
import cn.valmevex.mydoctor.cloud.SessionKey;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.model.YGMedicalRecord;
import cn.valmevex.mydoctor.model.YGMedicalRecordItem;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.ListUtils;
import cn.valmevex.mydoctor.utils.IoUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.google.gson.Gson;
import com.c.a.d.l;
import com.c.a.d.q;
import com.valmevex.yuguolibrary.text.ImageFiles;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The task classes are inner classes, so their callbacks read customRootItem, context and app from
 * the running instance and report into its syncedRecords and counters.
 */
public class OneDriveService extends Service{
	  /**
     * 上下文
     */
    private Context context;
    /**
     * 待操作的病历集合
     */
    private List<YGMedicalRecord> records;
    /**
     * 参考病历集合，用于比较
     */
    private List<YGMedicalRecord> referenceRecords;    
    /**
     * 云客户端
     */
	private l cloudClient;
    /**
     * 用户id
     */
    private String userId = "";
    /**
     * 所有同步完成的病历集合
     */
    List<YGMedicalRecord> syncedRecords;
    /**
     * 已处理的下载数量
     */
    private int processedCount = 0;
    /**
     * 已处理的上传数量
     */
    private int successCount = 0;
    /**
     * 操作类型，1为下载
     */
   int operationType;

    /**
     * 根目录
     */
    q rootItem;
    /**
     * 自定义根目录
     */
    q customRootItem;
    /**
     * 应用实例
     */
    ValmevexApplication app = ValmevexApplication.getInstance();
	/**
	 * 服务是否停止
	 */
	private boolean stopped = false;
    /**
     * 是否发送广播
     */
    private boolean broadcastSent = false;
    /**
     * 同步时间
     */
    private Date syncDate = null;

    /**
     * Only feeds the log line in broadcastStatus; it is post-incremented there, so the first call
     * logs 0.
     */
    private int broadcastCount = 0;

	@Override
	public void onCreate() {
		LogUtils.error("OneDriveService", "onCreate-->");
		context = this;
		// userId keeps its initial value when getCurrentUser returns null.
		YGUser user = ValmevexApplication.getInstance().getCurrentUser();
		if(user!=null){
			userId =user.id;
		}
		super.onCreate();
		//广播注册
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordering when the stop action is sent as an ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("cn.valmevex.mydoctor.STOP_SYNCHRONOUS_BROADCAST_ACTION");
        // Registered here and unregistered in onDestroy, so stop requests are heard for the whole
        // service lifetime.
        context.registerReceiver(stopReceiver, filter);
	}
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.error("OneDriveService", "服务启动-->");
		// super.onStartCommand below returns the platform default, which for current targets is
		// sticky, so a restart after the process is killed can deliver a null intent; it is
		// handled by stopping.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		//同步数据准备
		String recordsJson =
				intent.getStringExtra("operation_data_key");
        String referenceJson =
                intent.getStringExtra("reference_data_key");
        // A missing or non-positive timestamp leaves syncDate null, so the success handlers keep
        // each record's own synchronousDate.
        long dateStamp = intent.getLongExtra("synchronous_date_key",0);
        if (dateStamp>0){
            syncDate = new Date(dateStamp);
        }
        // parseRecords returns null for a missing or malformed extra, which the test below treats
        // like an empty list.
        records = parseRecords(recordsJson);
        referenceRecords = parseRecords(referenceJson);
        // Recreated on every start; only records reported to a success handler are added, and they
        // are saved together once at the end.
        syncedRecords = new ArrayList<>();

		//同步操作类型
		operationType =
				intent.getIntExtra("operation_type_key",-1);
		// With nothing to do, status 100 finds syncedRecords empty, so it skips the save,
		// broadcasts and stops the service.
		if (records == null || records.size() == 0 || operationType == -1){
            broadcastStatus(100);
        }else if (operationType == 1){
            checkDownloadConditions();
        }else{
            checkUpload();
        }
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * 检查下载的条件
     */
	public void checkDownloadConditions(){
		// Downloading is needed only if at least one record has serverOneDrive state 12;
		// startDownload applies the same test to each record.
		LogUtils.error("OneDriveService", "检查下载必备条件-->");
		boolean shouldDownload = false;
		if(records != null && records.size()>0){
			for (int i = 0; i< records.size(); i++){
				YGMedicalRecord record = records.get(i);
				if(record!=null){
					if(record.serverState.serverOneDrive
							== 12){
						shouldDownload = true;
						break;
					}
				}
			}
			if(shouldDownload){
                // The folder walk must finish first because DownloadTask resolves each record
                // folder under customRootItem, which is set just before onReady.
                final OneDriveService service = this;
                checkRootFolder(false, new ReadyCallback() {
                    @Override
                    public void onReady() {
                        service.startDownload();
                    }
                });
            }else{
                // stopped makes broadcastStatus skip the save branch, so the service only
                // broadcasts 100 and stops.
                stopped = true;
                broadcastStatus(100);
            }
		}else{
            stopped = true;
            broadcastStatus(100);
        }
	}

    /**
     * 开始下载
     */
    public void startDownload(){
		// Every record either starts a DownloadTask or is reported done at once, null records
		// included, so processedCount can reach records.size(). Example: states 12, 0, 12 start
		// two tasks and report the middle record immediately.
		LogUtils.error("OneDriveService", "开始下载-->");
		for (int i = 0; i <records.size(); i++){
			YGMedicalRecord record = records.get(i);
			if (record!=null){
				//要求下载
				if(record.serverState.serverOneDrive == 12){
					//本地没有的病历下载
					YGMedicalRecord referenceRecord =
							findRecordById(record.medicalRecordId);
					// No reference record with the same medicalRecordId means a fresh download;
					// otherwise the local copy is passed so images it lists that the new record
					// drops can be deleted.
					if(referenceRecord == null){
						addDownload(record);
					}else{
						//更新病历
						updateDownload(record,referenceRecord);
					}
				}else{
					onDownloadSuccess(record);
				}
			}else{
				onDownloadSuccess(record);
			}
		}
	}

	/**
	 * 新增的下载
	 */
	public void addDownload(YGMedicalRecord record){
		LogUtils.error("OneDriveService", "添加下载-->");
        // The thread pool executor lets records run in parallel instead of queueing on the serial
        // default used by execute().
        new DownloadTask(record,true,null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * 修改病历下载
	 */
	public void updateDownload(YGMedicalRecord record,YGMedicalRecord oldRecord){
		LogUtils.error("OneDriveService", "更新下载-->");
		new DownloadTask(record,false,oldRecord)
		        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * 检查上传
     */
    public void checkUpload() {
		// Upload always goes through createCustomRoot; customRootItem is tested again because the
		// last path step can hand back a null item.
		LogUtils.error("OneDriveService", "检查上载-->");
        final OneDriveService service = this;
        checkRootFolder(true, new ReadyCallback() {
            @Override
            public void onReady() {
                if (customRootItem != null) {
                    service.startUpload();
                }else{
                    broadcastStatus(-1);
                }
            }
        });
    }

    /**
     * 开始上载
     */
	public void startUpload(){
		// Mirrors startDownload with state 2 as the trigger; all other records, null or not, go
		// straight to onUploadSuccess so successCount can still reach records.size().
		LogUtils.error("OneDriveService", "开始上载-->");
		for (int i = 0; i < records.size(); i++){
			YGMedicalRecord record = records.get(i);
			if (record!=null){
				//要求上传
				if(record.serverState.serverOneDrive == 2){
					// A matching reference record turns the upload into an update that also
					// removes cloud images the new item lists no longer contain.
					YGMedicalRecord referenceRecord =
							findRecordById(record.medicalRecordId);
                    //上传新病历
					if(referenceRecord == null){
						addUpload(record);
					}else{
						//修改现有病历
						updateUpload(record,referenceRecord);
					}
				}else{
					onUploadSuccess(record);
				}
			}else{
				onUploadSuccess(record);
			}
		}
	}


	/**
	 * 更新上传
	 */
	public void updateUpload(YGMedicalRecord record,YGMedicalRecord oldRecord){
		LogUtils.error("OneDriveService", "更新上载->");
        new UploadTask(record,false,oldRecord)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * 添加上传
	 */
	public void addUpload(YGMedicalRecord record){
		LogUtils.error("OneDriveService", "添加上载-->");
        new UploadTask(record,true,null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * 检查云端根目录是否存在
     */
    private void checkRootFolder(final boolean isUpload, final ReadyCallback callback) {
		// Gets the client from the application, fetches the top item, then walks the user folder
		// path. A failure at any step broadcasts -1, which stops the service.
		LogUtils.error("OneDriveService", "检查root根目录是否存在-->");
        if(app!=null){
        	try {
				cloudClient = app.getService();
			} catch (Exception e) {
				e.printStackTrace();
				broadcastStatus(-1);
			}
		}else{
			broadcastStatus(-1);
		}
        // fetchItem reports through onFound or onNotFound; a null found item is handled like not
        // found.
        if (cloudClient!=null){
            CloudSync.fetchItem(cloudClient.人之初().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(), new CloudSync.FileCallback() {
                @Override
                public void onFound(q item) {
                    // rootItem is the starting point for both folder walks below, so it must be
                    // assigned before either is called.
                    rootItem = item;
                    if (rootItem!=null){
                        // Upload walks the user path without storing session keys; download also
                        // records each step with app.addSessionKey.
                        if (isUpload) {
                            createCustomRoot(callback);
                        }else{
                            checkCustomRootFolder(callback);
                        }
                    }else{
                        broadcastStatus(-1);
                    }
                }

                @Override
                public void onNotFound() {
                    broadcastStatus(-1);
                }
            });
        }else{
        	broadcastStatus(-1);
        }
    }
    /**
     * 检查自定义根目录是否存在
     * @param callback 准备完成的回调
     */
    private void checkCustomRootFolder(final ReadyCallback callback){
		// CloudSync.findPath calls onStepDone once per element of the user path, passing the
		// step's index. Each matching SessionKey gets its parent and file and is stored in the
		// application. Only the last index sets customRootItem and fires onReady.
		LogUtils.error("OneDriveService", "检查自定义根目录是否存在-->");
        final List<SessionKey> userFolders = CloudSync.getUserFolderPath();
        if (userFolders!=null){
            CloudSync.findPath(rootItem, userFolders, 0, false, new CloudSync.StepCallback() {
                @Override
                public void onStepDone(q item, int index, q customItem) {
                    final SessionKey key = userFolders.get(index);
                    key.parent = customItem;
                    key.file = item;
                    app.addSessionKey(key);
                    // Example: a three-folder path fires steps 0, 1 and 2, and only step 2
                    // completes the setup.
                    if(index == userFolders.size()-1){
						//创建完成
                        customRootItem = item;
                        if (callback!=null){
							//准备完成
                            callback.onReady();
                        }
                    }
                }
                @Override
                public void onItemFailed(int index) {
					//创建失败
                    broadcastStatus(-1);
                }
            });
        }
    }

    /**
     * 创建自定义根目录
     */
    private void createCustomRoot(final ReadyCallback callback){
		// Same walk as checkCustomRootFolder but without touching session keys; the last step's
		// item becomes customRootItem.
		LogUtils.error("OneDriveService", "创建自定义根目录-->");
        final List<SessionKey> list = CloudSync.getUserFolderPath();
        if (list!=null){
            CloudSync.findPath(rootItem, list, 0, false, new CloudSync.StepCallback() {
                @Override
                public void onStepDone(q item, int index, q child) {
                    if (index == list.size()-1){
						//记录到服务以用于其他操作
                        customRootItem = item;
                        if(callback!=null){
                            callback.onReady();
                        }
                    }
                }
                @Override
                public void onItemFailed(int index) {
                    broadcastStatus(-1);
                }
            });
        }
    }

    /**
     * 获得文件名
     */
    private String getFileName(String path, char separatorChar) {
		// Returns the text after the last separator, or a single space when there is none, when
		// the path ends with it, or when its only occurrence is at index 0. Example: "img/a.jpg"
		// with '/' gives "a.jpg", while "/a.jpg" gives " " because lastIndexOf returns 0, which
		// fails the > 0 test.
		LogUtils.error("OneDriveService", "获得文件夹名称-->");
        String name;
        int lastSeparatorIndex = path.lastIndexOf(separatorChar);
        int lastIndex = path.length();
        if (lastSeparatorIndex > 0){
            //如果以分隔符结尾
            if(lastSeparatorIndex+1 == lastIndex){
                name = " ";
            }else{
                name = path.substring(lastSeparatorIndex+1, path.length());
            }
        }else{
            name = " ";
        }
        return name;
    }

    /**
     * 获得病历
     */
    private YGMedicalRecord findRecordById(String recordId) {
		// Linear search returning the first reference record with a non-empty, equal
		// medicalRecordId, or null when the list is null, empty or has no match; a null recordId
		// never matches.
		LogUtils.error("OneDriveService", "-->获得对应病历-->");
        YGMedicalRecord recordItem = null;
        if (referenceRecords != null && referenceRecords.size() > 0){
            for (int i = 0; i< referenceRecords.size(); i++){
               YGMedicalRecord item =
                        referenceRecords.get(i);
                if (!StringUtils2.isNullOrEmpty(item.medicalRecordId)
                        && item.medicalRecordId.equals(recordId)){
                    recordItem = item;
                    break;
                }
            }
        }
        return recordItem;
    }

	/**
	 * 下载成功的处理
	 */
	private void onDownloadSuccess(YGMedicalRecord record) {
		// Called once per record, either directly from startDownload or when a DownloadTask closes
		// its last slot. It sends progress 1 on every call and status 100 once processedCount
		// reaches records.size(). Example: with four records, the fourth call sends 1 and then
		// 100.
		LogUtils.error("OneDriveService", "-->下载成功-->");
		if (record != null){
            // Built here, after removeMissingImages has pruned the lists, so the saved JSON
            // matches the images actually present.
            record.itemsJSON = new Gson().toJson(record.items);
			if (syncDate!=null){
			    record.synchronousDate = syncDate;
            }
            syncedRecords.add(record);
		}
		processedCount++;
		broadcastStatus(1);
		if(records!=null && processedCount >= records.size()){
			broadcastStatus(100);
		}else if(records == null){
            broadcastStatus(100);
        }
 	}


	/**
	 * Converts each array element with JsonEntityMapper and casts it; any exception, such as from
	 * a malformed string, yields null rather than a partial list.
	 */
	private List<YGMedicalRecord> parseRecords(String json){
        LogUtils.error("OneDriveService", "-->解析json数据成队形集合-->");
		List<YGMedicalRecord> recordList;
		try {
			JSONArray jsonArray  = new JSONArray(json);
			recordList = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++){
				recordList.add((YGMedicalRecord)JsonEntityMapper.fromJson(jsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			recordList = null;
		}
		return recordList;
	}

    /**
     * 上传成功的操作
     */
 	private void onUploadSuccess(YGMedicalRecord record) {
		// Same bookkeeping as onDownloadSuccess, counted in successCount; one service start drives
		// only one of the two counters.
		if (record != null){
            record.itemsJSON = new Gson().toJson(record.items);
            if (syncDate!=null){
                record.synchronousDate = syncDate;
            }
			syncedRecords.add(record);
		}
			successCount++;
		LogUtils.error("OneDriveService", "-->上传成功--成功总数量->"+successCount+"--目标数量-->"+records.size());
 		broadcastStatus(1);
        if (records!=null && successCount >=records.size()){
            broadcastStatus(100);
        }else if(records == null){
			broadcastStatus(100);
		}
    }

    /**
     * 发送广播
     */
    void broadcastStatus(final int type) {
		// Status 100 with unsaved results first saves syncedRecords and calls itself again from
		// either save callback, so a failed save still broadcasts 100. Other statuses, and the
		// re-entry, send the broadcast directly; -1 and 100 then stop the service.
		LogUtils.error("OneDriveService", "-->发送广播-->");
        Log.e("OneDriveService", "-->发送广播"+type+"--操作类型：-->"+operationType
				+"--数量-->"+broadcastCount++);
		// broadcastSent is set before saving; without it the re-entrant call would start another
		// save instead of broadcasting.
		if (!stopped && !broadcastSent && syncedRecords!=null && syncedRecords.size()>0 && type == 100){//全部执行完成时先保存同步结果
            broadcastSent = true;
            MedicalRecordLoader.saveRecords(
                    syncedRecords, new MedicalRecordLoader.RecordListListener() {
                @Override
                public void onSuccess() {
                    broadcastStatus(type);
                }

                @Override
                public void onFailure() {
                    broadcastStatus(type);
                }
            });
        }else{
            Intent intent = new Intent();
            intent.setAction("cn.valmevex.mydoctor.MEDICAL_RECORD_DATA_ACTION");
            intent.putExtra("operation_type_key", operationType);
            // Receivers tell results apart by operation_type_key, the fixed server_type and
            // service_type carrying -1, 1 or 100.
            intent.putExtra("server_type", 2);
            intent.putExtra("service_type", type);
            context.sendBroadcast(intent);
            // -1 and 100 end the service; 1 only reports progress.
            if (type== -1
                     || type == 100){
                stopSelf();
			}
        }
    }

	public void onDestroy() {
		super.onDestroy();
		// Nulling the field keeps a later pass through this check from unregistering the same
		// receiver again.
		if(stopReceiver!=null){
			context.unregisterReceiver(stopReceiver);
			stopReceiver = null;
		}
	}

	/**
	 * Clears the start flag through SpUtils before stopping, so code reading that flag sees false
	 * after a stop request; stopSelf then leads to onDestroy.
	 */
	public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.error("OneDriveService","收到停止动作，正在停止中。。。");
			SpUtils.putConfigBoolean(context, "service_yu_guo_start_key", false);
			OneDriveService.this.stopSelf();
		}
	};

	/**
	 * Fired once the user folder path is resolved and customRootItem is set.
	 */
	public interface ReadyCallback {
	    void onReady();
    }

    /**
     * doInBackground only starts a chain of CloudSync callbacks. Progress uses slots:
     * expectedCount holds the slots to fill and done the slots closed. Every branch ends in
     * checkAsyncComplete, and when done reaches expectedCount the missing images are pruned and
     * the record goes to onDownloadSuccess.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Integer> {
        private YGMedicalRecord record;
        private YGMedicalRecord oldRecord;
        private boolean isNew = false;
        /**
         * 等待的异步操作数量，此全部完成才能回调，以完成下载
         */
        private int expectedCount = 0;
        /**
         * 已经完成的异步数量，每次检查时+
         */
        private int done = 0;

        /**
         * Running total of image lists' sizes added in checkItemImages.
         */
        private int number = 0;

        /**
         * Incremented once per finished image in onItemDownloaded.
         */
        private int finishedNumber = 0;

        /**
         * Maps an item's image list object to the paths not found in the cloud, so
         * removeMissingImages can strip them from that same list later.
         */
        private Map<List<String>,List<String>> missingFiles = new HashMap<>();

		public DownloadTask(YGMedicalRecord record,boolean isNew,YGMedicalRecord oldRecord) {
			super();
			LogUtils.error("OneDriveService", "下载任务创建-->");
			this.record = record;
			this.isNew = isNew;
			if (oldRecord!=null){
				this.oldRecord = oldRecord;
			}
		}

		@Override
		protected void onPreExecute() {
			LogUtils.error("OneDriveService", "下载任务-->准备中-->");
			// A missing old record always forces the new-record path, whatever isNew the
			// constructor received.
			if (oldRecord == null){
				isNew = true;
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			LogUtils.error("OneDriveService", "下载任务-->后台运行中。。。-->");
			// Completion is signalled through checkAsyncComplete; onPostExecute only receives this
			// null.
			findRecordFolder();
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			LogUtils.error("OneDriveService", "下载任务-->异步任务完成-->");
			super.onPostExecute(integer);
		}

		/**
		 * 1，检查病历对应的文件夹是否存在
		 */
		private void findRecordFolder(){
			// Builds a one-element path named after medicalRecordId and resolves it under
			// customRootItem; the resolved item goes to checkRecordFolder.
			LogUtils.error("OneDriveService", "下载任务-->检查病历对应文件夹-->");
			List<SessionKey> localList = new ArrayList<>();
			SessionKey sessionKey = new SessionKey();
			sessionKey.name = record.medicalRecordId;
			localList.add(sessionKey);
			CloudSync.findPath(customRootItem, localList, 0, true, new CloudSync.StepCallback() {
				@Override
				public void onStepDone(q item, int index, q cloudItem) {
					checkRecordFolder(item);
				}
				@Override
				public void onItemFailed(int index) {
					broadcastStatus(-1);
				}
			});
		}

		/**
		 * 2，检查病历子文件夹
		 */
		private void checkRecordFolder(q item){
			LogUtils.error("OneDriveService", "下载任务-->检查病历子文件夹-->" + record.medicalRecordId);
			if (record.items!=null && record.items.size()>0){
                // One slot per item is reserved before any lookup starts, so an early finishing
                // item cannot complete the record while others are still pending.
                expectedCount = record.items.size();
				for (int i = 0;i < record.items.size();i++){
					YGMedicalRecordItem recordItem = record.items.get(i);
					if (recordItem!=null){
						if (isNew){
							checkDownloadFolder(item,recordItem,null);
						}else{
							// For updates, the old record's item with the same name and at least
							// one image is fetched, so images it lists that the new item drops can
							// be deleted locally.
							checkDownloadFolder(item,recordItem,getRecordItem(oldRecord,recordItem.name));
						}
					}else{
						checkAsyncComplete();
					}
				}
			}else{
				// With no items, this single call against expectedCount 0 completes the record at
				// once.
				checkAsyncComplete();
			}
		}

		/**
		 * 2，检查下载文件夹是否存在
		 */
		private void checkDownloadFolder(q item,
										 final YGMedicalRecordItem recordItem,
										 final YGMedicalRecordItem oldRecordItem){
			LogUtils.error("OneDriveService", "下载任务-->检查下载文件夹是否存在-->" + record.medicalRecordId);
			// The subfolder is looked up by the fixed name from getItemFolderName. If it is not
			// found, the item is removed from record.items so the saved record stops listing it,
			// and its slot is closed.
			CloudSync.findFile(item, getItemFolderName(recordItem), new CloudSync.QueryCallback() {
				@Override
				public void onFound(q item) {
					downloadItem(item, recordItem, oldRecordItem);
				}
				@Override
				public void onFailed() {
					record.items.remove(recordItem);
					checkAsyncComplete();
				}
			});
		}
		/**
		 * 3，下载病历子条目
		 */
		private void downloadItem(q cloudItem,
								  YGMedicalRecordItem recordItem,
								  YGMedicalRecordItem oldRecordItem){
			LogUtils.error("OneDriveService", "下载异步任务-->开始下载子文件-->" + record.medicalRecordId);
			// New records fetch every listed image. Updates delete images that are only in the old
			// item and fetch the current list.
			if(isNew){
				checkItemImages(cloudItem, recordItem.images);
			}else{
				if(record==null && oldRecordItem!=null){
					deleteLocalImages(oldRecordItem.images);
				}else if(record!=null && oldRecordItem==null){
					checkItemImages(cloudItem, recordItem.images);
				}else if(record!=null && oldRecordItem!=null){
					List<String> downList = recordItem.images;
					// ListUtils.excludeItems over the old and current image lists supplies the
					// paths to delete locally.
					List<String> deleteList = ListUtils.excludeItems(oldRecordItem.images, downList);
					if (downList!=null){
						checkItemImages(cloudItem,downList);
						if(deleteList !=null){
							// Deletion ends with its own checkAsyncComplete, so one more slot is
							// reserved before it starts.
							expectedCount++;
							deleteLocalImages(deleteList);
						}
					}
				}
			}
		}

		/**
		 * Each path is tried as given and under MedicalRecordActivity.filesDirPath; the prefixed
		 * file is deleted only if its canonical path stays inside that directory. Either branch
		 * closes exactly one slot, the one reserved by the caller.
		 */
		private void deleteLocalImages(List<String> list){
			LogUtils.error("OneDriveService", "下载任务-->开始删除本地病历-->" + record.medicalRecordId);
			if (list!=null && list.size()>0){
				for (int j = 0; j < list.size(); j++){
					String path = list.get(j);
					File pathFile = new File(path);
					File currentPathFile = new File(MedicalRecordActivity.filesDirPath+path);
					if (pathFile.exists()){
						pathFile.delete();
					}
					if (currentPathFile.exists() && isInsideFilesDir(currentPathFile)){
						currentPathFile.delete();
					}
				}
				checkAsyncComplete();
			}else{
				checkAsyncComplete();
			}
		}

		/**
		 * 3，检查图片是否存在
		 */
		private void checkItemImages(q cloudItem, final List<String> list){
			// Looks up each image by file name in the item's cloud folder. Found images are
			// downloaded; missing ones are recorded in missingFiles under this list and counted as
			// finished.
			LogUtils.error("OneDriveService", "下载异步任务-->检查病历对应条目下的图片是否存在-->" + record.medicalRecordId);
			if(list!=null && list.size()>0){
				number+=list.size();
				// The item already owns one slot from checkRecordFolder, so only size-1 more are
				// added. Example: one item with three images gives expectedCount 1+2=3, and its
				// three image completions bring done to 3.
				expectedCount+=list.size()-1;
				for (int i = 0; i <list.size(); i++){
					final String path = list.get(i);
					String fileName = getFileName(path,File.separatorChar);
					CloudSync.findFile(cloudItem, fileName, new CloudSync.QueryCallback() {
						@Override
						public void onFound(q resultItem) {
							downloadFile(resultItem,path);
						}

						@Override
						public void onFailed() {
							// Keyed by the list instance itself, so every missing path of one item
							// gathers under a single entry.
							if(missingFiles.containsKey(list)){
								List<String> paths = missingFiles.get(list);
								paths.add(path);
								missingFiles.put(list,paths);
							}else{
								List<String> images = new ArrayList<>();
								images.add(path);
								missingFiles.put(list,images);
							}
							//完成一个下载
							onItemDownloaded();
						}
					});
				}
			}else{
				// An empty or null list still closes the item's slot.
				checkAsyncComplete();
			}
		}

		/**
		 * 4，下载文件
		 */
		public void downloadFile(q cloudItem, String path){
			LogUtils.error("OneDriveService", "下载异步任务-->开始下载文件-->" + record.medicalRecordId);
			// The target is filesDirPath plus the stored relative path; a target resolving outside
			// that directory is skipped but still counted as finished.
			final File file = new File(MedicalRecordActivity.filesDirPath+path);
			if (!isInsideFilesDir(file)){
				onItemDownloaded();
				return;
			}
			CloudSync.downloadAsync(cloudItem, new CloudSync.StreamCallback() {
				@Override
				public void onStream(InputStream inputStream) {
					// An existing image file is kept and the stream closed. An existing non-image
					// file is replaced if it can be deleted. A new file is written when a stream
					// arrived.
					if(file.exists()){
						if (!ImageFiles.isImageFile(file)){
							if (file.delete()){
								writeStreamToFile(inputStream, file);
							}else{
								IoUtils.closeQuietly(inputStream);
								onItemDownloaded();
							}
						}else{
							IoUtils.closeQuietly(inputStream);
							onItemDownloaded();
						}
					}else{
						if(inputStream!=null){
							writeStreamToFile(inputStream, file);
						}else{
							onItemDownloaded();
						}
					}
				}
				@Override
				public void onEmpty() {
				  // An empty result broadcasts -1, which stops the whole service.
				  broadcastStatus(-1);
				}
			});
		}

		/**
		 * 判断文件是否位于病历文件目录内
		 */
		private boolean isInsideFilesDir(File file){
			// Compares canonical paths, so ".." segments and symbolic links are resolved before
			// the prefix test. The appended separator keeps a sibling such as files2 from matching
			// files. Example: base /data/files and target /data/files/../x resolve to /data/x,
			// which fails. An IOException counts as outside.
			try {
				String base = new File(String.valueOf(MedicalRecordActivity.filesDirPath)).getCanonicalPath();
				String target = file.getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * 5，写入图片
		 */
		public void writeStreamToFile(InputStream inputStream, File file){
			// Creates missing parent directories, copies in 1024-byte chunks, then marks the image
			// finished. On failure it deletes the partial file and broadcasts -1. Both streams are
			// closed in finally.
			LogUtils.error("OneDriveService", "下载异步任务-->将输入流拷贝出文件-->" + record.medicalRecordId);
			FileOutputStream os = null;
			File directory = file.getParentFile();
			if(!directory.exists()){
				directory.mkdirs();
			}
			try {
				file.createNewFile();
				os = new FileOutputStream(file);
				byte[] data = new byte[1024];
				int length = -1;
				while ((length = inputStream.read(data)) != -1) {
					os.write(data, 0, length);
				}
				onItemDownloaded();
			} catch (Exception e) {
				file.delete();
				broadcastStatus(-1);
			} finally {
				try {
					if (inputStream!=null){
						inputStream.close();
					}
					if (os!=null){
						os.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Each finished image, whether downloaded, skipped or missing, closes one slot here.
		 */
		public void onItemDownloaded(){
			LogUtils.error("OneDriveService", "下载异步任务-->检查病历条目是否下载成功-->" + record.medicalRecordId);
			finishedNumber+=1;
			checkAsyncComplete();
		}


		/**
		 * Runs when the record completes and removes each recorded missing path from its image
		 * list, so the JSON built in onDownloadSuccess no longer lists it.
		 */
		private void removeMissingImages() {
			LogUtils.error("OneDriveService", "下载异步任务-->移除存在图片-->" + record.medicalRecordId);
			if (missingFiles.size() > 0) {
				for (List<String> keys : missingFiles.keySet()) {
					if (keys!=null) {
						List<String> paths = missingFiles.get(keys);
						if (paths != null) {
							for (int i = 0; i < paths.size(); i++) {
								String path = paths.get(i);
								if (keys.contains(path)){
									keys.remove(path);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Returns the first item of the given record with this exact name and a non-empty image
		 * list, or null. An item without images is treated as absent.
		 */
		public YGMedicalRecordItem getRecordItem(YGMedicalRecord record,String itemName){
			LogUtils.error("OneDriveService", "下载异步任务-->得到病历的条目信息-->" + this.record.medicalRecordId);
			YGMedicalRecordItem item = null;
			for (int i = 0; i < record.items.size(); i++){
				YGMedicalRecordItem recordItem = record.items.get(i);
				if (recordItem.name.equals(itemName) &&
						recordItem.images!=null &&
						recordItem.images.size()>0){
					item = recordItem;
					break;
				}
			}
			return item;
		}
		/**
		 * 得到文件夹的名称
		 */
		private String getItemFolderName(YGMedicalRecordItem item){
			// Maps the localized item name to a fixed cloud folder name by comparing it with the
			// string resources. Any name matching none of the first three, the fee-list name
			// included, becomes FeeList.
			LogUtils.error("OneDriveService", "下载异步任务-->得到病历文件夹-->" + record.medicalRecordId);
			String medicalRecord = context.getResources().getString(R.string.case_medical_record);
			String prescriptionList = context.getResources().getString(R.string.case_prescription_list);
			String inspectionReport = context.getResources().getString(R.string.case_inspection_report);
			String feeList = context.getResources().getString(R.string.case_fee_list);
			String name = "FeeList";
			if (item.name.equals(medicalRecord)){
				name = "MedicalRecord";
			}else if (item.name.equals(prescriptionList)){
				name = "PrescriptionList";
			}else if (item.name.equals(inspectionReport)){
				name = "InspectionReport";
			}
			return name;
		}

		/**
		 * Each call closes one slot. Slots added in downloadItem and checkItemImages must be
		 * reserved before their work can finish, because expectedCount is read anew on every call.
		 */
		private void checkAsyncComplete() {
			done ++;
			LogUtils.error("OneDriveService", "下载异步任务-->检查是否异步任务是否完成-->"+record.medicalRecordId+"-->downtime-->"+expectedCount);
			if (done>=expectedCount) {
				//移除云端不存在的图片
				removeMissingImages();
				//完成后，返回成功
				onDownloadSuccess(record);
			}
		}
	}

	/**
	 * Resolves the record folder under customRootItem and then its subfolders from
	 * CloudSync.getRecordSubfolders. Once every subfolder is known, it uploads images per
	 * subfolder and, for updates, deletes dropped ones. Completion uses expectedCount and done
	 * slots and ends in onUploadSuccess.
	 */
	public class UploadTask extends AsyncTask<String, Integer, Integer> {
		final OneDriveService service = OneDriveService.this;
		YGMedicalRecord record;
		private YGMedicalRecord oldRecord;
		/**
		 * 图片子目录总数
		 */
		private int folderCount = 0;
		/**
		 * 已检查的图片子目录数量
		 */
		private int folderDone = 0;
		/**
		 * 需要完成的上传任务数量
		 */
		private int expectedCount = 0;
		/**
		 * 已完成的上传任务数量
		 */
		private int done = 0;
		/**
		 * 是否新添
		 */
		private boolean isNew = false;
		/**
		 * 已经上载的子目录
		 */
		private List<q> subItems = new ArrayList<>();

		public UploadTask(YGMedicalRecord record,boolean isNew,YGMedicalRecord oldRecord) {
			super();
			LogUtils.error("OneDriveService", "上载任务初始化-->");
			this.record = record;
			this.isNew = isNew;
			// Unlike DownloadTask, a null oldRecord already forces isNew here; onPreExecute
			// repeats the check.
			if (oldRecord!=null){
				this.oldRecord = oldRecord;
			}else{
				this.isNew = true;
			}
		}

		@Override
		protected void onPreExecute() {
			LogUtils.error("OneDriveService", "上载任务-->准备中。。。-->");
			if (oldRecord == null) {
				isNew = true;
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			LogUtils.error("OneDriveService", "上载任务-->后台运行中。。。-->");
			// Calls this task's own checkRootFolder, not the service method with the same name.
			checkRootFolder();
			return null;
		}
		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
		}

		/**
		 * 1，检查根目录是否存在
		 */
		private void checkRootFolder() {
			// Resolves a one-element path named after medicalRecordId under customRootItem; the
			// resolved item becomes the parent for the image subfolders.
			LogUtils.error("OneDriveService", "上载任务-->检查根目录是否存在-->" + record.medicalRecordId);
			final List<SessionKey> recordList = new ArrayList<>();
			SessionKey sessionKey = new SessionKey();
			sessionKey.name = record.medicalRecordId;
			recordList.add(sessionKey);
			CloudSync.StepCallback callback = new CloudSync.StepCallback() {
				@Override
				public void onStepDone(final q item, int index, q child) {
					checkImageParentFolder(item);
				}

				@Override
				public void onItemFailed(int index) {
					broadcastStatus(-1);
				}
			};
			CloudSync.findPath(customRootItem, recordList, 0, true, callback);
		}

		/**
		 * 2，检查图片父目录是否存在
		 */
		void checkImageParentFolder(q item) {
			LogUtils.error("OneDriveService", "上载任务-->检查图片父文件夹是否存在-->" + record.medicalRecordId);
			// folderCount is set to the subfolder count so uploadSubItem waits until every step
			// has reported. Each step is also stored with app.addSessionKey.
			final List<SessionKey> localList = CloudSync.getRecordSubfolders();
			if (localList != null && item!=null) {
				folderCount = localList.size();
				CloudSync.findPath(item, localList, 0, true, new CloudSync.StepCallback() {
					@Override
					public void onStepDone(q folder, int index, q parent) {
						final SessionKey key = localList.get(index);
						key.parent = parent;
						key.file = folder;
						app.addSessionKey(key);
						uploadSubItem(folder);
					}

					@Override
					public void onItemFailed(int index) {
						broadcastStatus(-1);
					}
				});
			}else{
				broadcastStatus(-1);
			}
		}

		/**
		 * 3，上传子条目
		 */
		final void uploadSubItem(q cloudItem) {
			LogUtils.error("OneDriveService", "上载任务-->开始上载子条目-->" + record.medicalRecordId + "-->条目名称-->" + cloudItem.人之初);
			// Each resolved subfolder is collected, and only the call that brings folderDone to
			// folderCount dispatches work. Example: with four subfolders, the first three calls
			// only collect and the fourth sets expectedCount to 4, one slot per subfolder.
			folderDone++;
			subItems.add(cloudItem);
			//子目录完成
			if (folderDone >= folderCount) {
				//检查其中图片
				if (record.items != null && record.items.size() > 0) {
					String case_medical_record = context.getResources().getString(R.string.case_medical_record);
					String case_prescription_list = context.getResources().getString(R.string.case_prescription_list);
					String case_inspection_report = context.getResources().getString(R.string.case_inspection_report);
					String case_fee_list = context.getResources().getString(R.string.case_fee_list);
					expectedCount = subItems.size();
					for (int i = 0; i < subItems.size(); i++) {
						q item = subItems.get(i);
						if (item != null) {
							// Subfolders are matched to items by the fixed folder names that
							// getItemFolderName produces on download.
							if (item.人之初.equals("MedicalRecord")) {
								uploadItemImages(item, case_medical_record);
							}else if (item.人之初.equals("PrescriptionList")) {
								uploadItemImages(item, case_prescription_list);
							}else if (item.人之初.equals("InspectionReport")) {
								uploadItemImages(item, case_inspection_report);
							}else if (item.人之初.equals("FeeList")) {
								uploadItemImages(item, case_fee_list);
							}
						}
					}
				}else{
					// With no items, this single call against expectedCount 0 completes the
					// record.
					checkTaskComplete();
				}
			}
		}
		/**
		 * 4
		 * 异步上载病历条目对应的图片
		 */
		public void uploadItemImages(q cloudItem,String itemName) {
			LogUtils.error("OneDriveService", "上载异步任务-->开始上载图片文件-->" + record.medicalRecordId);
			// New records upload every image of the matching item. Updates delete cloud images
			// found only in the old item and upload only images that are new in the current item.
			// Every branch that starts no cloud work closes the subfolder's slot directly.
			YGMedicalRecordItem currentRecordItem =
					getRecordItem(record,itemName);
			if(isNew){
				if (currentRecordItem!=null){
					uploadImages(cloudItem, currentRecordItem.images);
				}else{
					checkTaskComplete();
				}
			}else{
				YGMedicalRecordItem oldRecordItem =
						getRecordItem(oldRecord,itemName);
				//删除现有记录中的OneDrive的文件
				if(currentRecordItem==null && oldRecordItem!=null){
					deleteOneDriveImages(cloudItem, oldRecordItem.images);
				}else if(currentRecordItem!=null && oldRecordItem==null){
					uploadImages(cloudItem, currentRecordItem.images);
				}else if(currentRecordItem!=null && oldRecordItem!=null){
					List<String> uploadItems = currentRecordItem.images;
					List<String> deleteList =
							ListUtils.excludeItems(oldRecordItem.images, uploadItems);
					List<String> uploadList =
							ListUtils.excludeItems(uploadItems, oldRecordItem.images);
					if (uploadList!=null){
						uploadImages(cloudItem, uploadList);
						LogUtils.error("OneDriveService"," uploadList-->"+uploadList.size());
						if (deleteList!=null){
							// Upload and delete each close a slot of their own, so one extra slot
							// is reserved when both run.
							expectedCount++;
							deleteOneDriveImages(cloudItem, deleteList);
							LogUtils.error("OneDriveService","--deleteList->"+deleteList.size());
						}
					}else{
						checkTaskComplete();
					}
				}else{
					checkTaskComplete();
				}
			}
		}

		/**
		 * Same lookup as DownloadTask.getRecordItem: first item with this name and a non-empty
		 * image list, else null.
		 */
		public YGMedicalRecordItem getRecordItem(YGMedicalRecord record,String itemName){
			LogUtils.error("OneDriveService", "上载异步任务-->获取病历条目-->" + this.record.medicalRecordId);
			YGMedicalRecordItem item = null;
			for (int i = 0; i < record.items.size(); i++){
				YGMedicalRecordItem recordItem = record.items.get(i);
				if (recordItem.name.equals(itemName) &&
						recordItem.images!=null &&
						recordItem.images.size()>0){
					item = recordItem;
					break;
				}
			}
			return item;
		}

		/**
		 * 更新时，删除OneDrive中的图片
		 */
		private void deleteOneDriveImages(q cloudItem, List<String> deleteList) {
			// Issues one CloudSync.syncFileNames call per path, each with a one-name list.
			// Finished calls are counted in a shared one-element array that the anonymous
			// callbacks can update. The slot closes only when all deleteTotal calls are done;
			// example: three paths close it on the third onItemDone.
			LogUtils.error("OneDriveService", "上载异步任务-->开始删除OneDrive图片-->" + record.medicalRecordId);
			if (cloudItem!=null && deleteList!=null && deleteList.size()>0){
				final int[] deletedCount = {0};
				final int deleteTotal = deleteList.size();
				for (int i = 0; i < deleteList.size(); i++) {
					String delete = deleteList.get(i);
					final List<String> fileList = new ArrayList<>();
					fileList.add(getFileName(delete,File.separatorChar));
					if (fileList.size()>0){
						CloudSync.syncFileNames(cloudItem, fileList, new CloudSync.ItemCallback() {
							private int doneCount = 0;
							private int totalCount = fileList.size();
							@Override
							public void onItemDone(int index) {
								doneCount++;
								if (doneCount >= totalCount) {
									deletedCount[0]++;
									if (deletedCount[0] >= deleteTotal) {
										checkTaskComplete();
									}
								}
							}

							@Override
							public void onFailed() {
								broadcastStatus(-1);
							}
						});
					}else{
						broadcastStatus(-1);
					}
				}
			}else{
				checkTaskComplete();
			}
		}

		/**
		 * 异步上传图片
		 */
		private void uploadImages(q cloudItem, final List<String> list) {
			LogUtils.error("OneDriveService", "上载异步任务-->开始上传图片-->" + record.medicalRecordId);
            // Reads each path as given, else under filesDirPath, and skips missing, unreadable or
            // empty files, so names and contents stay index-aligned for uploadAllFiles.
            if (cloudItem!=null && list!=null && list.size()>0){
				final List<String> names = new ArrayList<>();
				List<byte[]> contents = new ArrayList<>();
				for (int i = 0; i < list.size(); i++){
                    String recordLocalPath = list.get(i);
                    String fileName =
							getFileName(recordLocalPath,File.separatorChar);
                    File recordFile = new File(recordLocalPath);
					File userFile = new File(MedicalRecordActivity.filesDirPath+recordLocalPath);
					byte[] fileBytes;
					if(recordFile.exists()){
                        fileBytes = readFileBytes(recordFile);
						if (fileBytes!=null && fileBytes.length>0){
							contents.add(fileBytes);
							names.add(fileName);
						}
                    }else if(userFile.exists()){
						fileBytes = readFileBytes(userFile);
						if (fileBytes!=null && fileBytes.length>0){
							contents.add(fileBytes);
							names.add(fileName);
						}
					}
				}
				CloudSync.uploadAllFiles(cloudItem, names, contents, new CloudSync.BatchCallback() {
					@Override
					public void onItemDone(q item, int index) {
						markDone();
					}
					// Initialized when the callback is built, so totalCount is the number of files
					// actually read, not list.size(); the slot closes after that many onItemDone
					// calls.
					private int doneCount = 0;
					private int totalCount = names.size();
					@Override
					public void onIndexFailed(int index) {
						broadcastStatus(-1);
					}
					public void markDone() {
						doneCount++;
						if (doneCount >= totalCount) {
							checkTaskComplete();
						}
					}
				});
			}else{
				checkTaskComplete();
			}
		}

		/**
		 * 检查任务完成
		 */
		private void checkTaskComplete(){
			// One call per closed slot; reaching expectedCount reports the record to
			// onUploadSuccess.
			LogUtils.error("OneDriveService", "上载异步任务-->检查任务是否成功-->" + record.medicalRecordId);
			done+=1;
			LogUtils.error("OneDriveService", "上载异步任务-->检查是否成功--执行成功次数-->" + done+"-->上载成功次数-->"+expectedCount);
			if (done>=expectedCount){
				onUploadSuccess(record);
			}
		}

		/**
		 * 6，异步得到文件二进制
		 */
		public byte[] readFileBytes(File file) {
			// Reads the whole file into memory in 1000-byte chunks. On failure it broadcasts -1
			// and returns null, which uploadImages treats as a skipped file.
			LogUtils.error("OneDriveService", "上载异步任务-->得到文件二进制-->" + record.medicalRecordId);
			byte[] bytes = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				ByteArrayOutputStream streams = new ByteArrayOutputStream(1000);
				byte[] bs = new byte[1000];
				int length;
				while ((length = fis.read(bs)) != -1) {
					streams.write(bs, 0, length);
				}
				fis.close();
				streams.close();
				bytes = streams.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				broadcastStatus(-1);
			} finally {
				IoUtils.closeQuietly(fis);
			}
			return bytes;
		}
	}

}
