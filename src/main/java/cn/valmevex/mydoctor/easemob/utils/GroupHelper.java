package cn.valmevex.mydoctor.easemob.utils;

import cn.valmevex.mydoctor.easemob.domain.UserGroupNotice;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.chinaway.framework.swordfish.a_2;
import com.chinaway.framework.swordfish.b.b_2;
import com.chinaway.framework.swordfish.db.query.Selector;
import com.chinaway.framework.swordfish.db.query.WhereBuilder;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * 群组操作，以及每个用户在每个群里的通知设置（保存在本地数据库）
 */
public class GroupHelper {

    /**
     * 从服务器获取已加入的群组；在后台线程执行，失败只打印日志
     */
    public static void loadGroupsFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 加入群组；在后台线程执行，失败只打印日志
     */
    public static void joinGroup(final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().joinGroup(groupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 用户是否在群成员或群主之中
     */
    public static boolean isGroupMember(EMGroup group, String username) {
        if (group == null || username == null) {
            return false;
        }
        if (username.equals(group.getOwner())) {
            return true;
        }
        List<String> members = group.getMembers();
        return members != null && members.contains(username);
    }

    /**
     * The stored settings of the filter's user and group, or null when none are stored.
     */
    public static UserGroupNotice queryNotice(UserGroupNotice filter) {
        if (filter == null) {
            return null;
        }
        a_2 dao = SwordfishHelper.getClient((short) 1);
        try {
            List<UserGroupNotice> list = dao.select(Selector.from(UserGroupNotice.class)
                    .where(WhereBuilder.create().and("groupID", "=", filter.groupID).and("userID", "=", filter.userID)));
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (b_2 e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存通知设置，id相同的记录被替换
     */
    public static void saveNotice(UserGroupNotice notice) {
        if (notice == null) {
            return;
        }
        a_2 dao = SwordfishHelper.getClient((short) 1);
        try {
            dao.saveOrUpdate(notice);
        } catch (b_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * 群公告是否已经插入过该用户的聊天记录
     */
    public static boolean isNoticeSent(UserGroupNotice filter) {
        UserGroupNotice notice = queryNotice(filter);
        return notice != null && notice.hasSendNotice;
    }
}
