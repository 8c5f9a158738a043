/*
 * Closes the retry that ImageStepCallback.onItemFailed starts, routing the folder result back to
 * the shared UploadTask.
 */
package cn.valmevex.mydoctor.service;

import cn.valmevex.mydoctor.cloud.CloudSync;

import com.c.a.d.q;

/**
 * Continues the image upload with the item createFolder reports; failure broadcasts -1.
 */
class ImageResultCallback implements CloudSync.ResultCallback {
    final ImageStepCallback stepCallback;

    ImageResultCallback(ImageStepCallback imageStepCallback) {
        stepCallback = imageStepCallback;
    }

    @Override
    public void onCreated(q item) {
        // Same continuation as a successful step in ImageStepCallback, so both routes meet at
        // checkImageParentFolder.
        stepCallback.task.checkImageParentFolder(item);
    }

    @Override
    public void onFailed() {
        stepCallback.task.service.broadcastStatus(-1);
    }
}
