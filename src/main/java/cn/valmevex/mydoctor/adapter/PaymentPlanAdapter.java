/*
 * Lists entries on the payment method screen. An entry is shown as an insurance plan only when the
 * mode is "select_insurance_company_type_plan" and the entry really is a YGInsurancePlan. Any
 * other entry becomes an "unknown" row. Clicking a plan logs analytics events, tells the
 * PlanSelectListener, saves the choice in InsurancePrefs and sends a broadcast. The highlighted
 * plan is chosen from the id and type read from InsurancePrefs in the constructor.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.utils.InsurancePrefs;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择付款方式-方案适配器
 */
public class PaymentPlanAdapter extends BaseAdapter {

	private List<Entity> entities;
	private Context context;
	private PlanSelectListener listener;
	private String selectedPlanId;
	private String selectedPlanType;
	/**
	 * One map is reused for every click's analytics parameters instead of building a new one each
	 * time.
	 */
	private HashMap<String, String> eventParams = new HashMap<String, String>();
	private String mode;

	public interface PlanSelectListener {
		public void onPlanSelected(String id, String name);

		public void onUnknownClick();
	}

	private boolean enabled = true;

	public PaymentPlanAdapter(Context context, List<Entity> entities, String mode) {
		this.entities = new ArrayList<Entity>();
		this.context = context;
		this.entities = entities;
		this.mode = mode;
		// Both values are read once here. Clicks in this class save new values to prefs but do not
		// change these fields.
		selectedPlanId = InsurancePrefs.getPaymentValue(context, "select_insurance_id");
        selectedPlanType = InsurancePrefs.getPaymentValue(context, "select_insurance_type");
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	public Entity getEntity(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 实现图标展示与业务逻辑
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanViewHolder vh;
		// A layout is inflated only when there is no recycled view. Otherwise the PlanViewHolder
		// stored in the tag is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_payment_method_child, null);
			vh = new PlanViewHolder();
			vh.layout = (LinearLayout) convertView.findViewById(R.id.ll_pay_method_child);
			vh.nameView = (TextView) convertView.findViewById(R.id.tv_child_name);
			vh.stopSaleView = (TextView) convertView.findViewById(R.id.stop_sale_tv);
			vh.noticeView = (ImageView) convertView.findViewById(R.id.iv_notice);
			convertView.setTag(vh);
		} else {
			vh = (PlanViewHolder) convertView.getTag();
		}

		final Entity entity = getEntity(position);
		// All three conditions must hold. For example, the same YGInsurancePlan under any other
		// mode is drawn as an "unknown" row.
		if (entity != null && mode.equals("select_insurance_company_type_plan") && entity instanceof YGInsurancePlan) {
			final YGInsurancePlan plan = (YGInsurancePlan) entity;

			// Visibility is set both ways because a recycled row may still show the label from an
			// earlier plan.
			if (plan.stopSaling) {

				vh.stopSaleView.setVisibility(View.VISIBLE);
			} else {
				vh.stopSaleView.setVisibility(View.GONE);
			}

			vh.nameView.setText(plan.name);
			// The click listener is replaced on every bind, so a recycled row never keeps the
			// previous plan's handler.
			vh.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing first keeps keys from an earlier click out of this event. The map
					// then holds InsurancePlanID and name.
					getEventParams().clear();
					getEventParams().put("InsurancePlanID", plan.id);
					getEventParams().put("name", plan.name);
					MobclickAgent.onEvent(context, "Insure", getEventParams());

					// The second event gets a third key made by joining name and id. For example,
					// name "A" and id "7" give "A7".
					getEventParams().put(
							"Sort_Insurance_Count",
							plan.name + plan.id);
					MobclickAgent.onEventValue(context, "Sort_Insurance_Count", getEventParams(), 1);
					StatService.onEvent(context, "Sort_By", "点击保险方案");
					StatService.onEvent(context, "Sort_Insurance_Count",
							 plan.name + plan.id);

					// The listener call and the three prefs writes happen only when a listener is
					// set. The broadcast below is sent either way.
					if (listener != null) {
						listener.onPlanSelected(plan.id, plan.name);

						InsurancePrefs.saveInsurance(context, plan.id, plan.name);
						InsurancePrefs.saveInsuranceType(context, "select_insurance_company_type_plan");
						InsurancePrefs.saveInsuranceItemOrPlan(context, "select_insurance_company_type_plan");
					}
					sendSelectPlanBroadcast();
				}
			});

            // A highlight needs both a matching stored type and a matching id. If the stored type
            // is some other value, no plan is highlighted, even when the ids match.
            if (selectedPlanType.equals("select_insurance_company_type_plan") && selectedPlanId.equals(plan.id)) {
                vh.nameView.setTextColor(context.getResources().getColor(R.color.choice_name_selected));
            } else {
                vh.nameView.setTextColor(context.getResources().getColor(R.color.choice_payment_child));
            }

			vh.noticeView.setVisibility(View.GONE);
		} else {
			vh.nameView.setText(context.getResources().getString(R.string.payment_method_unknown));
			vh.nameView.setTextColor(context.getResources().getColor(R.color.choice_payment_child));
			vh.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onUnknownClick();
					}
				}
			});
			vh.noticeView.setVisibility(View.GONE);
			vh.stopSaleView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Does not redraw. The new mode takes effect on the next getView.
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setListener(PlanSelectListener listener) {
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		notifyDataSetChanged();
	}

	/**
	 * The broadcast carries only its action and no extras.
	 */
	public void sendSelectPlanBroadcast() {
		Intent intent = new Intent();
		intent.setAction("pay_method_select_plan_action");
		context.sendBroadcast(intent);
	}

	private class PlanViewHolder {
		LinearLayout layout;
		TextView nameView;
		TextView stopSaleView;
		ImageView noticeView;
	}

	/**
	 * Always returns the same shared map, so each use must clear or overwrite what the last click
	 * left in it.
	 */
	private HashMap<String, String> getEventParams() {
		return eventParams;
	}
}
