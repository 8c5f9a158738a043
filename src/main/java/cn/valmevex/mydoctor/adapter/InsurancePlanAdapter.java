/*
 * Shows each insurance plan as one item_insure row by filling in the bindView hook of the
 * ViewHolderAdapter base, which takes the layout from getLayoutId and hands over a holder for
 * finding child views. Each row gets the plan name and a stop-sale label.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ViewHolderAdapter;
import cn.valmevex.mydoctor.model.YGInsurancePlan;

import java.util.List;

public class InsurancePlanAdapter extends ViewHolderAdapter<YGInsurancePlan> {

	public InsurancePlanAdapter(Context ctx, List<YGInsurancePlan> entities) {
		super(ctx, entities);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_insure;
	}

	@Override
	public View bindView(int position, View view, ViewHolderAdapter<YGInsurancePlan>.ViewHolder vh) {
		TextView nameView = (TextView) vh.findView(R.id.id_department_name);
		TextView stopSaleView = (TextView) vh.findView(R.id.stop_sale_tv);
		LinearLayout detail = (LinearLayout) vh.findView(R.id.insurance_plan_detail_ll);

		YGInsurancePlan entity = items.get(position);

		// Both branches set visibility because the row view may be reused. Without the GONE
		// branch, a label left over from a plan that stopped selling could appear on a plan that
		// is still on sale.
		if (entity.stopSaling) {

			stopSaleView.setVisibility(View.VISIBLE);
		} else {
			stopSaleView.setVisibility(View.GONE);
		}
		nameView.setText(entity.name);

		return view;
	}

}
