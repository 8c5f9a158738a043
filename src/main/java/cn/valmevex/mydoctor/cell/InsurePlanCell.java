package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.InsureDetailActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGInsurancePlan;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

/**
 * 保险方案列表项：方案名、保险公司、赔付比例和简介，点击打开方案详情
 */
public class InsurePlanCell extends ListViewCell<YGInsurancePlan> {

	private HashMap<String, String> eventParams = new HashMap<String, String>();

	public InsurePlanCell(Context context) {
		super(context);
	}

	@Override
	public void bindView() {
		setText(R.id.tv_insure_plan_name, dataModel.name);
		if (dataModel.company != null && !StringUtils2.isNullOrEmpty(dataModel.company.name)) {
			setText(R.id.tv_insure_plan_company, dataModel.company.name);
			showView(R.id.tv_insure_plan_company);
		} else {
			hideView(R.id.tv_insure_plan_company);
		}
		// A floating plan has no fixed share; otherwise the share is shown as a percentage.
		if (dataModel.floating) {
			setText(R.id.tv_insure_plan_percent, context.getString(R.string.insure_plan_percent_floating));
		} else if (dataModel.percent > 0.0f) {
			setText(R.id.tv_insure_plan_percent, String.format(
					context.getString(R.string.insure_plan_percent), Math.round(dataModel.percent * 100)));
		} else {
			setText(R.id.tv_insure_plan_percent, "");
		}
		if (!StringUtils2.isNullOrEmpty(dataModel.desc)) {
			setText(R.id.tv_insure_plan_desc, dataModel.desc);
			showView(R.id.tv_insure_plan_desc);
		} else {
			hideView(R.id.tv_insure_plan_desc);
		}
		if (dataModel.stopSaling) {
			showView(R.id.tv_insure_plan_stop_saling);
		} else {
			hideView(R.id.tv_insure_plan_stop_saling);
		}
	}

	@Override
	public void onItemClick() {
		eventParams.clear();
		eventParams.put("InsurancePlanID", dataModel.id);
		eventParams.put("name", dataModel.name);
		MobclickAgent.onEvent(context, "Click_Insurance", eventParams);
		StatService.onEvent(context, "Insurance", "点击保险方案");
		Intent intent = new Intent(context, InsureDetailActivity.class);
		intent.putExtra("id", dataModel.id);
		startActivity(intent);
	}
}
