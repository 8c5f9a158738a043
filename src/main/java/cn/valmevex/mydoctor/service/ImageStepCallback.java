package cn.valmevex.mydoctor.service;

import cn.valmevex.mydoctor.cloud.CloudSync;

import com.c.a.d.q;

class ImageStepCallback implements CloudSync.StepCallback {
    final OneDriveService.UploadTask task;


    ImageStepCallback(OneDriveService.UploadTask uploadtask) {
        task = uploadtask;
    }

    @Override
    public void onStepDone(q item, int i, q parent) {
        task.checkImageParentFolder(item);
    }

    @Override
    public void onItemFailed(int i) {
        // On a failed step, retries through createFolder under the root with the record's id.
        CloudSync.createFolder(task.service.rootItem,
                task.record.medicalRecordId,
                new ImageResultCallback(this));
    }
}
