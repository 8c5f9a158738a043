/*
 * Renders doctor comments as list rows showing avatar, nickname, review text, star rating, date,
 * time and like count, and lets a logged-in user toggle a like. getView binds a freshly inflated
 * or recycled row and attaches a LikeOnlickListener that holds the row's position and holder. On
 * click, that listener reads the Comment from the shared commentList and calls createLike or
 * deleteLike. It then updates both the row and the Comment's like fields at once, without waiting
 * for the server's reply. Avatars come from a local file first, then a SaveImage cache, then a
 * network load through ImageLoader.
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
import cn.valmevex.mydoctor.orders.entity.Comment;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DocComAdapter
 * @Description: 医生评论列表的适配器
 */
public class DocComAdapter extends BaseAdapter {

	// 1.创建变量
	private Context mContext; // 声明变量
	/**
	 * Backing data, held by reference. The like listener changes these Comment objects in place,
	 * so rebinding a recycled row shows the toggled state.
	 */
	private List<Comment> commentList;

	/**
	 * 构造方法，用于初始化
	 * 
	 * @param commentList
	 * @param mContext
	 */
	public DocComAdapter(List<Comment> commentList, Context mContext) {
		this.commentList = commentList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, so callers must read commentList directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		View view = null;
		// A convertView that is not a LinearLayout is never reused. If the inflated item root were
		// not a LinearLayout, every call would inflate a new row.
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			// 2.1创建viewholder对象
			view = View.inflate(mContext, R.layout.item_doctor_comment2, null);
			holder = new ViewHolder();

			// 2.2初始化条目中的控件
			holder.avatar = (ImageView) view.findViewById(R.id.user_avatar_iv);
			holder.userName = (TextView) view.findViewById(R.id.user_name_tv);
			holder.doctorDesc = (TextView) view
					.findViewById(R.id.doctor_desc_tv);
			holder.user_ratingbar = (LinearLayout) view
					.findViewById(R.id.user_ratingbar);

			// 点赞图标、点赞数，评论的日期，时间
			holder.like_iv = (ImageView) view
					.findViewById(R.id.like_iv);
			holder.like_num_tv = (TextView) view
					.findViewById(R.id.like_num_tv);
			
			holder.like_date_tv = (TextView) view
					.findViewById(R.id.like_date_tv);
			holder.like_time_tv = (TextView) view
					.findViewById(R.id.like_time_tv);

			holder.like_layout = (RelativeLayout) view.findViewById(R.id.like_layout);

			// 2.3设置控件的标记
			view.setTag(holder);
		} else {
			view = convertView;
			// 3.1有可复用布局,获取到相应的ViewHolder
			holder = (ViewHolder) view.getTag();
		}
		Comment comment = commentList.get(position);
		
		LogUtils.e(position+"");
		LogUtils.e("comment:"+comment.getDoctorDesc());
		
		int defaultHead=R.drawable.default_head;
		User user=comment.getUser();
		if(user.getGender()!=null){
			defaultHead=R.drawable.default_head;	//默认的头像
		}
		String userAvatar=user.getAvatar();
		if(userAvatar!=null&&!TextUtils.isEmpty(userAvatar)){
			//先从本地缓存读取头像
			String fileName = userAvatar;
			try {
				// Builds the CDN key from the avatar's last path segment, minus its extension,
				// URL-encoded, under user/ with .jpg appended. For example, a/b/pic.png gives
				// user/pic.jpg. Only UnsupportedEncodingException is caught, so an avatar with no
				// '.' after its last '/' throws from substring.
				fileName = "user/" + URLEncoder.encode(userAvatar.substring(userAvatar.lastIndexOf("/")+1, userAvatar.lastIndexOf(".")), "UTF-8") + ".jpg";
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
			// The local lookup joins FileUtils.path with the raw avatar string, not with the
			// encoded fileName.
			String imagepath = FileUtils.path + userAvatar;
			File file = new File(imagepath);
			if(file.exists()){
				Bitmap localBitmap = BitmapFactory.decodeFile(file.getPath());
				holder.avatar.setImageBitmap(localBitmap);
			}else{
				// Reads the CDN host from preferences, falling back to the given default host.
				String cdnName=PrefUtils.getQiNiuCDN(mContext, "qiniu", "qiniu_key", "7xikx2.com2.z0.glb.qiniucdn.com");
				String newUrl="http://www."+cdnName+"/"+fileName;
				SaveImage bitmapCache = new SaveImage();
				if (bitmapCache.getBitmap(newUrl) != null) {
					holder.avatar.setImageBitmap(bitmapCache.getBitmap(newUrl));
				}else{
					// Trims imagepath to its directory, up to and including the last '/', for the
					// cache to use. For example, base/x/y.png gives base/x/.
					imagepath = imagepath.substring(0, imagepath.lastIndexOf("/")+1);
					bitmapCache.imagepath = imagepath;

					ImageLoader loader=new ImageLoader(RequestUtils.getRequestQueue(mContext), bitmapCache);

					// The default head is passed as both the default image and the error image.
					com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.avatar, defaultHead, defaultHead);
					loader.get(newUrl, listener);
				}
			}
			
		}else{
			holder.avatar.setImageResource(defaultHead);
		}
		holder.userName.setText(comment.getUser().getNickName());
		if (!TextUtils.isEmpty(comment.getDoctorDesc())) {
			holder.doctorDesc.setText(comment.getDoctorDesc());
		}else{
			holder.doctorDesc.setText("暂无评论");
		}

		// Parses the star string as a float and truncates it, so "4.7" draws 4 stars. A null value
		// throws NullPointerException and a non-numeric one throws NumberFormatException.
		int star = (int) Float.parseFloat(comment.getDoctorStar());
		CommonUtils.initStar(star, holder.user_ratingbar, mContext);

		// 获得评论的日期，时间
		Date date = CommonUtils.strToDate(comment
				.getCreatedAt());
		String strDate = CommonUtils.getFormatDate(date, "yyyy-M-d");
		// Keeps characters 11 to 15, which for a string laid out as yyyy-MM-dd HH:mm:ss is the
		// HH:mm part. A shorter createdAt throws.
		String strTime = comment.getCreatedAt().substring(11,16);

		holder.like_date_tv.setText(strDate);
		holder.like_time_tv.setText(strTime);

		int dataLikes=0;
		if(!TextUtils.isEmpty(comment.getLike())) {
			holder.like_num_tv.setText(comment.getLike());
			// A non-numeric like count makes parseInt throw here.
			dataLikes=Integer.parseInt(comment.getLike());
		}else {
			holder.like_num_tv.setText("0");
		}

		LogUtils.e("dataLikes"+dataLikes);
		// The icon and colour start as unliked and are updated only for a logged-in user whose
		// comment carries a non-empty liked flag.
		holder.like_iv.setImageResource(R.drawable.zan_unselected);
		holder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.doctor_detail_comment_text));
		if (ValmevexApplication.getApplication().getUser_2() != null) {
			LogUtils.e(comment.getLiked()+"xxx");
			if(!TextUtils.isEmpty(comment.getLiked())) {
				boolean isLike;
				// Only the exact string "true" counts as liked, and any other non-empty value is
				// drawn as unliked.
				if ("true".equals(comment.getLiked())) {
					isLike = true;
					holder.like_iv.setImageResource(R.drawable.zan_selected);
					holder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.comment_like));
				}else {
					isLike = false;
					holder.like_iv.setImageResource(R.drawable.zan_unselected);
					holder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.doctor_detail_comment_text));
				}
				LogUtils.e("isLike"+isLike);
			}
		}

		// A new listener is made on every bind, so a recycled row acts on the comment it currently
		// shows, not the one it was first built for.
		holder.like_layout.setOnClickListener(new LikeOnlickListener(position,holder));
		return view;
	}

	/**
	 * @ClassName: ViewHolder
	 * @Description: ViewHolder对象，用于存储控件
	 */
	private class ViewHolder {
		ImageView avatar;
		TextView userName;
		TextView doctorDesc;
		LinearLayout user_ratingbar;

		// 点赞图标，评论的日期，时间，点赞数
		ImageView like_iv;
		TextView like_date_tv;
		TextView like_time_tv;
		TextView like_num_tv;

		// 点赞
		RelativeLayout like_layout;
	}

	/**
	 * @ClassName: LikeOnlickListener
	 * @Description: 点赞点击事件
	 */
	private class LikeOnlickListener implements View.OnClickListener{

		/**
		 * Index into commentList captured at bind time.
		 */
		int posistion;
		ViewHolder holder;

		LikeOnlickListener(int posistion,ViewHolder holder){
			this.posistion=posistion;
			this.holder=holder;
		}

		@Override
		public void onClick(View v) {
			// Checks the network first and login second. A logged-out user is sent to
			// LoginActivity without any request being made.
			if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
				if (ValmevexApplication.getApplication().getUser_2() != null) {
					Comment comment = commentList.get(posistion);
					LogUtils.e(comment.toString());
					// Reads the like state from the Comment, not from the view, so it matches what
					// getView last drew.
					boolean isLike="true".equals(comment.getLiked());
					int dataLikes=0;
					if(!TextUtils.isEmpty(comment.getLike())) {
						dataLikes=Integer.parseInt(comment.getLike());
					}
					LogUtils.e("isLike"+isLike+", dataLikes"+dataLikes);
					//点赞或取消赞
					//请求网络数据
					if(isLike) {
						deleteLike(comment.getId());
						holder.like_iv.setImageResource(R.drawable.zan_unselected);
						holder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.doctor_detail_comment_text));
						isLike=false;
						dataLikes=dataLikes-1;
						holder.like_num_tv.setText(dataLikes+"");
					}else {
						createLike(comment.getId());
						holder.like_iv.setImageResource(R.drawable.zan_selected);
						holder.like_num_tv.setTextColor(mContext.getResources().getColor(R.color.comment_like));
						isLike=true;
						dataLikes=dataLikes+1;
						holder.like_num_tv.setText(dataLikes+"");
					}
					// Writes the new count and flag back as strings, such as "4" and "false", so
					// later binds and clicks see the toggled state.
					comment.setLike(dataLikes+"");
					comment.setLiked(isLike+"");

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
             * @Title: deleteLike
             * @Description: 取消点赞
             * @param commentId
             * @return void
             */
			private void deleteLike(String commentId){
				com.chinaway.framework.swordfish.network.http.Response.Listener<String> listener = new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							LogUtils.e("cancel--complete--");
							JSONObject newData = new JSONObject(response);
							// getString throws JSONException when "data" is missing. The exception
							// is caught and printed, and the value is otherwise unused.
							newData.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				com.chinaway.framework.swordfish.network.http.Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Logs the raw error body only when the error carries a network response
						// with data.
						if (error.networkResponse != null && error.networkResponse.data != null) {
							LogUtils.i(new String(error.networkResponse.data));
						}
					}

				};
				Map<String, String> params = new HashMap<String, String>();

				params.put("id", commentId);
				// Sends a request to /comments/{id}/dislike on the host from Urls.getMopHostUrl
				// and also sends the id as a parameter. The two boolean flags are passed unchanged
				// to RequestUtils.
				RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/comments/"+commentId+"/dislike", true, params, true, listener, errorListener);
			}

	/**
	 * @Title: createLike
	 * @Description: 点赞
	 * @param commentId
	 * @return void
	 */
	private void createLike(String commentId){
		// Response handling matches deleteLike: it logs completion and reads "data" without using
		// it.
		com.chinaway.framework.swordfish.network.http.Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					LogUtils.e("like--complete--");
					JSONObject newData = new JSONObject(response);
					newData.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		com.chinaway.framework.swordfish.network.http.Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.data != null) {
					LogUtils.i(new String(error.networkResponse.data));
				}
			}

		};
		Map<String, String> params = new HashMap<String, String>();

		params.put("id", commentId);

		// Same call shape as deleteLike, but to the /like path of the same comment.
		RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/comments/"+commentId+"/like", true, params, true, listener, errorListener);
	}

}
