package cn.valmevex.mydoctor.easemob.utils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.Map;

/**
 * 群聊未读消息计数
 */
public class GroupUnreadCounter {

    /**
     * 所有群聊会话的未读消息数之和
     */
    public static int getGroupUnreadCount() {
        int count = 0;
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        if (conversations != null) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    count += conversation.getUnreadMsgCount();
                }
            }
        }
        return count;
    }
}
