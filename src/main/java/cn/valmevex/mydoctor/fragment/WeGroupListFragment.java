package cn.valmevex.mydoctor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.adapter.GroupListAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseSwipeRefreshListFragment;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.model.YGWktGroupMember;
import cn.valmevex.mydoctor.utils.LogUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WeGroupListFragment extends BaseSwipeRefreshListFragment {


    View includeView;
    LinearLayout emptyUserLayout;
    public WeGroupListFragment() {
        super(R.layout.f_we_group_list, R.id.srl_lv_parent, R.id.lv_data);
    }

    Button loginButton;
    List<YGWktGroupMember> groupMembers = new ArrayList<>();
    YGUser user;
    ValmevexApplication application;
    GroupListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        // Maximum priority lets this receiver run before lower-priority receivers of the same
        // ordered broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction("we_group_change_broadcast_receiver_action");
        this.getActivity().registerReceiver(groupChangeReceiver, intentFilter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        adapter = new GroupListAdapter(getActivity());
        setListAdapter(adapter);
        setOnItemClickListener(adapter);
        setEmptyView();
        includeView = view.findViewById(R.id.view_include);
        emptyUserLayout = (LinearLayout) view.findViewById(R.id.ll_empty_user_layout);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        checkLoginState();
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes showGroups always fetch from the server instead of
                // rebinding the cached list.
                groupMembers.clear();
                showGroups(groupMembers);
            }
        };
    }

    protected void setEmptyView() {

        View emptyView = View.inflate(getActivity(), R.layout.empty_view_we_group, null);
        setEmptyView(emptyView);
    }

    /**
     * A logged-in user sees the list and triggers a load. Otherwise only the login prompt is
     * shown.
     */
    private void checkLoginState() {
        application = ValmevexApplication.getInstance();
        user = application.getCurrentUser();
        if (user != null) {
            emptyUserLayout.setVisibility(View.GONE);
            includeView.setVisibility(View.VISIBLE);
            showGroups(groupMembers);
        } else {
            includeView.setVisibility(View.GONE);
            emptyUserLayout.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    private void showGroups(List<YGWktGroupMember> groupMembers) {
        // An empty list means nothing is cached, so the groups are loaded from the server.
        // Otherwise the cached list is bound again with fresh conversation state.
        if (groupMembers == null || groupMembers.size() == 0) {
            fetchGroups();
        } else {
            bindGroupList(groupMembers);
        }

    }

    private void fetchGroups() {
        RequestParams rp = new RequestParams();
        new ApiRequest("/wkt/group", rp, new HttpResponseHandler<List<YGWktGroupMember>>() {
            @Override
            public void handleData(List<YGWktGroupMember> data) {
                // The field list is refilled in place. Null or empty data still binds, which
                // clears the adapter and shows the empty state.
                if (data != null && data.size() > 0) {
                    groupMembers.clear();
                    groupMembers.addAll(data);
                    bindGroupList(groupMembers);
                } else {
                    groupMembers.clear();
                    bindGroupList(groupMembers);
                }

            }
        });
    }

    private void bindGroupList(List<YGWktGroupMember> groupMembers) {

        // A null or empty list skips the conversation scan, clears the adapter and shows the empty
        // state.
        if (groupMembers != null && groupMembers.size() > 0) {
            Map<String, EMConversation> conversationMap = null;
            conversationMap = EMClient.getInstance().chatManager().getAllConversations();
            // The lock on the conversation map is held for the whole scan so the conversations are
            // read under the map's own monitor.
            synchronized (conversationMap) {
                for (EMConversation conversation : conversationMap.values()) {
                    if (conversation.isGroup()) {
                        if (conversation.getAllMessages().size() == 0) {
                            continue;
                        }
                        EMMessage lastMessage = conversation.getLastMessage();
                        boolean isExtraTextMsgNotice = lastMessage.getBooleanAttribute("IS_EXTRA_TEXT_MSG_NOTICE", false);
                        // The group id comes from the newest message before any walk-back, so
                        // matching uses the conversation's latest recipient even when a notice is
                        // skipped.
                        String groupId = lastMessage.getTo();
                        int index = conversation.getAllMessages().size() - 1;
                        // Walk back past messages flagged IS_EXTRA_TEXT_MSG_NOTICE so the row
                        // shows the newest ordinary message. If every message is such a notice,
                        // lastMessage ends as null and the member sorts after those with a
                        // message.
                        while (isExtraTextMsgNotice) {
                            if (index > 0) {
                                lastMessage = conversation.getAllMessages().get(--index);
                            } else {
                                lastMessage = null;
                            }
                            if (lastMessage == null) {
                                break;
                            } else {
                                isExtraTextMsgNotice = lastMessage.getBooleanAttribute("IS_EXTRA_TEXT_MSG_NOTICE", false);
                            }
                        }
                        int unreadCount = conversation.getUnreadMsgCount();
                        for (int i = 0; i < groupMembers.size(); i++) {
                            YGWktGroupMember member = groupMembers.get(i);
                            // Members without a group or hxId are dropped in place, but only those
                            // reached before the first match in this pass.
                            if (member == null || member.group == null || StringUtils2.isNullOrEmpty(member.group.hxId)) {
                                groupMembers.remove(i);
                                // stay on the same index after removal
                                i--;
                            } else if (member.group.hxId.equals(groupId)) {
                                // Unread state and last message are written onto the member, and
                                // the sort below depends on them.
                                member.hasUnRead = unreadCount > 0 ? true : false;
                                member.emMessage = lastMessage;
                                break;
                            }
                        }
                    }
                }
            }
            sortByLastMessage(groupMembers);
            adapter.setData(groupMembers);
            if (groupMembers.size() > 0) {
                showGroupList();
            } else {
                showEmptyState();
            }

        } else {
            adapter.clear();
            showEmptyState();
        }
        refreshEmptyState();
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortByLastMessage(List<YGWktGroupMember> members) {
        if (members == null || members.size() <= 0) {
            return;
        }
        // Members with a message come first, newest first. Members without one go last, in their
        // existing order, since the sort is stable.
        Collections.sort(members, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                YGWktGroupMember member1 = (YGWktGroupMember) arg0;
                YGWktGroupMember member2 = (YGWktGroupMember) arg1;
                if (member1.emMessage == null && member2.emMessage == null) {
                    return 0;
                }
                if (member1.emMessage == null) {
                    return 1;
                }
                if (member2.emMessage == null) {
                    return -1;
                }
                if (member1.emMessage.getMsgTime() > member2.emMessage.getMsgTime()) {
                    return -1;
                }
                if (member1.emMessage.getMsgTime() < member2.emMessage.getMsgTime()) {
                    return 1;
                }
                if (member1.emMessage.getMsgTime() == member2.emMessage.getMsgTime()) {
                    return 0;
                }
                return 0;
            }
        });
    }

    public void refresh() {
        // This does nothing until the views exist. A user missing at the last check causes the
        // login state to be checked again rather than a load.
        if (null != view && adapter != null) {
            if (user != null) {
                showGroups(groupMembers);
            } else {
                checkLoginState();
            }
        }
    }

    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("we_group_change_broadcast_receiver_action")) {
                // Any group change reloads the whole list from the server.
                refreshGroups(WeGroupListFragment.this);
            }
        }
    };

    static void refreshGroups(WeGroupListFragment weGroupListFragment) {
        weGroupListFragment.fetchGroups();
    }

    static void showGroups(WeGroupListFragment weGroupListFragment, List<YGWktGroupMember> groupMembers) {
        weGroupListFragment.showGroups(groupMembers);
    }

    @Override
    public void onResume() {
        // Clear any refresh spinner left from before the pause.
        setRefreshing(false);
        super.onResume();
        MobclickAgent.onPageStart("WeGroupListFragment");
        LogUtils.error("WeGroupListFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WeGroupListFragment");
        LogUtils.error("WeGroupListFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        LogUtils.error("WeGroupListFragment", "onDestroy");
        // This receiver is registered in onCreate and must be unregistered here. Nulling it skips
        // a second unregister if onDestroy runs again.
        if (groupChangeReceiver != null) {
            this.getActivity().unregisterReceiver(groupChangeReceiver);
        }
        groupChangeReceiver = null;
        super.onDestroy();
    }
}
