package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.easemob.activity.ChatActivity;
import cn.valmevex.mydoctor.model.YGWktGroupMember;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The WeClass chat groups the user belongs to, one row per membership: the group's title, its
 * last message and an unread mark. Tapping a row opens the group chat.
 */
public class GroupListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private List<YGWktGroupMember> members = new ArrayList<>();

    public GroupListAdapter(Context context) {
        this.context = context;
    }

    /** Shows these memberships; the list is copied. */
    public void setData(List<YGWktGroupMember> members) {
        this.members = new ArrayList<>(members);
        notifyDataSetChanged();
    }

    public void clear() {
        members.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public YGWktGroupMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.i_we_group_list, null);
        }
        YGWktGroupMember member = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
        TextView messageView = (TextView) convertView.findViewById(R.id.tv_last_message);
        View unreadView = convertView.findViewById(R.id.v_unread);
        nameView.setText(groupTitle(member));
        messageView.setText(lastMessageText(member.emMessage));
        unreadView.setVisibility(member.hasUnRead ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private String groupTitle(YGWktGroupMember member) {
        if (member.group == null) {
            return "";
        }
        if (member.group.noticeTitle != null && member.group.noticeTitle.length() > 0) {
            return member.group.noticeTitle;
        }
        return member.group.hxId == null ? "" : member.group.hxId;
    }

    private String lastMessageText(EMMessage message) {
        if (message == null) {
            return "";
        }
        if (message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A header row shifts the positions of the list view against the adapter's.
        int index = position - (parent instanceof android.widget.ListView ? ((android.widget.ListView) parent).getHeaderViewsCount() : 0);
        if (index < 0 || index >= members.size()) {
            return;
        }
        YGWktGroupMember member = members.get(index);
        if (member.group == null || member.group.hxId == null) {
            return;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatType", 2);
        intent.putExtra("userId", member.group.hxId);
        intent.putExtra("weGroupID", member.group.id);
        intent.putExtra("GroupName", groupTitle(member));
        intent.putExtra("WktMemberCountKey", member.group.count);
        intent.putExtra("GroupChatNoticeTitleKey", member.group.noticeTitle);
        intent.putExtra("GroupChatNoticeContentKey", member.group.noticeContent);
        context.startActivity(intent);
    }
}
