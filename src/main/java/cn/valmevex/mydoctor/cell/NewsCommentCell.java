/*
 * Binds one comment into a list row: its ISO-formatted date, its text, and the author's nickname
 * and avatar, with a default avatar when the comment has no user.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGAllComment;
import cn.valmevex.mydoctor.utils.DateUtils;

import com.valmevex.yuguolibrary.text.ImageLoader;

public class NewsCommentCell extends ListViewCell<YGAllComment> {
	
	/**
	 * Avatar size in pixels, read lazily on the first loadAvatar call from normal_width_50 and
	 * used for both sides, so avatars are square.
	 */
	private int avatarWidth;
	private int avatarHeight;

	public NewsCommentCell(Context context) {
		super(context);
	}

	@Override
	public void onItemClick() {
	}

	@Override
	public void bindData() {
		
		// Date and content are always set; without a user, the name and avatar are reset.
		setText(R.id.tv_comment_date, DateUtils.formatDateIso(data.createdAt));
		setText(R.id.tv_comment_content, data.desc);
		if (data.user!= null) 
		{
			setText(R.id.tv_comment_name, data.user.nickName);
			loadAvatar(data.user.avatar, (ImageView)findView(R.id.user_avatar_iv));
		}
		else
		{
			setText(R.id.tv_comment_name, "");
			((ImageView)findView(R.id.user_avatar_iv)).setImageResource(R.drawable.user);
		}
	
	}
	
	/**
	 * 加载用户头像
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadAvatar(String url, ImageView imageView)
	{
		// Zero until the first call; later calls reuse the cached value instead of reading the
		// resource again.
		if (avatarWidth <= 0)
		{
			avatarWidth = (int)mContext.getResources().getDimension(R.dimen.normal_width_50);
		}
		if (avatarHeight <= 0)
		{
			avatarHeight = (int)mContext.getResources().getDimension(R.dimen.normal_width_50);
		}
		// R.drawable.user is the same drawable the row shows when a comment has no user.
		ImageLoader.INSTANCE.display(url, imageView, R.drawable.user, 3, avatarWidth, avatarHeight, 1);
	}
}
