/*
 * Feeds each item created along a sub-item path into UploadTask.uploadSubItem. A failed step
 * restarts createPath at the failed index, with the same folder and list, the true flag and a
 * SubItemProgressCallback, and that callback does not retry again.
 */
package cn.valmevex.mydoctor.service;

import cn.valmevex.mydoctor.cloud.CloudSync;

import com.c.a.d.q;

import java.util.List;

class SubItemStepCallback implements CloudSync.StepCallback {
    final List items;
    final q folder;
    final OneDriveService.UploadTask task;


    SubItemStepCallback(OneDriveService.UploadTask uploadtask, q folderItem, List list) {
        task = uploadtask;
        folder = folderItem;
        items = list;
    }

    @Override
    public void onStepDone(q item, int i, q parent) {
        task.uploadSubItem(item);
    }

    @Override
    public void onItemFailed(int i) {
        CloudSync.createPath(folder, items, i, true, new SubItemProgressCallback(this));
    }
}
