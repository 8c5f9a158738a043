/*
 * Counts completed record loads. Once every record in the service's syncedRecords list has
 * reported success, it serializes that whole list to JSON and uploads it as MedicalRecord.yg under
 * the root item. RootUploadCallback receives the upload result and broadcasts the stored code on
 * success. A missing root, an exception while encoding or uploading, or any load failure
 * broadcasts -1.
 */
package cn.valmevex.mydoctor.service;

import cn.valmevex.mydoctor.cloud.CloudSync;
import cn.valmevex.mydoctor.dao.MedicalRecordLoader;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.utils.LogUtils;

class RecordListUploadListener implements MedicalRecordLoader.RecordListListener {
    final OneDriveService service;
    final int code;
    int totalCount;
    int completedCount;

    RecordListUploadListener(OneDriveService oneDriveService, int i) {
        service = oneDriveService;
        code = i;
        completedCount = 0;
        // The list size is read once at construction: with 3 records, the third onSuccess starts
        // the upload.
        totalCount = oneDriveService.syncedRecords.size();
    }

    @Override
    public void onSuccess() {
        completedCount = completedCount + 1;
        if (completedCount >= totalCount) {
            uploadRootFile();
        }
    }

    public void uploadRootFile() {
        try {
            if (service.rootItem != null) {
                LogUtils.error("OneDriveService", "-->上载OneDrive根文件-->" + code + "-->" + service.operationType);
                byte[] recordsJson = JsonEntityMapper.listToJson(service.syncedRecords)
                        .getBytes("UTF-8");

                CloudSync.uploadContent(service.rootItem,
                        "MedicalRecord.yg", recordsJson, new RootUploadCallback(this));
            } else {
                //sync failed
                service.broadcastStatus(-1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            service.broadcastStatus(-1);
        }
    }

    @Override
    public void onFailure() {
        //sync failed
        service.broadcastStatus(-1);
    }
}
