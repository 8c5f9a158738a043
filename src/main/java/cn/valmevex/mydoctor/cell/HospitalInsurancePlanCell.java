/*
 * Binds one insurance plan linked to a hospital: the plan and company names, plus at most one of
 * two payment widgets chosen from the model's floating, delay and percent values. Tapping the row
 * logs the plan id and name to Umeng and a fixed event to Baidu, then opens the insurance detail
 * screen.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.InsureDetailActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGInsurancePlanHospital;
import cn.valmevex.mydoctor.utils.PercentageFillHelper;
import cn.valmevex.mydoctor.view.widget.PercentageFillView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

/**
 * The cell for list used in hospital related insurance list
 *
 */
public class HospitalInsurancePlanCell extends
		ListViewCell<YGInsurancePlanHospital> {

	private HashMap<String, String> eventParams = new HashMap<String, String>();

	public HospitalInsurancePlanCell(Context context) {
		super(context);
	}

	@Override
	public void bindView() {

		// Each name is written only when the nested objects and the string are present; otherwise
		// the text view is left untouched.
		if (dataModel.insurance != null
				&& !StringUtils2.isNullOrEmpty(dataModel.insurance.name)) {
			setText(R.id.tv_insurance_name, dataModel.insurance.name);
		}

		if (dataModel.insurance != null && dataModel.insurance.company != null
				&& !StringUtils2.isNullOrEmpty(dataModel.insurance.company.name)) {
			setText(R.id.tv_insurance_company_name,
					dataModel.insurance.company.name);
		}

		PercentageFillView pfvPayStyle = (PercentageFillView) findView(R.id.pf_pay_is_delay);
		PercentageFillView pfvPercent = (PercentageFillView) findView(R.id.pf_pay_percent);

		// Floating takes priority over percent: with floating false and percent 0.6 only the
		// percent view shows, and with percent 0 both views are hidden.
		if (dataModel.floating) {
			pfvPayStyle.setVisibility(View.VISIBLE);
			PercentageFillHelper
					.setPayStyle(pfvPayStyle, context, dataModel.delay);

			pfvPercent.setVisibility(View.GONE);

		} else if (dataModel.percent > 0.0f) {
			pfvPayStyle.setVisibility(View.GONE);

			pfvPercent.setVisibility(View.VISIBLE);
			PercentageFillHelper.setPercent(pfvPercent, context, dataModel.delay,
					dataModel.percent);
		} else {
			pfvPayStyle.setVisibility(View.GONE);
			pfvPercent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick() {

		eventParams.clear();
		// With no insurance object the Umeng event is sent with an empty map.
		if (dataModel.insurance != null) {
			eventParams.put("InsurancePlanID", dataModel.insurance.id);
			eventParams.put("name", dataModel.insurance.name);
		}
		MobclickAgent.onEvent(context,
                "Click_Insurance_Hospital", eventParams);
		StatService.onEvent(context, "Hospital_Detail", "点击保险方案");
		Intent intent = new Intent(context, InsureDetailActivity.class);
		// The id comes from the model's insuranceId, not from the nested insurance object, so it
		// is sent even when that object is null.
		intent.putExtra("id", dataModel.insuranceId);
		context.startActivity(intent);

	}

}
