/*
 * Binds one hospital entry on the home screen: a thumbnail from the hospital's first image, the
 * hospital name, and a tap target that logs the tap to the Umeng and Baidu analytics SDKs and
 * opens the hospital detail screen with the hospital id. The thumbnail size comes from the image
 * view's own measurement, captured by a one-shot pre-draw listener, and from dimension resources
 * until that measurement exists.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGHospital;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class HomeHospitalCell extends ListViewCell<YGHospital> {

	/**
	 * Kept for the analytics calls, the Intent in onClickHospitalDetail and the resource lookups
	 * in loadImage.
	 */
	private Context context;
	private HashMap<String, String> eventParams = new HashMap<String, String>();

	private int imageWidth;
	private int imageHeight;
	/**
	 * Set by the first pre-draw callback and never reset, so the size measured once is kept for
	 * every later bind of this cell.
	 */
	private boolean imageMeasured = false;

	public HomeHospitalCell(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void bindView() {
		final ImageView imageView = (ImageView) findView(R.id.id_include_avatar);
		// The pre-draw listener records the view's measured size only once per cell, and then
		// removes itself. Returning true lets each draw go ahead.
		imageView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!imageMeasured) {
							imageMeasured = true;
							imageWidth = imageView.getMeasuredWidth();
							imageHeight = imageView.getMeasuredHeight();
						}
						imageView.getViewTreeObserver().removeOnPreDrawListener(this);

						return true;
					}
				});
		// The placeholder is set before the URL check, so it stays whenever the image list is
		// null, empty or starts with an empty URL.
		imageView.setImageResource(R.drawable.hospital_detail_default);
		if (dataModel.images != null && dataModel.images.size() != 0 && !StringUtils2.isNullOrEmpty(dataModel.images.get(0))) {
			loadImage(dataModel.images.get(0), imageView);
		}
		if(!StringUtils2.isNullOrEmpty(dataModel.name)){
			setText(R.id.hospital_short_name_tv, dataModel.name);
		} else {
			setText(R.id.hospital_short_name_tv, "");
		}
		// The action name matches the suffix of onClickHospitalDetail below.
		setClickAction(R.id.home_hospital_ll, "HospitalDetail");
	}

	public void onClickHospitalDetail(View view){
		// The map is shared across clicks, so it is cleared to keep earlier keys out of this
		// event.
		eventParams.clear();
		eventParams.put("Home", "点击医院");
		MobclickAgent.onEvent(context, "Home", eventParams);
		StatService.onEvent(context, "Home","点击医院");
		ValmevexApplication.getInstance().addActiveId(5);
		Intent intent = new Intent(context, HospitalDetailActivity.class);
		intent.putExtra("id", dataModel.id);
		startActivity(intent);

	}

	@Override
	public void onItemClick() {

	}

	private void loadImage(String uri, ImageView imageView) {

		// If no draw has happened yet, the size is still 0 and the dimension resources are used;
		// that fallback is stored in the field and later overwritten by the first pre-draw
		// measurement.
		if (imageWidth <= 0) {
			imageWidth = (int) context.getResources().getDimension(R.dimen.normal_width_120);
		}

		if (imageHeight <= 0) {
			imageHeight = (int) context.getResources().getDimension(R.dimen.normal_width_70);
		}

		ImageLoader.INSTANCE.displayImage(uri, imageView, 3, imageWidth,
				imageHeight, 1);
	}

}
