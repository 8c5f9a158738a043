package cn.valmevex.mydoctor.easemob.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 语音/视频通话邀请消息的聊天行：文本消息带 "is_voice_call" 或 "is_video_call" 属性时由 ChatFragment 使用。
 * 显示通话图标与消息文字，收到的消息靠左，发出的靠右。
 */
public class ChatRowVoiceCall extends EaseChatRow {

    private LinearLayout bubbleLayout;
    private ImageView callIconView;
    private TextView contentView;

    public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        onSetUpView();
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.em_row_voice_call, this);
    }

    @Override
    protected void onFindViewById() {
        bubbleLayout = (LinearLayout) findViewById(R.id.ll_bubble);
        callIconView = (ImageView) findViewById(R.id.iv_call_icon);
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        if (message == null) {
            return;
        }
        boolean received = message.direct() == EMMessage.Direct.RECEIVE;
        setGravity(received ? Gravity.LEFT : Gravity.RIGHT);
        bubbleLayout.setBackgroundResource(received ? R.color.em_chat_call_bubble_received : R.color.em_chat_call_bubble_sent);

        boolean video = message.getBooleanAttribute("is_video_call", false);
        callIconView.setImageResource(video ? R.drawable.em_chat_video_call : R.drawable.em_chat_voice_call);

        EMMessageBody body = message.getBody();
        String text = body instanceof EMTextMessageBody ? ((EMTextMessageBody) body).getMessage() : null;
        if (text == null || text.length() == 0) {
            text = context.getString(video ? R.string.em_chat_video_call : R.string.em_chat_voice_call);
        }
        contentView.setText(text);
    }
}
