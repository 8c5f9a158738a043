/*
 * Used by SubItemStepCallback after a failed step. Unlike that class, it does not retry again, so
 * a further failure only broadcasts status -1.
 */
package cn.valmevex.mydoctor.service;

import cn.valmevex.mydoctor.cloud.CloudSync;

import com.c.a.d.q;

/**
 * Retry path for sub-items: each item continues the upload; onItemFailed reports failure (-1).
 */
class SubItemProgressCallback implements CloudSync.ProgressCallback {
    final SubItemStepCallback stepCallback;


    SubItemProgressCallback(SubItemStepCallback subitemstepcallback) {
        stepCallback = subitemstepcallback;
    }

    @Override
    public void onCreated(q item, int i) {
        stepCallback.task.uploadSubItem(item);
    }

    @Override
    public void onItemFailed(int i) {
        stepCallback.task.service.broadcastStatus(-1);
    }
}
