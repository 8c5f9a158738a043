/*
 * Binds hospital comments to list rows, showing each commenter's avatar, nickname, comment text,
 * star row, creation date and time, and like count. An avatar is resolved in a fixed order: the
 * default head when the value is null or empty, then a local file under FileUtils.path if it lies
 * inside that directory and exists, then a CDN URL loaded by an ImageLoader backed by a SaveImage
 * cache. Tapping a row's like area runs LikeOnClickListener, which checks the network and the
 * logged-in user, flips the liked look in that row's holder, and sends createLike or deleteLike.
 * It then writes the new count and flag back into the HosComment so later getView calls draw the
 * same state. Rows and clicks both read commentList by position, so the caller's list must still
 * hold that index when a click arrives.
 */
package cn.valmevex.mydoctor.orders.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.CommonUtils;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.main.entity.User;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.orders.entity.HosComment;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HosComAdapter extends BaseAdapter {
    /**
     * Shared with the caller, not copied; getCount, getView and every click read it live by index.
     */
    private List<HosComment> commentList;
    private Context mContext;

    public HosComAdapter(List<HosComment> commentList, Context context) {
        this.commentList = commentList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int i) {
        // Item lookups through the adapter get null and id 0; row data is taken straight from
        // commentList by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // A recycled view is reused only when it is a LinearLayout. Anything else gets a freshly
        // inflated row with a new holder stored in its tag, which is why the else branch can cast
        // getTag() to ViewHolder.
        if (null == convertView || !(convertView instanceof LinearLayout)) {
            convertView = View.inflate(mContext, R.layout.item_doctor_comment2, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar_iv);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name_tv);
            viewHolder.hosDesc = (TextView) convertView.findViewById(R.id.doctor_desc_tv);
            viewHolder.user_ratingbar = (LinearLayout) convertView.findViewById(R.id.user_ratingbar);
            viewHolder.like_iv = (ImageView) convertView.findViewById(R.id.like_iv);
            viewHolder.like_num_tv = (TextView) convertView.findViewById(R.id.like_num_tv);
            viewHolder.like_date_tv = (TextView) convertView.findViewById(R.id.like_date_tv);
            viewHolder.like_time_tv = (TextView) convertView.findViewById(R.id.like_time_tv);
            viewHolder.like_layout = (RelativeLayout) convertView.findViewById(R.id.like_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HosComment comment = commentList.get(position);
        LogUtils.e(position + "");
        LogUtils.e("hoscomment:" + comment.doctorDesc);
        //显示头像
        User user = comment.getUser();
        // The user must be non-null here. defaultHead ends up as default_head whether or not a
        // gender is set.
        int defaultHead = R.drawable.default_head;
        if (null != user.getGender()) {
            defaultHead = R.drawable.default_head;
        }
        if (null == user.getAvatar() || TextUtils.isEmpty(user.getAvatar())) {
            viewHolder.avatar.setImageResource(defaultHead);
        } else {
            String avatar = user.getAvatar();
            // 对文件名进行URL编码
            try {
                // Keeps only the text between the last '/' and the last '.', URL-encodes it, and
                // wraps it as user/<name>.jpg. For example, "a/b c.png" becomes "user/b+c.jpg".
                // This encoded form is used only in the CDN URL.
                avatar = "user/" + URLEncoder.encode(avatar.substring(avatar.lastIndexOf("/") + 1, avatar.lastIndexOf(".")), "UTF-8") + ".jpg";

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported on the platform. If this branch were ever reached,
                // avatar would keep its raw value.
                e.printStackTrace();
            }
            // 本地文件路径
            // The local copy is looked up under FileUtils.path with the unencoded avatar value.
            // Only the CDN URL uses the encoded name.
            String path = FileUtils.path + user.getAvatar();
            File fi = new File(path);
            // isInsideBase resolves both paths canonically. An avatar whose path leaves
            // FileUtils.path, such as one containing "../", gets the default head without any file
            // read or network request.
            if (!isInsideBase(path)) {
                viewHolder.avatar.setImageResource(defaultHead);
            } else if (fi.exists()) {
                // 本地文件存在时直接加载
                Bitmap bitmap = BitmapFactory.decodeFile(fi.getPath());
                viewHolder.avatar.setImageBitmap(bitmap);
            } else {
                // 从CDN加载图片
                String url = "http://www." + PrefUtils.getQiNiuCDN(mContext, "qiniu", "qiniu_key", "media.example") + "/" + avatar;
                // A fresh SaveImage is created for each bind. getBitmap is called once to test for
                // a hit and again to fetch it.
                SaveImage bitmapCache = new SaveImage();
                if (bitmapCache.getBitmap(url) != null) {
                    viewHolder.avatar.setImageBitmap(bitmapCache.getBitmap(url));
                } else {
                    // Hands the cache the directory part of the local path, including the trailing
                    // '/'. For example, FileUtils.path + "u/x.png" gives FileUtils.path + "u/".
                    bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
                    ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(mContext), bitmapCache);
                    // 设置图片不在的时候显示的图片
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.avatar, defaultHead, defaultHead);
                    imageLoader.get(url, listener);
                }
            }
        }
        viewHolder.userName.setText(comment.getUser().getNickName());
        // A null or empty hospital description shows the placeholder text.
        if (null != comment.getHospitalDesc() && !TextUtils.isEmpty(comment.getHospitalDesc())) {
            viewHolder.hosDesc.setText(comment.getHospitalDesc());
        } else {
            viewHolder.hosDesc.setText("暂无评论");
        }
        // The star string is parsed as a float and truncated, so "4.8" draws 4 stars. A null or
        // non-numeric value throws.
        int userStar = (int) Float.parseFloat(comment.getDoctorStar());
        CommonUtils.initStar(userStar, viewHolder.user_ratingbar, mContext);
        Date date = CommonUtils.strToDate(comment.getCreatedAt());
        String dateString = CommonUtils.getFormatDate(date, "yyyy-M-d");
        // Characters 11 to 15 of createdAt are shown as the time. In a "yyyy-MM-dd HH:mm:ss" value
        // this is HH:mm. The string needs at least 16 characters.
        String timeStr = comment.getCreatedAt().substring(11, 16);
        viewHolder.like_date_tv.setText(dateString);
        viewHolder.like_time_tv.setText(timeStr);
        int dataLikes = 0;
        // An empty like count shows blank text and leaves dataLikes at 0. A non-integer count
        // throws from parseInt.
        if (!TextUtils.isEmpty(comment.getLike())) {
            viewHolder.like_num_tv.setText(comment.getLike());
            dataLikes = Integer.parseInt(comment.getLike());
        } else {
            viewHolder.like_num_tv.setText("");
        }
        LogUtils.e("dataLikes" + dataLikes);

        // The like icon and colour start as unliked and are updated only for a logged-in user
        // whose comment carries a non-empty liked flag.
        viewHolder.like_iv.setImageResource(R.drawable.zan_unselected);
        viewHolder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.doctor_detail_comment_text));
        if (null != ValmevexApplication.getApplication().getUser_2()) {
            LogUtils.e(comment.getLiked() + "xxx");
            if (!TextUtils.isEmpty(comment.getLiked())) {
                boolean isLike = false;
                // Only the exact string "true" counts as liked. Any other non-empty value draws
                // the unliked look.
                if ("true".equals(comment.getLiked())) {
                    isLike = true;
                    viewHolder.like_iv.setImageResource(R.drawable.zan_selected);
                    viewHolder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.comment_like));
                } else {
                    viewHolder.like_iv.setImageResource(R.drawable.zan_unselected);
                    viewHolder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.doctor_detail_comment_text));
                }

                LogUtils.e("isLike" + isLike);
            }
        }
        // A new listener is attached on every bind, capturing this position and the holder.
        // Because the holder belongs to the recycled view, the click updates whatever row is
        // showing now.
        viewHolder.like_layout.setOnClickListener(new LikeOnClickListener(position,viewHolder));

        return convertView;
    }

    /**
     * Returns true only when the canonical path equals the canonical FileUtils.path or starts with
     * it plus a separator. The separator check keeps a sibling such as "/base2" from matching
     * "/base". Any IOException during resolution yields false.
     */
    private static boolean isInsideBase(String path) {
        try {
            String base = new File(FileUtils.path).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Caches the row's child views, found once at inflation, so rebinding skips findViewById.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView hosDesc;
        LinearLayout user_ratingbar;
        ImageView like_iv;
        TextView like_num_tv;
        TextView like_date_tv;
        TextView like_time_tv;
        RelativeLayout like_layout;
    }


    private class LikeOnClickListener implements View.OnClickListener {
        /**
         * The holder of the row that was bound when the listener was created. It is the same
         * object attached to that recycled view.
         */
        ViewHolder holder;
        int position;

        LikeOnClickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // Network is checked before login. Without a network, only a toast is shown. Without a
            // user, the login screen is opened and nothing else changes.
            if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                if (null != ValmevexApplication.getApplication().getUser_2()) {
                    HosComment comment = commentList.get(position);
                    LogUtils.e(comment.toString());
                    boolean isLike = false;
                    if ("true".equals(comment.getLiked())) {
                        isLike = true;
                    }
                    int dataLikes = 0;
                    if (!TextUtils.isEmpty(comment.getLike())) {
                        dataLikes = Integer.parseInt(comment.getLike());
                    }
                    LogUtils.e("isLike" + isLike + ", dataLikes" + dataLikes);
                    // The row is updated right away, without waiting for the server. For example,
                    // count "5" not liked sends createLike and shows 6, while count "3" liked
                    // sends deleteLike and shows 2.
                    if (isLike) {
                        deleteLike(comment.getId());
                        holder.like_iv.setImageResource(R.drawable.zan_unselected);
                        holder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.doctor_detail_comment_text));
                        isLike = false;
                        dataLikes = dataLikes - 1;
                        holder.like_num_tv.setText("" + dataLikes);
                    } else {
                        createLike(comment.getId());
                        holder.like_iv.setImageResource(R.drawable.zan_selected);
                        holder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.comment_like));
                        isLike = true;
                        dataLikes = dataLikes + 1;
                        holder.like_num_tv.setText("" + dataLikes);
                    }
                    // Writing the new values back into the comment keeps the next getView for this
                    // position consistent with what was just drawn.
                    comment.setLike("" + dataLikes);
                    comment.setLiked("" + isLike);
                    LogUtils.e("new----isLike" + isLike + ", dataLikes" + dataLikes);
                } else {
                    ToastUtils.show(mContext, "请先登录~");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            } else {
                ToastUtils.show(mContext, "网络连接失败，请检查网络~");
            }
        }
    }

    /**
     * 点赞取消
     */
    private void deleteLike(String likeId) {
        // The success listener only parses the body as JSON and reads its "data" field. The row
        // was already changed in onClick, so nothing visible happens here on success or on a
        // JSONException.
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject((String) response);
                    json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the server answered, the error body is logged. Errors without a response,
                // such as timeouts, are dropped silently.
                if (error.networkResponse != null) {
                    LogUtils.i(new String(error.networkResponse.data));
                }
            }
        };
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", likeId);
        // Sends the dislike request to /comments/<id>/dislike on the Mop host, also passing the id
        // as a parameter.
        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/comments/" + likeId + "/dislike", true, paramsMap,
                true, listener, errorListener);
    }

    /**
     * 点赞
     */
    private void createLike(String likeId) {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject((String) response);
                    json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    LogUtils.i(new String(error.networkResponse.data));
                }
            }
        };
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", likeId);
        // Sends the like request to /comments/<id>/like on the Mop host, with the same id
        // parameter as the dislike request.
        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/comments/" + likeId + "/like", true, paramsMap,
                true, listener, errorListener);
    }
}
