/*
 * Binds Doctor entries to item_recommend rows showing the name in fake bold, the first hospital,
 * the specialty, a star rating and an avatar. The avatar comes from a local file, then from the
 * SaveImage cache by URL, then from a network request through ImageLoader whose container is kept
 * in the row's ViewHolder. When a row is recycled, its pending request is cancelled before
 * rebinding, so a late response cannot fill a row that now shows another doctor. Rows without an
 * avatar, and the loader's default and error images, use a default head chosen by gender.
 */
package cn.valmevex.mydoctor.index.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.orders.entity.Doctor;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private List<Doctor> doclist = new ArrayList<Doctor>();
	private Context mContext;
	/**
	 * path and pathname are fields that each getView call overwrites; they hold the local file
	 * path and the rewritten remote name for the row being bound.
	 */
	private String path;
	private String pathname;
	private SaveImage bitmapCache = new SaveImage();
	/**
	 * This default avatar is a field, not per row. A row whose gender is neither "true" nor
	 * "false" gets head_women.
	 */
	private int defaultHeadRes = R.drawable.head_women;

	public RecommendAdapter(Context mContext, List<Doctor> doclist) {
		this.mContext = mContext;
		this.doclist = doclist;
	}

	@Override
	public int getCount() {
		return doclist.size();
	}

	@Override
	public Object getItem(int position) {
		return doclist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_recommend,
					null);
			viewHolder.nametextView = (TextView) convertView
					.findViewById(R.id.id_doct_name);
			viewHolder.hostextView = (TextView) convertView
					.findViewById(R.id.id_doct_hospital_name);
			viewHolder.desctextView = (TextView) convertView
					.findViewById(R.id.id_doct_desc_recommend);
			viewHolder.docImage = (ImageView) convertView
					.findViewById(R.id.user_avatar_iv);
            viewHolder.doctRatingBar = (RatingBar) convertView.findViewById(R.id.id_doct_ratingBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder.imageRequest != null) {
				viewHolder.imageRequest.cancelRequest();
				viewHolder.imageRequest = null;
			}
		}

		viewHolder.nametextView.setText(doclist.get(position).getName());
        viewHolder.nametextView.getPaint().setFakeBoldText(true);
		// Each doctor needs a non-empty hospital list, because get(0) throws on an empty one; only
		// the first hospital is shown.
		viewHolder.hostextView.setText(doclist.get(position).getHospitals()
				.get(0).getName());
		viewHolder.desctextView.setText(doclist.get(position).getSpecial());
        // star must parse as a float, e.g. "4.5" gives four and a half stars; null or non-numeric
        // text throws.
        viewHolder.doctRatingBar.setRating(Float.parseFloat(doclist.get(position).getStar()));
		// Reset on each row because the field is shared; otherwise a doctor with unknown gender
		// would inherit the previous row's avatar.
		defaultHeadRes = R.drawable.head_women;
		if (doclist.get(position).getGender() != null) {
			if (doclist.get(position).getGender().equals("true")) {
				defaultHeadRes = R.drawable.head_men;
			} else if (doclist.get(position).getGender().equals("false")) {
				defaultHeadRes = R.drawable.head_women;
			}
		}
		if (doclist.get(position).getAvatar() != null
				&& !TextUtils.isEmpty(doclist.get(position).getAvatar())) {
			pathname = doclist.get(position).getAvatar();
			try {
				// Here the rewrite gives "a/b/x.png" → "doctor/x.jpg". An avatar with no '.'
				// after its last '/' keeps its whole last segment.
				int end = pathname.lastIndexOf(".") > pathname.lastIndexOf("/") ? pathname.lastIndexOf(".") : pathname.length();
				pathname = "doctor/"
						+ URLEncoder.encode(pathname.substring(
								pathname.lastIndexOf("/") + 1,
								end), "UTF-8")
						+ ".jpg";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The local file is looked up by the raw avatar path under FileUtils.path, while the
			// remote URL uses the rewritten doctor/ name; bitmapCache.imagepath below is also
			// taken from this raw path.
			path = FileUtils.path + doclist.get(position).getAvatar();
			File fi = new File(path);
			if (fi.exists()) {
				// The file is decoded at full size; decodeFile returns null for an unreadable
				// file, which leaves the ImageView empty.
				viewHolder.docImage.setImageBitmap(BitmapFactory
						.decodeFile(fi.getPath()));
			} else {
				String url = "http://www."
						+ PrefUtils.getQiNiuCDN(mContext, "qiniu",
								"qiniu_key", "images.cdn.example")
						+ "/" + pathname;
				if (bitmapCache.getBitmap(url) != null) {
					viewHolder.docImage.setImageBitmap(bitmapCache
							.getBitmap(url));

				} else {
					// Everything up to and including the last '/', e.g. FileUtils.path + "a/b/"
					// for the avatar "a/b/x.png".
					bitmapCache.imagepath = path.substring(0, path
							.lastIndexOf("/") + 1);
					ImageLoader imageLoader = new ImageLoader(
							RequestUtils.getRequestQueue(mContext),
							bitmapCache);
					ImageLoader.ImageListener listener = ImageLoader
							.getImageListener(viewHolder.docImage,
									defaultHeadRes, defaultHeadRes);
					// The two-argument get is used here, and its container is saved so the next
					// rebind of this row can cancel it.
					viewHolder.imageRequest = imageLoader.get(url, listener); // 请求服务器上的图片
				}
			}
		} else {
			// With no avatar, the gender default is shown directly, without any lookup.
			viewHolder.docImage.setImageResource(defaultHeadRes);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nametextView, hostextView, desctextView;
		ImageView docImage;
		RatingBar doctRatingBar;
		/**
		 * Avatar request started by the last bind of this row; it is null once cancelled, or when
		 * that bind started no request.
		 */
		ImageLoader.ImageContainer imageRequest;
	}

}
