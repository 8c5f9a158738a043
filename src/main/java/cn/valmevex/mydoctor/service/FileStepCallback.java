/*
 * Receives per-step results while CloudSync creates a chain of items from a list of SessionKeys,
 * recording each key's file and parent and registering the key with the app. Completing the final
 * index stores that item as the service's custom root and calls the optional ready callback. A
 * failed step hands off to FileProgressCallback, which resumes creation from the failed index.
 */
package cn.valmevex.mydoctor.service;

import cn.valmevex.mydoctor.cloud.CloudSync;
import cn.valmevex.mydoctor.cloud.SessionKey;

import com.c.a.d.q;

import java.util.List;

class FileStepCallback implements CloudSync.StepCallback {
    final List items;
    final OneDriveService.ReadyCallback callback;
    final OneDriveService service;


    FileStepCallback(OneDriveService oneDriveService, List list, OneDriveService.ReadyCallback readycallback) {
        service = oneDriveService;
        items = list;
        callback = readycallback;
    }

    @Override
    public void onStepDone(q item, int i, q parent) {
        SessionKey sessionkey = (SessionKey)items.get(i);
        sessionkey.parent = parent;
        sessionkey.file = item;
        service.app.addSessionKey(sessionkey);
        if (i == -1 + items.size()) {
            service.customRootItem = item;
            if (callback != null) {
                callback.onReady();
            }
        }
    }

    @Override
    public void onItemFailed(int i) {
        // Continue uploading from index i, under the root or the previous item
        FileProgressCallback fileprogresscallback = new FileProgressCallback(this);
        if (i == 0) {
            CloudSync.createPath(service.rootItem, items, 0, false, fileprogresscallback);
            return;
        }
        // Resuming at i relies on key i - 1 already having its file set by an earlier onStepDone.
        // A negative index cannot resume, so it broadcasts -1.
        if (i >= 1) {
            CloudSync.createPath(((SessionKey)items.get(i - 1)).file, items, i, false, fileprogresscallback);
            return;
        } else {
            service.broadcastStatus(-1);
            return;
        }
    }
}
