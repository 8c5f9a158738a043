package cn.valmevex.mydoctor.service;

import cn.valmevex.mydoctor.cloud.CloudSync;

import com.c.a.d.q;

/**
 * Retry path for sub-items: each item continues the upload; onProgressIndex reports failure (-1).
 */
class SubItemProgressCallback implements CloudSync.ProgressCallback {
    final SubItemStepCallback stepCallback;


    SubItemProgressCallback(SubItemStepCallback subitemstepcallback) {
        stepCallback = subitemstepcallback;
    }

    @Override
    public void onProgress(q item, int i) {
        stepCallback.task.uploadSubItem(item);
    }

    @Override
    public void onProgressIndex(int i) {
        stepCallback.task.service.broadcastStatus(-1);
    }
}
