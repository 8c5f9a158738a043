/*
 * Binds one doctor record to a list row. refreshData accepts the bound data only when it is a
 * YGDoctor. fillViews then sets the avatar, name, title, career, rating, specialty, description
 * and badges, showing each optional field only when it has a value and hiding it otherwise. It
 * finishes by binding the root layout as the click area under the key "doctor". onClickDoctor
 * opens the detail screen for the stored doctor. Subclasses use the protected helpers to change
 * the row background, hide the doctor block or the appointment button, and pick an insurance icon.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGDoctor;

import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.text.DecimalFormat;

/**
 * 医生列表项基础控制器
 * 
 */
public abstract class BaseDoctorListCell<T extends Entity> extends ListViewCell<T> {

	/**
	 * Assigned only by refreshData, so fillViews and onClickDoctor depend on a YGDoctor having
	 * been bound first; it stays null until then.
	 */
	protected YGDoctor doctor;
	protected Context context;

	public BaseDoctorListCell(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void refreshData() {
		// Data of any other Entity type is ignored, which leaves both the views and the doctor
		// field exactly as they were.
		if (data instanceof YGDoctor) {
			doctor = (YGDoctor) data;
			fillViews();
		}
	}

	@Override
	public void onRecycle() {
	}

	/**
	 * 加载视图
	 */
	protected void fillViews() {
		// 加载头像
		loadAvatar(R.id.civ_doctor_avatar, doctor.avatar, doctor.gender);

		// 加载医生姓名
		setText(R.id.tv_doctor_name, doctor.name);

		// 3A标记
		if (doctor.threeA) {
			showView(R.id.tv_doctor_three_a);
		} else {
			hideView(R.id.tv_doctor_three_a);
		}

		// 加载擅长
		String professionals = doctor.getProfessionals();
		// Every optional field is explicitly shown or hidden on each fill, so a view that is
		// filled again never keeps visibility left over from an earlier doctor.
		if (!StringUtils2.isNullOrEmpty(professionals)) {
			setText(R.id.tv_doctor_professional, professionals);
			showView(R.id.tv_doctor_professional);
		} else {
			hideView(R.id.tv_doctor_professional);
		}
		// 加载职称
		if (!StringUtils2.isNullOrEmpty(doctor.title)) {
			setText(R.id.tv_doctor_title, doctor.title);
			showView(R.id.tv_doctor_title);
		} else {
			hideView(R.id.tv_doctor_title);
		}
		// 加载资历
		setText(R.id.tv_doctor_career, doctor.getCareerDisplay(this.context));

		// 加载评分
		if (doctor.star > 0) {
			// One decimal place is always shown, e.g. 4 becomes "4.0" and 4.67 becomes "4.7". A
			// rating of zero or below shows the "none" label instead.
			setText(R.id.tv_doctor_star, new DecimalFormat("0.0").format(doctor.star));
			showView(R.id.tv_doctor_score_text);
			showView(R.id.tv_doctor_star);
			hideView(R.id.tv_doctor_score_none);
		} else {
			hideView(R.id.tv_doctor_star);
			hideView(R.id.tv_doctor_score_text);
			hideView(R.id.tv_doctor_star);
			showView(R.id.tv_doctor_score_none);
        }
		// 擅长
		if (!StringUtils2.isNullOrEmpty(doctor.special)) {
			// The resource string is used as a format pattern, with doctor.special as its only
			// argument.
			setText(R.id.tv_doctor_special, String.format(this.context.getResources().getString(R.string.base_doctor_list_doctor_special), doctor.special));
			showView(R.id.tv_doctor_special);
		} else {
			hideView(R.id.tv_doctor_special);
		}
		// 简介
		if (!StringUtils2.isNullOrEmpty(doctor.desc)) {
			setText(R.id.tv_doctor_desc, String.format(this.context.getResources().getString(R.string.base_doctor_list_doctor_desc), doctor.desc));
			showView(R.id.tv_doctor_desc);
		} else {
			hideView(R.id.tv_doctor_desc);
		}
		// 推荐值达到600时显示会诊标记
		if (doctor.recommend >= 600) {
			// The threshold is inclusive, so 600 shows the consultation badge and 599 hides it.
			showView(R.id.tv_doctor_consultative);
		} else {
			hideView(R.id.tv_doctor_consultative);
		}
		// 3A医院标记
		if (doctor.threeA) {
			showView(R.id.tv_doctor_three_a);
		} else {
			hideView(R.id.tv_doctor_three_a);
		}

		//点击区域
		bindClick(R.id.ll_root_doctor, "doctor");
	}

	/**
	 * 点击医生
	 * @param view
	 *            被点击的视图
	 */
	public void onClickDoctor(View view) {
		// 打开医生详情
		Intent intent = new Intent(context, DoctorDetailActivity.class);
		// The detail screen receives the doctor's id under the "id" extra.
		intent.putExtra("id", doctor.id);
		startActivity(intent);
	}

	/**
	 * 加载头像
	 * 
	 * @param imageViewResource
	 *            头像视图ID
	 * @param avatar
	 *            头像地址
	 * @param gender
	 *            性别
	 */
	protected void loadAvatar(int imageViewResource, String avatar, boolean gender) {
		ImageView ivDoctorAvatar = (ImageView) findView(imageViewResource);
		// The default head drawable is set before anything else, so the view never keeps an
		// earlier row's picture. With a null or empty avatar, that drawable is what remains.
		ivDoctorAvatar.setImageResource(R.drawable.head);
		if (!StringUtils2.isNullOrEmpty(avatar)) {
			ImageLoader.INSTANCE.display(avatar, ivDoctorAvatar);
		} else {
			if (gender) {
				ivDoctorAvatar.setImageResource(R.drawable.head);
			} else {
				ivDoctorAvatar.setImageResource(R.drawable.head);
			}
		}
	}

	/**
	 * 设置Item背景
	 *
	 * @param backgroundResource
	 *            背景图片资源ID
	 */
	protected void setRootBackground(int backgroundResource) {
		((LinearLayout) findView(R.id.ll_root_doctor)).setBackgroundResource(backgroundResource);
	}

	/**
	 * Shows or hides the doctor part of the row.
	 */
	protected void setHeaderVisible(boolean visibility) {
		// The root layout is also the click area bound in fillViews, so hiding it removes the
		// doctor click target as well.
		if (visibility) {
			showView(R.id.ll_root_doctor);
		} else {
			hideView(R.id.ll_root_doctor);
		}
	}

	/**
	 * The icon of an insurance that pays part of the fee (percent above 0); 0 for none.
	 */
	protected int getInsuranceIcon(float percent) {
		// For example, a percent of 0.3 returns the percent icon, while 0 or a negative value
		// returns 0, meaning no drawable.
		return percent > 0 ? R.drawable.schedule_insurance_percent : 0;
	}

	/**
	 * 设置预约按钮可见性
	 * @param visibility
	 *            是否显示
	 */
	protected void setAppointmentVisible(boolean visibility) {
		if (visibility) {
			showView(R.id.tv_doctor_appointment);
		} else {
			hideView(R.id.tv_doctor_appointment);
		}
	}
}
