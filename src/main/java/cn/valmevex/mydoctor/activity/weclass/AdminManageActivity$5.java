package cn.valmevex.mydoctor.activity.weclass;

import cn.valmevex.mydoctor.framework.HttpResponseHandler;

import com.chinaway.framework.swordfish.network.http.HttpError;

class AdminManageActivity$5 extends HttpResponseHandler {
    final AdminManageActivity activity;

    AdminManageActivity$5(AdminManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(HttpError error) {
        super.onErrorResponse(error);
        // On failure the selection and delete mode stay, so the removal can be confirmed again.
        this.activity.dismissLoading();
    }

    @Override
    public void onSuccess(Object response) {
        // Removes the same selected objects that were sent in the request, matched by equals.
        this.activity.adminList.removeAll(this.activity.selectedMembers);
        this.activity.runOnUiThread(new AdminManageActivity$5$1(this));
    }
}
