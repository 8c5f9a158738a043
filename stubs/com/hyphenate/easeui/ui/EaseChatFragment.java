// Stand-in for the EaseUI chat screen (not served): a title bar, the in-memory conversation as a list, and a text input.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment {
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    /** Closes the chat when its group is removed. */
    public class GroupListener implements EMGroupChangeListener {
        @Override
        public void onUserRemoved(String groupId, String groupName) {
            closeIfCurrent(groupId);
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            closeIfCurrent(groupId);
        }
    }

    protected Activity mActivity;
    protected int chatType = 1;
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected EaseVoiceRecorderView voiceRecorderView;
    protected ClipboardManager clipboard;
    protected GroupListener groupListener;
    protected boolean isQuit;
    protected int keyboardHeight;
    protected EMConversation conversation;

    private EaseChatFragmentHelper chatFragmentHelper;
    private EaseCustomChatRowProvider rowProvider;
    private final List<EMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private EditText inputView;
    private ProgressDialog progressDialog;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) { refreshOnUiThread(); }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) { }

        @Override
        public void onMessageRead(List<EMMessage> list) { refreshOnUiThread(); }

        @Override
        public void onMessageDelivered(List<EMMessage> list) { refreshOnUiThread(); }

        @Override
        public void onMessageChanged(EMMessage message, Object change) { refreshOnUiThread(); }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(context);
        titleBar.setId(idNamed(context, "v_pop_window_down"));
        root.addView(titleBar);

        ListView listView = new ListView(context);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) chatFragmentHelper.onMessageBubbleClick(messages.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) chatFragmentHelper.onMessageBubbleLongClick(messages.get(position));
                return true;
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        voiceRecorderView = new EaseVoiceRecorderView(context);
        voiceRecorderView.setVisibility(View.GONE);
        root.addView(voiceRecorderView);

        LinearLayout inputMenu = new LinearLayout(context);
        inputMenu.setId(idNamed(context, "input_menu"));
        inputView = new EditText(context);
        inputMenu.addView(inputView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button more = new Button(context);
        more.setText("+");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressBtnMore();
            }
        });
        inputMenu.addView(more);
        Button send = new Button(context);
        send.setText(android.R.string.ok);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    inputView.setText("");
                    sendTextMessage(text);
                }
            }
        });
        inputMenu.addView(send);
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        chatType = args.getInt("chatType", 1);
        toChatUsername = args.getString("userId");
        setUpView();
    }

    protected void setUpView() {
        titleBar.setTitle(toChatUsername);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragmentHelper != null) chatFragmentHelper.onEnterToChatDetails();
            }
        });
        EMConversation.EMConversationType type = chatType == 2 ? EMConversation.EMConversationType.GroupChat
                : chatType == 3 ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, type, true);
        if (conversation != null) conversation.markAllMessagesAsRead();
        if (chatFragmentHelper != null) rowProvider = chatFragmentHelper.onSetCustomChatRowProvider();
        registerExtendMenuItem();
        Bundle args = getArguments();
        if ((args != null && args.getInt("singleType") == 101) || "kefu".equals(toChatUsername)) {
            initKf();
        } else {
            initWeClassChat();
        }
        refresh();
    }

    protected void registerExtendMenuItem() {
    }

    protected void initKf() {
    }

    protected void initWeClassChat() {
    }

    protected void onChatRoomViewCreation() {
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper helper) {
        this.chatFragmentHelper = helper;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groupListener != null) {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        }
    }

    public void onBackPressed() {
        if (mActivity != null) mActivity.finish();
    }

    protected void showProgressDialog() {
        if (mActivity == null || mActivity.isFinishing()) return;
        if (progressDialog == null) progressDialog = new ProgressDialog(mActivity);
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    public void onPressBtnMore() {
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
        return false;
    }

    public boolean isGoodFile(File file) {
        return file != null && file.exists();
    }

    public String onGetYGUserAvatar() {
        return "";
    }

    public String onGetYGUserNick() {
        return "";
    }

    protected void selectPicFromLocal() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_LOCAL);
    }

    protected void selectPicFromCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && (requestCode == REQUEST_CODE_LOCAL || requestCode == REQUEST_CODE_CAMERA)) {
            sendFileMessage(EMMessage.Type.IMAGE, data.getData().toString());
        }
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendVoiceMessage(String filePath, int length) {
        sendFileMessage(EMMessage.Type.VOICE, filePath);
    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendFileMessage(EMMessage.Type.VIDEO, videoPath);
    }

    protected void sendFileByUri(Uri uri) {
        sendFileMessage(EMMessage.Type.FILE, uri.toString());
    }

    private void sendFileMessage(EMMessage.Type type, String path) {
        EMMessage message = EMMessage.createSendMessage(type);
        message.addBody(new EMFileMessageBody(path));
        message.setTo(toChatUsername);
        sendMessage(message);
    }

    protected void sendMessage(EMMessage message) {
        if (chatType == 2) message.setChatType(EMMessage.ChatType.GroupChat);
        else if (chatType == 3) message.setChatType(EMMessage.ChatType.ChatRoom);
        if (chatFragmentHelper != null) chatFragmentHelper.onSetMessageAttributes(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    private void refresh() {
        messages.clear();
        EMConversation current = toChatUsername == null ? null
                : EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (current != null) messages.addAll(current.getAllMessages());
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void refreshOnUiThread() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private void closeIfCurrent(String groupId) {
        if (groupId != null && groupId.equals(toChatUsername) && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        }
    }

    private static int idNamed(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() { return messages.size(); }

        @Override
        public EMMessage getItem(int position) { return messages.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public int getViewTypeCount() {
            return 1 + (rowProvider != null ? rowProvider.getCustomChatRowTypeCount() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return rowProvider != null ? Math.max(0, rowProvider.getCustomChatRowType(getItem(position))) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            if (rowProvider != null && rowProvider.getCustomChatRowType(message) > 0) {
                EaseChatRow row = rowProvider.getCustomChatRow(message, position, this);
                if (row != null) {
                    row.setUpView(message, position);
                    return row;
                }
            }
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            view.setPadding(24, 12, 24, 12);
            String body = message.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) message.getBody()).getMessage()
                    : message.getBody() instanceof EMFileMessageBody
                    ? ((EMFileMessageBody) message.getBody()).getLocalUrl() : "";
            view.setText((message.direct() == EMMessage.Direct.SEND ? "> " : "< ") + body);
            return view;
        }
    }
}
