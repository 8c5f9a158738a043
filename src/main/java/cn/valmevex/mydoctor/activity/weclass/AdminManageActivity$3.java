package cn.valmevex.mydoctor.activity.weclass;

import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.model.YGWktGroupMember;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

/**
 * Handles the member list: records the current user's entry, keeps only ADMIN members, then
 * refreshes the screen.
 */
class AdminManageActivity$3 extends HttpResponseHandler<List<YGWktGroupMember>> {
    final AdminManageActivity activity;

    AdminManageActivity$3(AdminManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(HttpError error) {
        super.onErrorResponse(error);
        // On failure the list stays as requestMembers cleared it; only the spinner stops.
        this.activity.stopRefreshing();
    }

    @Override
    public void onSuccess(List<YGWktGroupMember> members) {
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                YGWktGroupMember member = members.get(i);
                // ownerMember is recorded even in delete mode, so that cancelDeleteMode can
                // restore it later.
                if (this.activity.currentUser != null && !StringUtils2.isNullOrEmpty(member.userId) && member.userId.equals(((YGUser) this.activity.currentUser).id)) {
                    this.activity.ownerMember = member;
                    // the owner is left out of the list while in delete mode
                    if (AdminManageActivity.isDeleteMode(this.activity)) {
                        continue;
                    }
                }
                if (member.role.equals(YGWktGroupMember.Role.ADMIN.toString())) {
                    this.activity.adminList.add(member);
                }
            }
            this.activity.runOnUiThread(new AdminManageActivity$3$1(this));
            // The button is enabled when any member came back, even if none of them is an admin.
            if (!AdminManageActivity.isDeleteMode(this.activity) && members.size() > 0) {
                this.activity.enableActionBar();
            }
        }
    }
}
