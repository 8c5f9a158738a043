/*
 * Binds one hospital record to a list row. fillViews fills the image, name, doctor count, rating,
 * price range, distance, feature text and insurance badges, and then calls fillSales. fillSales
 * inflates one sub-row per sale into saleContainer, and only the first two of them are visible.
 * When there are more than two sales, the sale header becomes clickable. onClickSale then toggles
 * the rest and rotates directArrow. That handler depends on saleContainer, directArrow and
 * expanded having been set by the most recent fillViews. Clicking the root layout opens the
 * hospital detail screen with the hospital id.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.utils.LocationUtil;
import cn.valmevex.mydoctor.utils.PercentageFillHelper;
import cn.valmevex.mydoctor.utils.PriceViewUtils;
import cn.valmevex.mydoctor.utils.ViewRotator;
import cn.valmevex.mydoctor.view.widget.PercentageFillView;

import com.valmevex.yuguolibrary.text.DistanceFormatter;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 医院列表项基础控制器
 * 
 */
public abstract class BaseHospitalListCell<T extends Entity> extends
		ListViewCell<T> {

	/**
	 * Assigned only by refreshData when the bound data is a YGHospital; every other method reads
	 * it without a null check.
	 */
	protected YGHospital hospital;
	/**
	 * directArrow and saleContainer are looked up again on every fillViews. expanded records
	 * whether sales beyond the second are visible, and it is reset to false on each fill to match
	 * the sub-rows that fillSales has just hidden.
	 */
	protected ImageView directArrow;
	protected boolean expanded;
	protected LinearLayout saleContainer;
	protected Context context;

	public BaseHospitalListCell(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void refreshData() {
		if (data instanceof YGHospital) {
			hospital = (YGHospital) data;
			fillViews();
		}
	}

	@Override
	public void onRecycle() {
	}

	/**
	 * 加载视图
	 */
	@SuppressWarnings("ConstantConditions")
	protected void fillViews() {
		// 非展开状态
		expanded = false;
		// 加载图片
		loadImages(R.id.iv_hospital_avatar, hospital.images);
		// 加载名称
		setText(R.id.tv_hospital_name, hospital.name);
		// 加载医生人数
		setNumberText(R.id.tv_hospital_doctor_count, hospital.goodDoctorCount);
		// 加载评分
		if (hospital.star > 0) {
			// Formats to one decimal place, e.g. 3.5 becomes "3.5" and 4 becomes "4.0". A value of
			// zero or below switches to the "no score" label.
			setText(R.id.tv_hospital_score, new DecimalFormat("0.0")
					.format(hospital.star));
			hideView(R.id.tv_hospital_score_none);
			showView(R.id.tv_hospital_score);
			showView(R.id.tv_hospital_score_name);
		} else {
			showView(R.id.tv_hospital_score_none);
			hideView(R.id.tv_hospital_score);
			hideView(R.id.tv_hospital_score_name);
		}
		// 加载价格
		// 加载预约金额
        PriceViewUtils.setPriceOrEmpty((TextView) findView(R.id.tv_hospital_fee),
                (TextView) findView(R.id.tv_hospital_fee_start),
                (TextView) findView(R.id.tv_hospital_fee_end), hospital.ygPrice, hospital.price);

        // 加载距离
		if (hospital.distance > 0) {
			// A positive distance from the hospital record is used as is; otherwise the distance
			// is computed from the stored user location.
			setText(R.id.tv_hospital_distance, hospital.getDistanceDisplay());
			showView(R.id.iv_hospital_distance);
			showView(R.id.tv_hospital_distance);
		} else {
			// 没有距离时按用户位置计算
			boolean validDistance = false;
			// Both coordinates are stored as strings and must be non-empty before any parsing is
			// attempted.
			String userLat = LocationHelper.getLatitude(context);
			String userLon = LocationHelper.getLongitude(context);
			if (!StringUtils2.isNullOrEmpty(userLat) && !StringUtils2.isNullOrEmpty(userLon)) {
				try {
					// Text that is not a number makes Double.valueOf throw. The exception is
					// caught below, validDistance stays false, and the distance views are hidden.
					double latitude = Double.valueOf(userLat);
					double longitude = Double.valueOf(userLon);
					// A coordinate of exactly 0 on either axis is treated as no location, so no
					// distance is shown.
					if (latitude != 0f && longitude != 0f) {
						setText(R.id.tv_hospital_distance, DistanceFormatter.formatDistance(LocationUtil.calculateDistance(latitude, longitude, hospital.latitude, hospital.longitude)));
						validDistance = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (validDistance) {
				showView(R.id.iv_hospital_distance);
				showView(R.id.tv_hospital_distance);
			} else {
				hideView(R.id.iv_hospital_distance);
				hideView(R.id.tv_hospital_distance);
			}
		}
		// 加载描述
		if (!StringUtils2.isNullOrEmpty(hospital.featureDesc)) {
			setText(
					R.id.tv_hospital_feature_desc,
					String.format(this.context.getResources().getString(
							R.string.base_hospital_list_hospital_feature),
							hospital.featureDesc));
			showView(R.id.tv_hospital_feature_desc);
		} else {
			hideView(R.id.tv_hospital_feature_desc);
		}

		// These views are kept in fields so that onClickSale can reach them after this method
		// returns.
		saleContainer = (LinearLayout) findView(R.id.ll_hospital_sale);
		directArrow = (ImageView) findView(R.id.iv_direct);
		PercentageFillView pvPayIsPostPaid = (PercentageFillView) findView(R.id.pf_pay_is_delay);
        PercentageFillView pvPayPercent = (PercentageFillView) findView(R.id.pf_pay_percent);

		// When an insurance record exists, the percent badge is always shown. The delay badge is
		// visible only for a percent above 0, although its style is still applied when it is
		// hidden.
		if(hospital.insurance != null) {//有保险信息
			pvPayPercent.setVisibility(View.VISIBLE);
			pvPayIsPostPaid.setVisibility(hospital.insurance.percent > 0 ? View.VISIBLE : View.GONE);
            PercentageFillHelper.setPayStyle(pvPayIsPostPaid, context, hospital.insurance.delay);
            PercentageFillHelper.setPercent(pvPayPercent, context, hospital.insurance.delay, hospital.insurance.percent);
		} else if (hospital.selectedInsurance) {//无保险信息但已选保险
			pvPayPercent.setVisibility(View.VISIBLE);
            PercentageFillHelper.setPercent(pvPayPercent, context, false, 0f);
            pvPayIsPostPaid.setVisibility(View.GONE);
		} else {//不显示保险
			pvPayPercent.setVisibility(View.GONE);
            pvPayIsPostPaid.setVisibility(View.GONE);
		}

		// 销售信息
		fillSales();

		//点击区域
		bindClick(R.id.ll_root_hospital, "hospital");
	}

	/**
	 * 填充销售信息
	 */
	protected void fillSales() {
		// A null or empty sales list hides the divider, the sale header and the count.
		if (hospital.sales != null && hospital.sales.size() > 0) {
			// Expanding only makes sense for more than two sales. With one or two, the arrow is
			// hidden and the header is not bound for clicks.
			if (hospital.sales.size() > 2) {
				bindClick(R.id.ll_sale, "sale");
				showView(R.id.iv_direct);
			} else {
				hideView(R.id.iv_direct);
			}
			showView(R.id.v_sale_top);
			showView(R.id.ll_sale);
			// The container is cleared because every fill inflates fresh sub-rows; without this, a
			// row filled again would pile up old sales.
			saleContainer.removeAllViews();
			int count = 0;
			for (int i = 0; i < hospital.sales.size(); i++) {
				YGSale ygSale = hospital.sales.get(i);
				count++;
				View view = View.inflate(context, R.layout.base_hospital_list_sale, null);
				View vSaleSplitTop = view.findViewById(R.id.v_top_divider);
				// The first sub-row has no top divider, so dividers appear only between sales.
				if (0 == i) {
					vSaleSplitTop.setVisibility(View.GONE);
				}
				TextView tvSaleName = (TextView) view.findViewById(R.id.tv_sale_name);
				TextView tvSaleDesc = (TextView) view.findViewById(R.id.tv_sale_title);
				tvSaleName.setText(ygSale.name);
				// The sale colour is used for the name text and for the outline of its background.
				// mutate() gives this view its own drawable state, so changing the stroke does not
				// recolour other views that share the same background resource.
				int color = ColorUtils.parseColor(ygSale.colorHEX);
				tvSaleName.setTextColor(color);
				GradientDrawable gd = (GradientDrawable) tvSaleName.getBackground().mutate();
				gd.setStroke((int) context.getResources().getDimension(R.dimen.normal_width_1),
						color);
				gd.setColor(Color.TRANSPARENT);
				tvSaleDesc.setText(ygSale.title);

				// count equals i + 1, so the sub-rows from index 2 onward start hidden. For
				// example, 5 sales give 2 visible and 3 hidden sub-rows.
				if (count > 2) { // 控制显示
					view.setVisibility(View.GONE);
				}
				// 加入到容器
				saleContainer.addView(view);
			}
			// The count shown covers every sale, including the hidden ones; with 5 sales it shows
			// 5.
			setText(R.id.tv_sale_count, String.format(context.getResources().getString(R.string.base_hospital_list_sale_count), count));
			showView(R.id.ll_sale_count);
		} else {
			hideView(R.id.ll_sale_count);
			hideView(R.id.v_sale_top);
			hideView(R.id.ll_sale);
		}
	}

	/**
	 * 点击医院
	 *
	 * @param view
	 *            被点击的视图
	 */
	public void onClickHospital(View view) {
		// 打开医院详情
		Intent intent = new Intent(context, HospitalDetailActivity.class);
		// The detail screen receives the hospital id under the "id" extra.
		intent.putExtra("id", hospital.id);
		startActivity(intent);
	}

	/**
	 * 点击销售信息
	 *
	 * @param view
	 *            被点击的视图
	 */
	public void onClickSale(View view) {
		// The children at index 2 and above are exactly the sub-rows that fillSales hid. The
		// current value of expanded decides whether they are shown or hidden, and only then is the
		// flag flipped.
		int count = saleContainer.getChildCount();

		if (count >= 2) {
			for (int i = 2; i < count; i++) {
				saleContainer.getChildAt(i).setVisibility(
						expanded ? View.GONE : View.VISIBLE);
			}
		}
		//改变状态
		expanded = !expanded;
		//箭头变换
		rotateArrow(directArrow, expanded);
	}

	/**
	 * Expanding passes 0 and 180, and collapsing passes 180 and 360, so each toggle starts where
	 * the previous one ended.
	 */
	private void rotateArrow(ImageView view, boolean up) {
		if (up) {
			//向上
			ViewRotator.rotateView(view, 0, 180, 0);
		} else {
			ViewRotator.rotateView(view, 180, 360, 0);
		}
	}

	/**
	 * 加载图片
	 *
	 * @param imageViewResource
	 *            图片视图ID
	 * @param images
	 *            图片列表
	 */
	protected void loadImages(int imageViewResource, List<String> images) {
		ImageView ivHospitalAvatar = (ImageView) findView(imageViewResource);

		// Only the first image in the list is shown. A null or empty list puts the default
		// hospital drawable in the view instead.
		if (images != null && images.size() > 0) {
			ImageLoader.INSTANCE.display(images.get(0), ivHospitalAvatar, R.drawable.hospital_detail_default);
		} else {
			ImageLoader.INSTANCE.showDefault(R.drawable.hospital_detail_default,
					ivHospitalAvatar);
		}
	}

	/**
	 * 设置Item背景
	 *
	 * @param backgroundResource
	 *            背景图片资源ID
	 */
	protected void setRootBackground(int backgroundResource) {
		((LinearLayout) findView(R.id.ll_root_hospital))
				.setBackgroundResource(backgroundResource);
	}

}
