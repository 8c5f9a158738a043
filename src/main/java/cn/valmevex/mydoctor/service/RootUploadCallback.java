/*
 * Ends the record-list sync: a successful root file upload broadcasts the listener's code as the
 * status, and a failed one broadcasts -1.
 */
package cn.valmevex.mydoctor.service;

import cn.valmevex.mydoctor.cloud.CloudSync;

import com.c.a.d.q;

class RootUploadCallback implements CloudSync.UploadCallback {
    final RecordListUploadListener listener;


    RootUploadCallback(RecordListUploadListener recordlistuploadlistener) {
        listener = recordlistuploadlistener;
    }

    @Override
    public void onUploaded(q item) {
        // The code is the value given to the RecordListUploadListener constructor.
        listener.service.broadcastStatus(listener.code);
    }

    @Override
    public void onFailed() {
        //sync failed
        listener.service.broadcastStatus(-1);
    }
}
