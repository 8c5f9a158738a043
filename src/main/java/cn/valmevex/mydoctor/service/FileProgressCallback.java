/*
 * Handles the retry pass of a path creation that FileStepCallback restarts after a failed step.
 * For each created item it fills in the matching SessionKey's file and parent and registers the
 * key with the app. Once the last index is reached, it stores that item as the service's custom
 * root and signals readiness. A failure during this pass is not retried and broadcasts status -1.
 */
package cn.valmevex.mydoctor.service;

import cn.valmevex.mydoctor.cloud.CloudSync;
import cn.valmevex.mydoctor.cloud.SessionKey;

import com.c.a.d.q;

class FileProgressCallback implements CloudSync.ProgressCallback {
    final FileStepCallback stepCallback;

    FileProgressCallback(FileStepCallback filestepcallback) {
        stepCallback = filestepcallback;
    }

    @Override
    public void onCreated(q item, int i) {
        SessionKey sessionkey = (SessionKey)stepCallback.items.get(i);
        sessionkey.file = item;
        // Item 0 hangs off the root; later items hang off the previous key's item, skipped if that
        // key is null.
        if (i == 0) {
            sessionkey.parent = stepCallback.service.rootItem;
            stepCallback.service.app.addSessionKey(sessionkey);
        } else {
            SessionKey previousKey = (SessionKey)stepCallback.items.get(i - 1);
            if (previousKey != null) {
                sessionkey.parent = previousKey.file;
                stepCallback.service.app.addSessionKey(sessionkey);
            }
        }
        // Only the last index finishes the path: with 3 keys, i == 2 sets customRootItem.
        if (i == -1 + stepCallback.items.size()) {
            stepCallback.service.customRootItem = item;
            if (stepCallback.callback != null) {
                stepCallback.callback.onReady();
            }
        }
    }

    @Override
    public void onItemFailed(int i) {
        stepCallback.service.broadcastStatus(-1);
    }
}
