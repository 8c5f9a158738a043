package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordDetailActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGMedicalRecord;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 病历列表项：就诊日期、医院、疾病和就诊人，点击打开病历详情
 */
public class MedicalRecordCell extends ListViewCell<YGMedicalRecord> {

	private boolean showAuther;

	public MedicalRecordCell(Context context) {
		super(context);
	}

	public void setShowAuther(boolean showAuther) {
		this.showAuther = showAuther;
	}

	@Override
	public void bindView() {
		if (dataModel.date != null) {
			String formatStr = context.getResources().getString(R.string.medical_record_date_format_str);
			setText(R.id.tv_medical_record_date, new SimpleDateFormat(formatStr, Locale.CHINA).format(dataModel.date));
		} else {
			setText(R.id.tv_medical_record_date, "");
		}
		setText(R.id.tv_medical_record_hospital, dataModel.hospitalName);
		setText(R.id.tv_medical_record_disease, dataModel.diseaseName);
		// The patient is shown only when the adapter asks for the author.
		if (showAuther && !StringUtils2.isNullOrEmpty(dataModel.patient)) {
			setText(R.id.tv_medical_record_patient, dataModel.patient);
			showView(R.id.tv_medical_record_patient);
		} else {
			hideView(R.id.tv_medical_record_patient);
		}
	}

	@Override
	public void onItemClick() {
		Intent intent = new Intent(context, MedicalRecordDetailActivity.class);
		intent.putExtra("id", dataModel.id);
		startActivity(intent);
	}
}
