/*
 * Shows the members of a group whose role is MEMBER, lets the user tick some of them and promotes
 * the ticked ones to admin. initData builds the adapter and calls refresh, which fetches the
 * group's members from "/wkt/group/:id/members" and keeps only MEMBER entries in the shared
 * members list. updateList then rebuilds the sidebar index, sorts that list and redraws it. The
 * adapter's selection callbacks enable or disable the confirm label, and confirming sends one
 * UPGRADE action per selected member, then finishes with RESULT_OK.
 */
package cn.valmevex.mydoctor.activity.weclass;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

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
import cn.valmevex.mydoctor.view.widget.SideBar;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminAddActivity extends BaseSwipeRefreshListActivity implements View.OnClickListener {

    SideBar sideBar;
    GroupMemberAdapter adapter;
    // 原始数据
    List<YGWktGroupMember> members = new ArrayList<>();
    /**
     * Group id read from the launching intent; when it is null or empty, refresh skips the network
     * call and only clears the list.
     */
    private String weGroupId;

    public AdminAddActivity() {
        // Hands the layout, swipe-refresh container and list view ids to the base class, which
        // provides listView and stopRefreshing.
        super(R.layout.a_admin_add, R.id.srl_lv_parent, R.id.lv_data);
    }

    @Override
    protected void initTitleBar() {
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_group_admin_manage));
        navigationBar.setRightLabelText(context.getResources().getString(R.string.group_admin_manage_add_admin_confirm));
        navigationBar.setLeftLabel(context.getResources().getString(R.string.group_admin_manage_add_admin_cancel));
        navigationBar.setLeftClickListener(this);
        navigationBar.setRightLabelClickListener(this);
        // Confirm starts disabled, since nothing is selected yet; the adapter's selection listener
        // re-enables it.
        hideRightButton();
    }

    @Override
    protected void initSideBar() {
        super.initSideBar();
        sideBar = (SideBar)findViewById(R.id.sb_user);
        final AdminAddActivity activity = this;
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched sidebar label is looked up; -1 means no
                // member falls in that section, so the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // The list is scrolled to the row one after the adapter's section position.
                    getListView(activity).setSelection(position+1);
                }
            }
        });
    }

    /**
     * Static accessor so the anonymous sidebar listener can reach the activity's listView field.
     */
    static ListView getListView(AdminAddActivity activity){
        return  activity.listView;
    }

    @Override
    protected void initData() {
        ArrayList<YGWktGroupMember> list = new ArrayList<>();
        final AdminAddActivity activity = this;
        // The adapter gets a fresh empty list plus the shared members list; fetchMembers fills and
        // buildSectionIndex reorders the latter, so notifyDataSetChanged is enough to show the
        // changes.
        adapter = new GroupMemberAdapter(context,list,members,
                new GroupMemberAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged() {
                        activity.showRightButton();
                    }

                    @Override
                    public void onSelectionEmpty() {
                        activity.hideRightButton();
                    }
                });
        adapter.setEditable(true);
        setAdapter(adapter);

        weGroupId = getIntent().getStringExtra("weGroupID");
        refresh();
    }

    /*-------class busins method-----------*/

    public void refresh(){
        // A pull-to-refresh also lands here, so a missing id still ends the spinner through
        // updateList, which also hides the sidebar for the empty list.
        if(!StringUtils2.isNullOrEmpty(weGroupId)) {
            fetchMembers();
        } else {
            members.clear();
            adapter.clear();
            hideRightButton();
            updateList();
        }
    }

    public void fetchMembers(){
        // Old entries and the adapter's state are cleared before the request, and confirm is
        // disabled because any previous selection is gone.
        members.clear();
        adapter.clear();
        hideRightButton();

        RequestParams params = new RequestParams();
        // The placeholder is replaced textually, e.g. weGroupId "42" gives
        // "/wkt/group/42/members".
        String path = "/wkt/group/:id/members".replace(":id", weGroupId);
        new ApiRequest(path, params,
                new HttpResponseHandler<List<YGWktGroupMember>>() {

                    @Override
                    public void handleData(List<YGWktGroupMember> allMembers) {
                        // 只取群成员角色用户
                        if(allMembers != null){
                            for(int index = 0; index < allMembers.size(); index++){
                                YGWktGroupMember member = allMembers.get(index);
                                // Members whose role string differs from Role.MEMBER are dropped,
                                // so existing admins are not offered for promotion.
                                if(member.role.equals(YGWktGroupMember.Role.MEMBER.toString())){
                                    members.add(member);
                                }
                            }

                            // Index building, sorting and adapter notification touch views, so
                            // they are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateList();
                                }
                            });
                        }
                    }

                    @Override
                    public void onErrorResponse(HttpError error) {
                        super.onErrorResponse(error);
                        // On failure the spinner is stopped and the list stays empty from the
                        // earlier clear.
                        stopRefreshing();
                    }
                }
        );
    }


    public void updateList(){
        // 成员列表变动，更新 sideBar 索引
        buildSectionIndex();
        stopRefreshing();
        adapter.notifyDataSetChanged();
    }

    /*-------overrite method-----------*/

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_lbl:
                onBackPressed();
                break;
            case R.id.right_lbl:
                // Confirm promotes whatever the adapter currently reports as selected.
                upgradeMembers(adapter.getSelectedMembers());
                break;
        }
    }

    /*-------others-----------*/

    /**
     * 启用右侧导航栏按钮
     */
    public void showRightButton(){
        navigationBar.setRightLabelEnabled(true);
        navigationBar.setRightLabelColor(context.getResources().getColor(R.color.white));
    }

    /**
     * 禁用右侧导航栏按钮
     */
    public void hideRightButton(){
        navigationBar.setRightLabelEnabled(false);
        navigationBar.setRightLabelColor(context.getResources().getColor(R.color.group_nav_bar_text_disabled));
    }

    /**
     * 升级为管理员
     */
    private void upgradeMembers(List<YGWktGroupMember> selectedMembers){
        // With nothing selected or no group id there is nothing to send, so the screen closes
        // without setting RESULT_OK.
        if(selectedMembers == null || selectedMembers.size() <= 0 || StringUtils2.isNullOrEmpty(weGroupId)){
            finish();
            return;
        }

        showProgress();

        // The request body is a list of maps, one per member, e.g. two selected members give
        // [{action: UPGRADE, memberId: a}, {action: UPGRADE, memberId: b}].
        List<Map<String, Object>> postBody = new ArrayList<>();
        for(int index = 0; index < selectedMembers.size(); index++){
            YGWktGroupMember member = selectedMembers.get(index);
            Map<String, Object> body = new HashMap<>();
            body.put("action", ContactAction.Action.UPGRADE.toString());
            body.put("memberId", member.id);
            postBody.add(body);
        }
        new ApiUpdateRequest(
                "/wkt/group/:id/members",
                weGroupId,
                postBody,
                new HttpResponseHandler() {

                    @Override
                    public void handleData(Object o) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // 返回成功
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(HttpError error) {
                        super.onErrorResponse(error);
                        // On error the progress indicator is dismissed but the activity stays open
                        // with the selection intact, so confirm can be tapped again.
                        dismissLoading();
                    }
                });
    }

    /**
     * 生成 SectionIndex 及给成员按 firstChar 排序
     */
    private void buildSectionIndex() {
        // An empty list hides the sidebar instead of building an index.
        if (members != null && members.size() > 0) {
            List<String> sectionList = new ArrayList<String>();
            for (final YGWktGroupMember item : members) {
                String firstLetter = StringUtils2.firstLetter(item.nickName);
                // 排除非 A-Z 的字符或者空字符
                String shortName = "";
                // Nicknames with no first letter, or one outside A-Z, fall into "#": a first
                // letter "B" gives section "B", while "3" or an empty result gives "#".
                if (StringUtils2.isNullOrEmpty(firstLetter)) {
                    shortName = "#";
                } else {
                    char firstC = firstLetter.charAt(0);
                    if (!(firstC >= 'A' && firstC <= 'Z')) {
                        shortName = "#";
                    } else {
                        shortName = firstLetter;
                    }
                }

                // Each section label is added once, however many members share it.
                if (!sectionList.contains(shortName)) {
                    sectionList.add(shortName);
                }
                // 设置 firstLetter 对象值，用于排序等操作
                item.firstLetter = shortName;
                // section string sort, such as A,B,C..Z,#
                final AdminAddActivity activity = this;
                // Sections are re-sorted after every member with "#" pushed last and letters in
                // natural order, e.g. [#, C, A] becomes [A, C, #].
                Collections.sort(sectionList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareLetters((String) o1, (String) o2);
                    }

                    private int compareLetters(String s1, String s2) {
                        if (s1.equals("#")) {
                            return 1;
                        }

                        if (s2.equals("#")) {
                            return -1;
                        }

                        return s1.compareTo(s2);
                    }
                });
                // The sidebar is reset on each pass, so after the last member it holds the
                // complete ordered section set.
                String[] sections = new String[sectionList.size()];
                sideBar.setSectionUpCase(sectionList.toArray(sections));
            }

            // Members are sorted only after every item's firstLetter has been assigned in the loop
            // above.
            Collections.sort(members, new GroupMemberComparator());
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener(){
        final AdminAddActivity activity = this;
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // Pull-to-refresh goes through the same refresh path as the initial load.
               activity.refresh();
            }
        };
    }
}
