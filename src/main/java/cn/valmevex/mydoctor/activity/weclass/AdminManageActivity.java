/*
 * Shows the administrators of one group in a pull-to-refresh list, opens another screen to add
 * administrators, and has a delete mode for removing selected administrators. The group id comes
 * from the "weGroupID" extra. initData builds the adapter around adminList and then loads the
 * members from the server, keeping only those whose role is ADMIN. adminList is shared by the
 * activity, the adapter and the response handlers. The current user's own entry is kept in
 * ownerMember, left out of adminList while delete mode is on, and put back when it ends. The title
 * bar's right label switches modes: the first press enters delete mode, and a later press with a
 * selection asks for confirmation and then sends one DEL action for each selected member.
 */
package cn.valmevex.mydoctor.activity.weclass;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.GroupMemberAdapter;
import cn.valmevex.mydoctor.easemob.contact.ContactAction;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseSwipeRefreshListActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGWktGroupMember;
import cn.valmevex.mydoctor.utils.GroupMemberComparator;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminManageActivity extends BaseSwipeRefreshListActivity implements View.OnClickListener {

    LinearLayout addAdminLayout;

    GroupMemberAdapter memberAdapter;
    /**
     * The same instance is handed to the adapter in initData, and it is only ever cleared and
     * refilled in place, never reassigned, so that shared reference stays valid.
     */
    List<YGWktGroupMember> adminList = new ArrayList<>();
    /**
     * Snapshot of the adapter's checked members, taken when the right label is pressed in delete
     * mode; the removal request and its success handler both read it.
     */
    List<YGWktGroupMember> selectedMembers = new ArrayList<>();
    /**
     * The current user's entry from the latest load, matched by userId whatever its role; null
     * until a load finds it.
     */
    YGWktGroupMember ownerMember;

    private String groupId;

    /**
     * Decides what the right label and the back button do, and whether the current user's entry
     * appears in the list.
     */
    private boolean deleteMode;

    // Lets the response handlers read the private delete-mode flag
    static boolean isDeleteMode(AdminManageActivity activity) {
        return activity.deleteMode;
    }

    public AdminManageActivity() {
        super(R.layout.a_admin_manage, R.id.srl_lv_parent, R.id.lv_data);
    }

    @Override
    protected void initTitleBar() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_group_admin_manage));
        navigationBar.setRightLabelText(context.getResources().getString(R.string.group_admin_manage_add_admin_edit));
        navigationBar.setRightLabelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In delete mode the label acts as the delete button; with nothing checked the
                // press does nothing.
                if (AdminManageActivity.this.deleteMode) {
                    selectedMembers = memberAdapter.getSelectedMembers();
                    if (selectedMembers != null && selectedMembers.size() > 0) {
                        showDeleteConfirmDialog();
                    }
                } else {
                    // Checks are cleared before entering so that an earlier selection does not
                    // carry over into the new delete session.
                    clearSelection();
                    enterDeleteMode();
                }
            }

        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        addAdminLayout = (LinearLayout) findViewById(R.id.ll_add_admin);

        addAdminLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        this.loadCurrentUser();

        List<YGWktGroupMember> displayList = new ArrayList<YGWktGroupMember>();

        // The listener enables the right label when the selection changes and disables it when the
        // selection becomes empty.
        this.memberAdapter = new GroupMemberAdapter(context, displayList, this.adminList, new GroupMemberAdapter.SelectionListener() {

            @Override
            public void onSelectionChanged() {
                AdminManageActivity.this.enableActionBar();
            }

            @Override
            public void onSelectionEmpty() {
                AdminManageActivity.this.disableActionBar();
            }
        });
        this.setAdapter(memberAdapter);

        this.groupId = getIntent().getStringExtra("weGroupID");

        this.refreshMembers();
    }

    public void refreshMembers() {
        // Without a group id no request is made; the list is emptied and the refresh indicator is
        // stopped through onMembersLoaded.
        if (!StringUtils2.isNullOrEmpty(this.groupId)) {
            this.requestMembers();
        } else {
            this.adminList.clear();
            this.memberAdapter.clear();
            this.disableActionBar();
            this.onMembersLoaded();
        }
    }

    public void requestMembers() {
        this.adminList.clear();
        this.memberAdapter.clear();
        this.disableActionBar();

        RequestParams params = new RequestParams();
        // For example, a groupId of "g1" gives "/wkt/group/g1/members".
        String path = "/wkt/group/:id/members".replace(":id", this.groupId);

        final AdminManageActivity activity = this;
        new ApiRequest(path, params, new HttpResponseHandler<List<YGWktGroupMember>>() {

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                activity.stopRefreshing();
            }

            @Override
            public void handleData(List<YGWktGroupMember> members) {
                if (members != null) {
                    for (int i = 0; i < members.size(); i++) {
                        YGWktGroupMember member = members.get(i);
                        // Any member whose userId equals the current user's id is remembered as
                        // ownerMember, even if it turns out not to be an administrator.
                        if (activity.currentUser != null && !StringUtils2.isNullOrEmpty(member.userId) && member.userId.equals(activity.currentUser.id)) {
                            activity.ownerMember = member;
                            // the owner is left out of the list while in delete mode
                            if (AdminManageActivity.isDeleteMode(activity)) {
                                continue;
                            }
                        }
                        // Only members whose role string equals the ADMIN enum's toString are
                        // listed; every other role is dropped.
                        if (member.role.equals(YGWktGroupMember.Role.ADMIN.toString())) {
                            activity.adminList.add(member);
                        }
                    }
                    // The adapter refresh is posted to the UI thread, since it touches views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.onMembersLoaded();
                        }
                    });
                    // The check counts every returned member, not only administrators, so a reply
                    // with three non-admin members still enables the label. In delete mode the
                    // label instead waits for a selection.
                    if (!AdminManageActivity.isDeleteMode(activity) && members.size() > 0) {
                        activity.enableActionBar();
                    }
                }
            }
        });
    }

    public void onMembersLoaded() {
        this.stopRefreshing();
        refreshAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_admin:
                Intent intent = new Intent(context, AdminAddActivity.class);
                intent.putExtra("weGroupID", this.groupId);
                startActivityForResult(intent, 101);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While in delete mode, back leaves that mode instead of closing the screen.
        if (this.deleteMode) {
            clearSelection();
            cancelDeleteMode();
        } else {
            super.onBackPressed();
        }
    }

    public void cancelDeleteMode() {
        this.navigationBar.setRightLabelText(context.getResources().getString(R.string.group_admin_manage_add_admin_edit));
        this.addAdminLayout.setVisibility(View.VISIBLE);
        this.deleteMode = false;
        // The entry is put back only if it is an administrator and is not already present, so it
        // is neither added as a non-admin nor duplicated.
        if (this.ownerMember != null
                && YGWktGroupMember.Role.ADMIN.toString().equals(this.ownerMember.role)
                && !adminList.contains(this.ownerMember)) {
            adminList.add(this.ownerMember);
        }
        this.refreshAdapter();
        this.enableActionBar();
        this.listView.smoothScrollToPosition(0);
    }

    public void enterDeleteMode() {
        this.navigationBar.setRightLabelText(context.getResources().getString(R.string.group_admin_manage_add_admin_del));
        this.addAdminLayout.setVisibility(View.GONE);
        this.deleteMode = true;
        // Taking the current user's entry out keeps it from being offered for selection during
        // deletion.
        if (adminList.contains(ownerMember)) {
            adminList.remove(this.ownerMember);
        }
        refreshAdapter();
        this.disableActionBar();
        this.listView.smoothScrollToPosition(0);
    }

    public void refreshAdapter() {
        // Sorting runs before every redraw, so an entry re-added at the end by cancelDeleteMode
        // moves back to its sorted place.
        sortAdmins();
        this.memberAdapter.setEditable(this.deleteMode);
        this.memberAdapter.notifyDataSetChanged();
    }

    public void enableActionBar() {
        this.navigationBar.setRightLabelEnabled(true);
        this.navigationBar.setTitleColor(context.getResources().getColor(R.color.white));
    }

    public void disableActionBar() {
        this.navigationBar.setRightLabelEnabled(false);
        this.navigationBar.setTitleColor(context.getResources().getColor(R.color.group_nav_bar_text_disabled));
    }

    public void clearSelection() {
        for (int i = 0; i < this.adminList.size(); i++) {
            YGWktGroupMember wktGroupMember = this.adminList.get(i);
            wktGroupMember.isChecked = false;
        }
    }

    public void showDeleteConfirmDialog() {
        String title = context.getResources().getString(R.string.dialog_del_group_admin_title);
        String content = context.getResources().getString(R.string.dialog_del_group_admin_context);
        String positiveContent = context.getResources().getString(R.string.dialog_remove);
        String negativeContent = context.getResources().getString(R.string.dialog_cancel);
        DialogHelper.showOrdinaryDialog(context, title, content, negativeContent, positiveContent, false,
                new DialogHelper.ActionListener() {

                    @Override
                    public void onAction(int action) {
                        switch (action) {
                            // Action 1 triggers removal of the snapshot taken when the label was
                            // pressed; any other action leaves everything unchanged.
                            case 1:
                                removeMembers(selectedMembers);
                                break;
                            default:

                                break;
                        }
                    }
                });
    }

    private void removeMembers(final List<YGWktGroupMember> selectedMembers) {
        // An empty selection or a missing group id closes the activity without sending a request.
        if (selectedMembers == null || selectedMembers.size() <= 0
                || StringUtils2.isNullOrEmpty(this.groupId)) {
            this.finish();
            return;
        }

        this.showLoading();

        // One map is built per selected member, keyed by member.id rather than userId; for
        // example, two selected members give two entries, each {action: DEL, memberId: id}.
        List<Map<String, Object>> memberParams = new ArrayList<>();
        for (int i = 0; i < selectedMembers.size(); i++) {
            YGWktGroupMember member = selectedMembers.get(i);
            Map<String, Object> param = new HashMap<>();

            param.put("action", ContactAction.Action.DEL.toString());
            param.put("memberId", member.id);

            memberParams.add(param);
        }

        final AdminManageActivity activity = this;
        new ApiUpdateRequest("/wkt/group/:id/members", this.groupId, memberParams, new HttpResponseHandler() {

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                activity.dismissLoading();
            }

            @Override
            public void handleData(Object response) {
                // Local entries are removed only after the server succeeds, and they are matched
                // against the list through equals.
                activity.adminList.removeAll(activity.selectedMembers);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoading();
                        // Leaving delete mode redraws the list from the local copy without
                        // fetching again.
                        activity.cancelDeleteMode();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 101 is the request code used when opening AdminAddActivity; the list is reloaded
            // only when that screen returns RESULT_OK.
            case 101:
                if (resultCode == RESULT_OK) {
                    this.refreshMembers();
                }
                break;
            default:

                break;
        }
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshMembers();
            }

        };
    }

    /**
     * Gives each administrator a section letter and then sorts with GroupMemberComparator; an
     * empty list is left untouched.
     */
    private void sortAdmins() {
        if (adminList != null && adminList.size() > 0) {
            for (YGWktGroupMember member : adminList) {
                String firstLetter = StringUtils2.firstLetter(member.nickName);
                if (!StringUtils2.isNullOrEmpty(firstLetter)) {
                    char firstChar = firstLetter.charAt(0);
                    // Only uppercase A–Z is kept, so a first letter of "b" or "3" becomes "#", as
                    // does an empty result.
                    if (firstChar >= 'A' && firstChar <= 'Z') {
                        member.firstLetter = firstLetter;
                    } else {
                        member.firstLetter = "#";
                    }
                } else {
                    member.firstLetter = "#";
                }
            }

            Collections.sort(adminList, new GroupMemberComparator());
        }
    }

}
