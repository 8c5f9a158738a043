/*
 * Extends the chat screen from the IM UI library and also serves as its own helper, so the
 * parent's callbacks for message attributes, bubbles, avatars and the extension menu come back
 * into this class. setUpView loads the current user, flags robot single chats and wires the back
 * button. Two overridden setup hooks then split the work: initKf sets up a customer-service single
 * chat, finding the phone number from preferences or the host activity and importing a one-time
 * local notice message. initWeClassChat sets up a group chat from arguments or an API lookup, then
 * setupGroupChat resolves the group locally or from the server, sets the title, imports the group
 * notice once and registers a group listener. Shared fields such as currentUser, customerPhone,
 * the notice text, groupName, memberCount, isAdmin and weGroupId carry data from these setup paths
 * to the title, the group popup and the notice messages.
 */
package cn.valmevex.mydoctor.easemob.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.activity.weclass.GroupManageActivity;
import cn.valmevex.mydoctor.activity.weclass.GroupSettingActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassDetailActivity;
import cn.valmevex.mydoctor.adapter.StringListAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.easemob.EasemobManager;
import cn.valmevex.mydoctor.easemob.utils.GroupHelper;
import cn.valmevex.mydoctor.easemob.domain.RobotUser;
import cn.valmevex.mydoctor.easemob.domain.UserGroupNotice;
import cn.valmevex.mydoctor.easemob.widget.ChatRowVoiceCall;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.model.YGWktGroup;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.IoUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.google.gson.Gson;
import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.EasyUtils;
import com.hyphenate.util.PathUtil;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.ImageFiles;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信聊天会话界面.该类继承自环信源码中的 {@link com.hyphenate.easeui.ui.EaseChatFragment}<br>
 * 通过重写父类的方法进行功能扩展.
 * 例如:<br>
 * 1,重写{@link EaseChatFragment#setUpView()}方法,完成自定义逻辑.<br>
 * 2,重写父类的{@link EaseChatFragment#registerExtendMenuItem()}方法,进行功能扩展.<br>
 * 3,重写{@link EaseChatFragment#onActivityResult(int, int, Intent)}方法,处理视频,文件选择及群设置界面的返回结果.<br>
 * 4,重写{@link EaseChatFragment#onSetMessageAttributes(EMMessage)}方法,完成自定义属性设置.<br>
 * 5,重写{@link EaseChatFragment#onSetCustomChatRowProvider()}方法,自定义聊天item.<br>
 * 6,重写{@link EaseChatFragment#onEnterToChatDetails()}方法,响应聊天会话信息展示.<br>
 * 7,重写{@link EaseChatFragment#onAvatarClick(String)}方法,响应用户点击头像事件.<br>
 * 8,重写{@link EaseChatFragment#onAvatarLongClick(String)}方法,响应用户长按头像事件.<br>
 * 9,重写{@link EaseChatFragment#onMessageBubbleClick(EMMessage)}方法,响应气泡的点击事件.<br>
 * 10,重写{@link EaseChatFragment#onMessageBubbleLongClick(EMMessage)}方法,响应气泡的长按事件.<br>
 * 11,重写{@link EaseChatFragment#onExtendMenuItemClick(int, View)}方法,响应扩展菜单item的点击事件.<br>
 */
public class ChatFragment extends EaseChatFragment
        implements EaseChatFragment.EaseChatFragmentHelper {
    /**
     * Application singleton, read only by initUser to get the logged-in user.
     */
    private ValmevexApplication application = ValmevexApplication.getInstance();

    /**
     * Reused parameter map for the analytics event in the customer-service title button; it is
     * cleared before each event so earlier keys don't leak into the next report.
     */
    private HashMap<String, String> eventParams = new HashMap<>();

    /**
     * Checked before recording voice and requested with code 4098; showPermissionDialog only tests
     * that the array is non-empty.
     */
    private static final String[] audioPermissions = {"android.permission.RECORD_AUDIO"};

    /**
     * Checked before camera capture and requested with code 4099.
     */
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};

    /**
     * Set true only in setUpView, for single chats (chatType 1) whose peer id is a key of the
     * robot user map; onSetMessageAttributes reads it.
     */
    private boolean isRobotChat;
    /**
     * Both start empty and may later become null from arguments; syncGroupNotice imports a notice
     * only when both title and content are non-empty.
     */
    private String noticeTitle = "";
    private String noticeContent = "";
    /**
     * Recreated on every showGroupPopup call; each entry's click handler dismisses the current
     * instance before opening another screen.
     */
    PopupWindow popupWindow;

    /**
     * Added to popWindowDown's bottom edge to get the popup's y position; the default -1 lifts it
     * one pixel, and setPopupYOffset replaces it.
     */
    private int popupYOffset = -1;
    /**
     * Controls whether the popup shows the group-introduction entry, which passes this id to the
     * detail screen.
     */
    private String wktId;
    /**
     * From arguments or the API response; only an admin sees the group-management entry in the
     * popup.
     */
    private boolean isAdmin;
    /**
     * Anchor taken from the layout in setUpView; its bottom edge sets the popup's vertical
     * position.
     */
    View popWindowDown;
    /**
     * Member count shown in the group title; comes from arguments (default 0) or from the API
     * response for members.
     */
    public int memberCount;
    /**
     * Filled from the local group cache or, on a background thread, from the server; the UI-thread
     * runnable then reads it to build the title.
     */
    public EMGroup group;
    /**
     * Comes from preferences, from the host activity's fetch callback, or from the default
     * resource in buildNoticeMessages; the title button dials it when non-empty.
     */
    private String customerPhone;
    /**
     * Null when no user is logged in; initWeClassChat then redirects to login instead of opening
     * the group.
     */
    YGUser currentUser;
    /**
     * The app server's group id, passed to the settings and management screens; when it is missing
     * from arguments, parseArguments looks it up by the IM group id.
     */
    private String weGroupId;
    /**
     * Display name, cut to 7 characters plus "..." before it goes into the title.
     */
    String groupName;
    private boolean fromNotification;
    View inputMenu;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    //初始视图
    protected void setUpView() {
        // The user is loaded before anything else so the later setup hooks and the avatar and
        // nickname getters can read currentUser.
        initUser();
        View view = getView();
        // With no view yet, both lookups are skipped and popWindowDown stays null.
        if (null != view) {
            popWindowDown = view.findViewById(R.id.v_pop_window_down);
            inputMenu = view.findViewById(R.id.input_menu);
        }
        // Registering itself as helper routes the parent's extension callbacks (attributes, chat
        // rows, bubble and menu events) to the overrides below.
        setChatFragmentHelper(this);
        // Robot detection runs only for single chats and before the parent's setup; a null map or
        // an unknown id leaves isRobotChat false.
        if (chatType == 1) {
            Map<String, RobotUser> robotUsers = EasemobManager.getInstance().getRobotUsers();
            if (robotUsers != null && robotUsers.containsKey(toChatUsername)) {
                isRobotChat = true;
            }
        }
        //先调用父类方法实现各种功能
        super.setUpView();
        //设置标题栏点击事件
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this is the only activity in the task, the main screen is started first so
                // leaving the chat doesn't close the app; the chat activity is finished either
                // way.
                if (EasyUtils.isSingleActivity(getActivity())) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
            }
        });
    }

    @Override
    protected void registerExtendMenuItem() {
        // Adds nothing beyond the parent's items; clicks on item ids 12 to 14 are dispatched in
        // onExtendMenuItemClick.
        super.registerExtendMenuItem();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles its own request codes first; this method then reacts only to codes
        // 11, 12 and 26 on RESULT_OK, plus the resultCode 26 reset below.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Recorded-video result: carries the length in "dur" (default 0) and the file in
                // "path"; the thumbnail file is named "thvideo" followed by the current
                // millisecond count.
                case 11:
                    if (null != data) {
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            // The thumbnail is
                            // written as a JPEG at quality 100 under a timestamped name before the
                            // video is sent.
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);

                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            // The stream is closed before sending so the JPEG is fully on disk
                            // when sendVideoMessage reads its path; closeQuietly in finally covers
                            // the paths that throw. If thumbnail creation or compression throws,
                            // the exception is printed and no video message is sent.
                            fos.close();

                            sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            IoUtils.closeQuietly(fos);
                        }
                    }

                    break;
                // File chosen through selectFileFromLocal; a null intent or null Uri is ignored.
                case 12:
                    if (null != data) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendFileByUri(uri);
                        }
                    }

                    break;

                // RESULT_OK from the group settings screen ends the chat: isQuit stays true, and
                // the host activity finishes after passing RESULT_OK to its own caller.
                case 26://来自于设置群资料界面
                    LogUtils.error("ChatActivity", "Quit From Group Setting");
                    isQuit = true;
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                    break;
                default:
            }
        } else {
            // A result code of 26 that is not RESULT_OK clears the isQuit flag set before the
            // settings screen was opened.
            if (resultCode == 26) {
                isQuit = false;
            }
        }
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Only robot chats tag outgoing messages; other messages get no extra attribute.
        if (isRobotChat) {
            //设置消息扩展属性
            message.setAttribute("em_robot_message", isRobotChat);
        }
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        //这里,可以自定义特别的消息类型的item样式,视频通话,语音通话
        return new ChatRowProvider();
    }

    @Override
    public void onEnterToChatDetails() {
        //群会话
        if (chatType == 2) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if (group == null) {
                ToastUtils.showTextResource(getActivity(), R.string.gorup_not_found);
                return;
            }
        }
    }

    @Override
    public void onAvatarClick(String username) {
        //头像点击事件
    }

    @Override
    public void onAvatarLongClick(String username) {
        //头像长按事件
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //气泡点击事件
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        //消息气泡的长按事件
        //表示消息是否为文字消息
        boolean isNormalText = message.getType() == EMMessage.Type.TXT;
        //是否为大表情
        boolean isBigExpressionMsg = message.getBooleanAttribute("em_is_big_expression", false);
        //是否拥有额外的文字消息通知(通知消息,非IM消息)
        boolean hasExtraTextNotice = message.getBooleanAttribute("IS_EXTRA_TEXT_MSG_NOTICE", false);
        if (isNormalText && !isBigExpressionMsg && !hasExtraTextNotice) {
            // Single-entry list, so index 0 is the only action and copies the text to the parent's
            // clipboard.
            List<String> items = new ArrayList<>();
            items.add(mActivity.getResources().getString(R.string.chat_copy_message));
            StringListAdapter adapter = new StringListAdapter(mActivity, items, R.layout.item_select_string, R.id.tv_text);
            DialogHelper.showListDialog(mActivity, "", adapter, new DialogHelper.ActionListener() {
                @Override
                public void onAction(int which) {
                    switch (which) {
                        case 0:
                            // The cast holds because isNormalText already required a TXT message.
                            clipboard.setText(((EMTextMessageBody) message.getBody()).getMessage());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Item ids: 12 opens the file picker, 13 and 14 check the connection for voice and video
        // calls; other ids do nothing.
        switch (itemId) {
            case 12: //get file from local
                selectFileFromLocal();
                break;
            case 13://voice call
                checkVoiceCallConnection();
                break;
            case 14://video call
                checkVideoCallConnection();
                break;
            default:
                break;
        }

        // Always false, whichever item was clicked.
        return false;
    }

    /**
     * select file from local
     */
    protected void selectFileFromLocal() {
        Intent intent;
        // Below KitKat a generic chooser of any openable type is used; from KitKat on, the picker
        // is limited to images in external media. Both return under request code 12.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 12);
    }

    /**
     * 语音通话前检查与服务器的连接
     */
    protected void checkVoiceCallConnection() {
        // Only warns when the client is disconnected; when connected, nothing further happens
        // here.
        if (!EMClient.getInstance().isConnected()) {
            ToastUtils.showTextResource(getActivity(), R.string.not_connect_to_server);
        }
    }

    /**
     * 视频聊天前检查与服务器的连接
     */
    protected void checkVideoCallConnection() {
        if (!EMClient.getInstance().isConnected()) {
            ToastUtils.showTextResource(getActivity(), R.string.not_connect_to_server);
        }
    }

    protected void initUser() {
        // May set null when nobody is logged in; the getters and setup paths below check for that.
        currentUser = application.getCurrentUser();
    }

    @Override
    protected void initKf() {
        // The progress dialog shown here is hidden by sendCustomerServiceNotice, or by onFailed
        // when the phone fetch fails.
        showProgressDialog();
        //初始化客服信息
        initCustomerService();
        // A cached number lets the notice be sent at once; an empty one first waits for the host
        // activity to fetch it.
        customerPhone = SpUtils.getString2(mActivity, "yg_config", "customerPhoneNumInServer", "");
        if (StringUtils2.isNullOrEmpty(customerPhone)) {
            loadCustomerPhone();
        } else {
            sendCustomerServiceNotice();
        }
    }

    private void initCustomerService() {
        // Replaces the title and makes the right button a help action that dials customer service.
        titleBar.setTitle(mActivity.getResources().getString(R.string.nav_title_chat));
        titleBar.setRightImageResource(R.drawable.customer_feedback);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加友盟问答统计
                eventParams.clear();
                eventParams.put("Question_Setting", "Question_Setting");
                MobclickAgent.onEvent(mActivity, "Setting", eventParams);
                //添加百度统计
                StatService.onEvent(mActivity, "Help", "帮助");
                // Dials only a known number; an empty one shows a warning instead.
                if (!StringUtils2.isNullOrEmpty(customerPhone)) {
                    DialUtil.dialNumber(mActivity, customerPhone);
                } else {
                    ToastUtils.showWarningToast(mActivity, mActivity.getResources()
                            .getString(R.string.base_customer_service_get_phone_number_fail));
                }
            }
        });
    }

    private void sendCustomerServiceNotice() {
        // Null avatar and nickname become empty strings before the notice is built.
        normalizeCurrentUser();
        UserGroupNotice userGroupNotice = new UserGroupNotice();
        userGroupNotice.groupID = toChatUsername;
        // The once-only key is the group id plus the user id, or the device id when nobody is
        // logged in, so each pair gets at most one notice.
        if (null != currentUser)
            userGroupNotice.userID = currentUser.id;
        else
            userGroupNotice.userID = DeviceUtils.getDeviceId();
        // Checked before importing; saving the record with a millisecond id and hasSendNotice true
        // makes later calls skip the import.
        boolean hasSendNotice = GroupHelper.isNoticeSent(userGroupNotice);

        String msgBody = mActivity.getResources().getString(R.string.customer_service_notice, customerPhone);
        if (!hasSendNotice) {
            // importMessages writes the notice into the local conversation instead of sending it
            // over the network.
            EMClient.getInstance().chatManager().importMessages(buildNoticeMessages(toChatUsername, "", msgBody, false));
            userGroupNotice.id = String.valueOf(System.currentTimeMillis());
            userGroupNotice.hasSendNotice = true;
            GroupHelper.saveNotice(userGroupNotice);
        }
        // Runs whether or not a notice was imported, ending the dialog from initKf.
        hideProgressDialog();
    }

    private void loadCustomerPhone() {
        // Only a BaseEaseMobActivity host can fetch the number; with any other host nothing is
        // fetched.
        if (null != mActivity && mActivity instanceof BaseEaseMobActivity) {
            BaseEaseMobActivity activity = (BaseEaseMobActivity) mActivity;
            // The listener is set before fetchCustomerPhone is called, so the result cannot arrive
            // before a listener exists.
            activity.setReadyListener(new BaseEaseMobActivity.ReadyListener() {
                @Override
                public void onPhoneNumberLoaded(String phoneNumber) {
                    customerPhone = phoneNumber;
                    sendCustomerServiceNotice();
                }

                @Override
                public void onFailed() {
                    hideProgressDialog();
                }
            });
            activity.fetchCustomerPhone();
        }
    }

    /**
     * Keeps a logged-in user's avatar and nickname non-null by replacing null or empty values with
     * ""; does nothing when no user is loaded.
     */
    public void normalizeCurrentUser() {
        if (null != currentUser) {
            if (StringUtils2.isNullOrEmpty(currentUser.avatar))
                currentUser.avatar = "";
            if (StringUtils2.isNullOrEmpty(currentUser.nickName))
                currentUser.nickName = "";
        }
    }

    //创建通知消息
    private List<EMMessage> buildNoticeMessages(String username, String noticeTitle, String noticeContent, boolean isGroup) {
        // Returns a one-message list for importMessages. The body is a JSON object of title,
        // content and phone keys; for a group notice titled "T" with content "C" it has the keys
        // GroupChatNoticeTitleKey "T", GroupChatNoticeContentKey "C" and
        // customerServiceNoticePhoneKey "".
        List<EMMessage> messages = new ArrayList<>();
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        Map<String, String> attr = new HashMap<>();
        // Null or empty inputs become "", so both keys are always present in the JSON.
        String title = StringUtils2.isNullOrEmpty(noticeTitle) ? "" : noticeTitle;
        String content = StringUtils2.isNullOrEmpty(noticeContent) ? "" : noticeContent;
        attr.put("GroupChatNoticeTitleKey", title);
        attr.put("GroupChatNoticeContentKey", content);
        // Group notices get the group chat type and an empty phone; anything else is a single chat
        // carrying the customer-service number.
        if (isGroup) {//群环信id
            message.setChatType(EMMessage.ChatType.GroupChat);
            attr.put("customerServiceNoticePhoneKey", "");
        } else {//客服,是默认的单聊
            message.setChatType(EMMessage.ChatType.Chat);
            // Side effect: an empty customerPhone field is replaced by the default phone number
            // resource, and the field keeps that value afterwards.
            if (StringUtils2.isNullOrEmpty(customerPhone)) {
                customerPhone = mActivity.getResources().getString(R.string.customer_service_notice_phone_num);
            }
            attr.put("customerServiceNoticePhoneKey", customerPhone);
        }
        //把json作为消息主体,设置消息属性
        EMTextMessageBody txtBody = new EMTextMessageBody(new Gson().toJson(attr));
        message.addBody(txtBody);
        // Addressed to the chat target and sent from the current IM user, stamped with the current
        // time.
        message.setTo(username);
        message.setFrom(EMClient.getInstance().getCurrentUser());
        message.setMsgTime(System.currentTimeMillis());
        //消息扩展,设置是通知消息,而不是真正的IM消息
        message.setAttribute("IS_EXTRA_TEXT_MSG_NOTICE", true);
        messages.add(message);
        return messages;
    }


    /* 聊天界面需要用到的用户信息,加载用户的头像和昵称*/
    @Override
    public String onGetYGUserAvatar() {
        // Never returns null: gives "" when there is no user or the avatar is empty.
        return null != currentUser && !StringUtils2.isNullOrEmpty(currentUser.avatar) ? currentUser.avatar : "";
    }

    @Override
    public String onGetYGUserNick() {
        // Never returns null: gives "" when there is no user or the nickname is empty.
        return null != currentUser && !StringUtils2.isNullOrEmpty(currentUser.nickName) ? currentUser.nickName : "";
    }

    @Override
    protected void initWeClassChat() {
        // A logged-in user continues to group setup (chatType 2) or the parent's chat-room setup;
        // otherwise the main, class and login screens are started in that order and this activity
        // finishes, leaving login on top.
        if (currentUser != null) {
            if (chatType == 2) {
                Bundle args = getArguments();
                parseArguments(args);
            } else {
                onChatRoomViewCreation();
            }

        } else {//启动首页和登录页面
            Intent notityIntent = new Intent(mActivity, MainActivity.class);
            mActivity.startActivity(notityIntent);
            Intent wclass = new Intent(mActivity, WeClassActivity.class);
            mActivity.startActivity(wclass);
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();
        }
    }

    /**
     * Expects non-null arguments; the progress dialog shown here is hidden by syncGroupNotice or
     * by the group-not-found paths in setupGroupChat.
     */
    protected void parseArguments(Bundle args) {
        showProgressDialog();
        wktId = args.getString("wktId");
        weGroupId = args.getString("weGroupID");
        fromNotification = args.getBoolean("from_notification_and_app_is_background_key",
                false);
        args.getBoolean("open_chat_from_notification_key", false);
        groupName = args.getString("GroupName");
        memberCount = args.getInt("WktMemberCountKey", 0);
        // The API lookup runs only when the app group id is missing and the IM group id is known;
        // otherwise admin flag and notice text come straight from the arguments.
        if (StringUtils2.isNullOrEmpty(weGroupId) && !StringUtils2.isNullOrEmpty(toChatUsername)) {
            new ApiRequest("/wkt/group/hx/:id",
                    toChatUsername, new HttpResponseHandler<YGWktGroup>() {

                @Override
                public void handleData(YGWktGroup ygWktGroup) {
                    // weGroupId is always taken from the response, but admin flag, notice and
                    // count only when the user is a member; every outcome, including an HTTP
                    // error, goes on to setupGroupChat.
                    weGroupId = ygWktGroup.id;
                    if (ygWktGroup.isMember) {
                        isAdmin = ygWktGroup.isAdmin;
                        noticeTitle = ygWktGroup.noticeTitle;
                        noticeContent = ygWktGroup.noticeContent;
                        memberCount = ygWktGroup.count;
                        setupGroupChat();
                    } else {
                        setupGroupChat();
                    }

                }

                @Override
                public void onErrorResponse(HttpError error) {
                    // Setup continues before the base handler processes the error.
                    setupGroupChat();
                    super.onErrorResponse(error);
                }
            });
        } else {
            isAdmin = args.getBoolean("WktIsAdminKey", false);
            noticeTitle = args.getString("GroupChatNoticeTitleKey");
            noticeContent = args.getString("GroupChatNoticeContentKey");
            setupGroupChat();
        }
    }

    /**
     * Group chat setup: the title button becomes the group menu, then the title is built from a
     * cached group at once or from a server lookup on a background thread.
     */
    protected void setupGroupChat() {
        normalizeCurrentUser();
        titleBar.setRightImageResource(R.drawable.medical_record_setting);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupPopup(popWindowDown);
            }
        });

        //获取群
        group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
        // Local cache hit: title and notice sync run synchronously on the calling thread.
        if (null != group) {
            if (StringUtils2.isNullOrEmpty(groupName)) {
                groupName = group.getGroupName();
            }
            // Example: a 14-character name keeps its first 7 characters plus "..."; the formatted
            // member-count string is then appended.
            if (groupName.length() > 7) {
                groupName = groupName.substring(0, 7) + "...";
            }
            String titleString;
            titleString = groupName + String.format(mActivity.getResources().getString(R.string.a_group_members_size), Integer.valueOf(memberCount));
            titleBar.setTitle(titleString);
            syncGroupNotice();
        } else {

            //如果没有加入群,在远程获取群
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocking network call, so it runs on a worker thread; the group counts
                        // as joined only when a logged-in user's IM username is among its members.
                        group = EMClient.getInstance().groupManager().getGroupFromServer(toChatUsername, true);
                        //如果群不为空,并且环信id在群里,表示用户已经加入了群
                        if (group != null && currentUser != null && currentUser.huanxin != null && GroupHelper.isGroupMember(group, currentUser.huanxin.username)) {
                            //已经加入群
                            EasemobManager.getInstance().refreshGroups();
                            EMClient.getInstance().groupManager().getJoinedGroupsFromServer();

                            //根据群获取标题
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String titleString;
                                    if (StringUtils2.isNullOrEmpty(groupName)) {
                                        groupName = group.getGroupName();
                                    }
                                    if (groupName.length() > 7) {
                                        groupName = groupName.substring(0, 7) + "...";
                                    }
                                    titleString = groupName + String.format(mActivity.getResources().getString(R.string.a_group_members_size), Integer.valueOf(memberCount));
                                    titleBar.setTitle(titleString);
                                    syncGroupNotice();
                                }
                            });
                        } else {
                            hideProgressDialog();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //表示远程获取群同步失败,未找到群信息
                                    String toastContent = mActivity.getResources().getString(R.string.we_class_no_group_info);
                                    ToastUtils.showText(mActivity, toastContent);
                                    mActivity.finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // On any exception the user sees the not-found toast and the screen
                        // closes, and then joinGroup is called with this group id.
                        hideProgressDialog();
                        e.printStackTrace();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String toastContent = mActivity.getResources().getString(R.string.we_class_no_group_info);
                                ToastUtils.showText(mActivity, toastContent);
                                mActivity.finish();
                            }
                        });
                        GroupHelper.joinGroup(toChatUsername);
                    }
                }
            }).start();


        }
        //添加EMGroupChangeListener监听群的变化
        groupListener = new EaseChatFragment.GroupListener();
        // The listener is registered in every path, even before the background lookup finishes.
        EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
    }

    /**
     * 导入群公告通知消息,同一用户在同一群中只导入一次
     */
    final void syncGroupNotice() {
        // Any exception, including a missing user, is caught, and the progress dialog is hidden
        // either way.
        try {
            UserGroupNotice userGroupNotice = new UserGroupNotice();
            userGroupNotice.groupID = toChatUsername;
            // The once-only key is the group id plus the user id; a notice missing its title or
            // content is never imported or recorded.
            userGroupNotice.userID = currentUser.id;
            boolean hasSendNotice = GroupHelper.isNoticeSent(userGroupNotice);
            if (!StringUtils2.isNullOrEmpty(noticeTitle) && !StringUtils2.isNullOrEmpty(noticeContent)) {
                if (!hasSendNotice) {
                    EMClient.getInstance().chatManager().importMessages(buildNoticeMessages(toChatUsername, noticeTitle, noticeContent, true));
                    userGroupNotice.id = String.valueOf(System.currentTimeMillis());
                    userGroupNotice.hasSendNotice = true;
                    GroupHelper.saveNotice(userGroupNotice);
                }
            }
            hideProgressDialog();
        } catch (Exception e) {
            hideProgressDialog();
            e.printStackTrace();
        }
    }

    private void showGroupPopup(View v) {
        // Inflated without a parent and wrapped in a focusable popup sized to its content.
        View popupWindowContent = LayoutInflater.from(mActivity).inflate(R.layout.inflate_group_chat_popup_window, null);
        popupWindow = new PopupWindow(popupWindowContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout groupBrief = (LinearLayout) popupWindowContent.findViewById(R.id.ll_group_introduce);
        View introduceDivider = popupWindowContent.findViewById(R.id.v_below_group_introduce);
        // The introduction entry appears only when a class id is known and opens the detail screen
        // with type 101.
        if (!StringUtils2.isNullOrEmpty(wktId)) {
            groupBrief.setVisibility(View.VISIBLE);
            introduceDivider.setVisibility(View.VISIBLE);
            //群简介的点击
            groupBrief.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(mActivity, WeClassDetailActivity.class);
                    intent.putExtra("groupId", toChatUsername);
                    intent.putExtra("wktId", wktId);
                    intent.putExtra("wktDetailTypeKey", 101);
                    startActivity(intent);
                }
            });
        } else {
            groupBrief.setVisibility(View.GONE);
            introduceDivider.setVisibility(View.GONE);
        }

        LinearLayout groupSet = (LinearLayout) popupWindowContent.findViewById(R.id.ll_group_set);
        groupSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(mActivity, GroupSettingActivity.class);
                intent.putExtra("groupId", toChatUsername);
                intent.putExtra("weGroupID", weGroupId);
                // isQuit is set before launching the settings screen; onActivityResult either
                // keeps it and finishes on RESULT_OK or clears it for result code 26.
                isQuit = true;
                startActivityForResult(intent, 26);
            }
        });

        View groupManageTop = popupWindowContent.findViewById(R.id.v_top_group_manage);

        LinearLayout groupManage = (LinearLayout) popupWindowContent.findViewById(R.id.ll_group_manage);
        groupManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(mActivity, GroupManageActivity.class);
                intent.putExtra("weGroupID", weGroupId);
                startActivity(intent);
            }
        });

        //只有是群主的时候才能看到群管理
        if (isAdmin) {
            // Only admins see the management entry and its top divider.
            groupManageTop.setVisibility(View.VISIBLE);
            groupManage.setVisibility(View.VISIBLE);
        } else {
            groupManageTop.setVisibility(View.GONE);
            groupManage.setVisibility(View.GONE);
        }

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("ChatPopup", "onTouch : ");
                return false;
            }
        });
        // A background drawable is set so that touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //弹窗距右侧的偏移距离
        int xDiff = (int) (mActivity.getResources().getDimension(R.dimen.normal_width_10) + 0.5);
        // Example: with the default offset -1 and an anchor bottom at 120, the popup's top sits at
        // 119.
        int yOffset = popupYOffset + popWindowDown.getBottom();
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.END, xDiff, yOffset);
    }

    //设置弹窗在popWindowDown底部之上的纵向偏移量
    public void setPopupYOffset(int popupYOffset) {
        // Must be called before the popup is opened to change its position; it does not move a
        // popup already showing.
        this.popupYOffset = popupYOffset;
    }

    /**
     * 点击加号键,显示弹窗,选择图库的图片或者拍照
     */
    @Override
    public void onPressBtnMore() {
        // Two dialog choices: which 1 picks from the gallery, which 2 goes through the camera
        // permission check first.
        final String item1 = mActivity.getResources().getString(R.string.dialog_choose_image_first_item);
        final String item2 = mActivity.getResources().getString(R.string.dialog_choose_image_second_item);
        DialogHelper.showImageDialog(mActivity, "", item1, item2, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int which) {
                switch (which) {
                    case 1:
                        selectPicFromLocal();
                        break;
                    case 2:
                        checkCameraPermission();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void checkCameraPermission() {
        // From Android M on, a missing camera permission is requested with code 4099 and capture
        // resumes in onRequestPermissionsResult; older versions open the camera directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasAllPermissions(mActivity, cameraPermissions)) {
                requestPermissions(cameraPermissions, 4099);
                return;
            }
        }
        selectPicFromCamera();
    }

    /**
     * 按住说话按钮的点击事件,录音
     */
    @Override
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requesting permission returns false so the touch is not consumed; a grant under code
            // 4098 starts nothing, so recording begins only on a later press.
            if (!PermissionUtil.hasAllPermissions(mActivity, audioPermissions)) {
                requestPermissions(audioPermissions, 4098);
                return false;
            }
        }
        // The recorder view handles the touch, and a completed recording is sent with its file
        // path and length.
        return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
            @Override
            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                sendVoiceMessage(voiceFilePath, voiceTimeLength);
            }
        });
    }

    /**
     * 直接调用工具类的方法判断文件是否可用
     */
    @Override
    public boolean isGoodFile(File f) {
        // Only files that pass the image-file check count as valid.
        return ImageFiles.isImageFile(f);
    }

    //请求权限的结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 4099 continues to the camera when granted; a denial of either code shows the
        // go-to-settings dialog; other codes go to the parent.
        boolean allGranted = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4098:
                if (!allGranted) {
                    showPermissionDialog(audioPermissions, mActivity.getResources().getString(R.string.permission_request_record_audio_info), true);
                }
                break;
            case 4099:
                if (allGranted) {
                    selectPicFromCamera();
                } else {
                    showPermissionDialog(cameraPermissions, mActivity.getResources().getString(R.string.permission_request_record_audio_info), true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 显示权限的提示弹窗
     */
    protected void showPermissionDialog(String[] expectedPermission, String permissionInfo, boolean isCancelable) {
        // The dialog shows only for a non-empty permission array; its right button (which 1) opens
        // the app's settings page, and other choices do nothing.
        if (null != expectedPermission && expectedPermission.length > 0) {
            DialogHelper.showOrdinaryDialog(mActivity,
                    getString(R.string.permission_request_title),
                    permissionInfo, "",
                    getString(R.string.permission_request_open_setting), isCancelable, new DialogHelper.ActionListener() {
                        @Override
                        public void onAction(int which) {
                            switch (which) {
                                case 1: {//右边,确定去打开设置中心,页面
                                    PermissionUtil.openAppSettings(mActivity);
                                    break;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Maps call-invitation text messages to four custom row types (voice and video, each sent or
     * received) and builds their rows.
     */
    private final class ChatRowProvider implements EaseCustomChatRowProvider {

        @Override
        public int getCustomChatRowTypeCount() {
            return 4;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // A voice-call flag gives 1 when sent and 2 when received, a video-call flag 3 and 4;
            // voice is checked first, so a message with both flags counts as voice. Everything
            // else is 0.
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getBooleanAttribute("is_voice_call", false))
                    return message.direct() == EMMessage.Direct.RECEIVE ? 2 : 1;
                else if (message.getBooleanAttribute("is_video_call", false))
                    return message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
            }
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // Both call types share one row class; null for any other message.
            if (message.getType() == EMMessage.Type.TXT) {
                // 语音通话入口邀请消息
                if (message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false))
                    return new ChatRowVoiceCall(getActivity(), message, position, adapter);
            }
            return null;
        }
    }

}
