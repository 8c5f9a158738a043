package cn.valmevex.mydoctor.easemob;

import android.content.Context;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.easemob.domain.RobotUser;
import cn.valmevex.mydoctor.easemob.domain.UserGroupNotice;
import cn.valmevex.mydoctor.easemob.utils.GroupHelper;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.ChatNoticeUtils;
import cn.valmevex.mydoctor.utils.DeviceUtils;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信管理：SDK初始化、登录状态、新消息通知和群组刷新
 */
public class EasemobManager {

    private static EasemobManager instance;

    private Context appContext;

    // 新消息通知
    private EaseNotifier notifier;

    // 机器人账号
    private Map<String, RobotUser> robotUsers = new HashMap<String, RobotUser>();

    // 当前登录的环信账号
    private String currentUsername;

    private EasemobManager() {
    }

    public static synchronized EasemobManager getInstance() {
        if (instance == null) {
            instance = new EasemobManager();
        }
        return instance;
    }

    /**
     * 初始化环信SDK：好友邀请自动接受，自动登录上次的账号；新消息交给ChatNoticeUtils处理
     */
    public void init(Context context) {
        appContext = context;

        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(true);
        options.setAutoLogin(true);
        EMClient.getInstance().init(context, options);

        notifier = new EaseNotifier().init(context);

        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    ChatNoticeUtils.handleNewMessage(message);
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        });
    }

    /**
     * 是否已登录过环信
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void setCurrentUsername(String username) {
        currentUsername = username;
    }

    /**
     * The notifier for a new message, or null when the message comes from a group whose
     * do-not-disturb switch the current user has turned on.
     */
    public EaseNotifier getNotifier(EMMessage message) {
        if (message != null && message.getChatType() == EMMessage.ChatType.GroupChat) {
            UserGroupNotice filter = new UserGroupNotice();
            filter.groupID = message.getTo();
            YGUser user = ValmevexApplication.getInstance().getCurrentUser();
            filter.userID = user != null ? user.id : DeviceUtils.getDeviceId();
            UserGroupNotice notice = GroupHelper.queryNotice(filter);
            if (notice != null && notice.hasOpenDoNotDisturb) {
                return null;
            }
        }
        return notifier;
    }

    public Map<String, RobotUser> getRobotUsers() {
        return robotUsers;
    }

    /**
     * 重新加载本地群组
     */
    public void refreshGroups() {
        EMClient.getInstance().groupManager().loadAllGroups();
    }
}
