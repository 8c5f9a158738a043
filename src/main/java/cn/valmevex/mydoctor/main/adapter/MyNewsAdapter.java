/*
 * Shows a list of Message entries as rows with a type label, creation time and a title colored by
 * read state, and reuses row views through a ViewHolder kept in each row's tag. Each row gets its
 * own click listener. For an unread message, when the network is available, the listener sends a
 * read request, recolors the title and sets the message's read flag at once. It then opens the
 * message's HTML content, its URL, or both. The adapter reads the caller's list directly, so read
 * flags set here stay on the caller's Message objects.
 */
package cn.valmevex.mydoctor.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.main.entity.Message;
import cn.valmevex.mydoctor.activity.web.NewsActivity;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNewsAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor; getCount, getItem, getView and the click listener
     * all read it, so it must be non-null.
     */
    private List<Message> messageList;
    private Context mContext;

    public MyNewsAdapter(Context context, List<Message> messageList) {
        this.mContext = context;
        this.messageList = messageList;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it refers to whatever item sits there now, not to a
        // particular message.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a new row: its views are found once and cached in the holder,
        // and recycled rows get the holder back from their tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_news, null);
            holder.title = (TextView) convertView.findViewById(R.id.title_tv);
            holder.type = (TextView) convertView.findViewById(R.id.type_tv);
            holder.time = (TextView) convertView.findViewById(R.id.time_tv);
            holder.new_layout = (LinearLayout) convertView.findViewById(R.id.new_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Message msg = messageList.get(position);
        // Literal-first equals also handles a null type. Any type other than "system" or
        // "activity" clears the label, so a recycled row never keeps the previous message's label.
        if("system".equals(msg.getType())) {
            holder.type.setText("系统");
        } else if("activity".equals(msg.getType())){
            holder.type.setText("活动");
        } else {
            holder.type.setText("");
        }
        holder.time.setText(msg.getCreatedAt());
        // With no title only the text is cleared; the color is left as set for an earlier message,
        // which does not show on empty text.
        if(!TextUtils.isEmpty(msg.getTitle())) {
            holder.title.setText(msg.getTitle());
            if(msg.isRead()) {
                holder.title.setTextColor(mContext.getResources().getColor(R.color.news_read));
            } else {
                holder.title.setTextColor(mContext.getResources().getColor(R.color.news_unread));
            }
        } else {
            holder.title.setText("");
        }
        // A new listener is made on every bind so it holds this row's current position and holder,
        // not those from an earlier use of the recycled view.
        holder.new_layout.setOnClickListener(new MarkOnClickListener(position,holder));
        return convertView;
    }

    /**
     * Sends the message id both in the path and as the "id" parameter; the reply is only parsed
     * and logged, and a reply without "data" ends in the caught JSONException.
     */
    private void markAsRead(String id) {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject json = new JSONObject((String) object);
                    String data = json.getString("data");
                    LogUtils.e("标记为已读");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // timeouts and connection errors carry no response
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    LogUtils.e(new String(volleyError.networkResponse.data));
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("id",id);

        // Nothing waits for this request; the caller has already updated the UI and the local read
        // flag.
        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/messages/" + id + "/read", true, params, true, listener, errorListener);
    }

    /**
     * Holds the position and holder of one bound row, so a click acts on the message that row
     * showed when it was last bound.
     */
    private class MarkOnClickListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;

        private MarkOnClickListener(int position,ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }
        @Override
        public void onClick(View v) {
            Message msg = messageList.get(position);
            LogUtils.e("position:" + position + ",是否读过：" + msg.isRead());
            // Only an unread message with network available is marked. An offline click leaves it
            // unread, so a later click tries again. The flag is set without waiting for the server
            // reply.
            if(!msg.isRead()) {
                if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    markAsRead(msg.getId());
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.news_read));
                    msg.setRead(true);
                }
            }
            // Content and URL are checked separately, so a message with both starts NewsActivity
            // and then BrowserActivity.
            if(!TextUtils.isEmpty(msg.getContent())) {
                Intent intent = new Intent(mContext, NewsActivity.class);
                intent.putExtra("title",msg.getTitle());
                intent.putExtra("htmlBody",msg.getContent());
                mContext.startActivity(intent);
            }
            if(!TextUtils.isEmpty(msg.getUrl())) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                LogUtils.e("url:" + msg.getUrl());
                intent.putExtra("url",msg.getUrl());
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Caches one row's child views; it is made in getView and stored as the row's tag.
     */
    class ViewHolder {
        private TextView title;
        private TextView type;
        private TextView time;
        private LinearLayout new_layout;
    }
}
