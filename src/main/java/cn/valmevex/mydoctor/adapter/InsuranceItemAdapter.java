package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ViewHolderAdapter;
import cn.valmevex.mydoctor.model.YGInsuranceItem;

import java.util.List;

/**
 * The user's own insurance items to pick from: the item's name, its company and its number. The
 * list is the caller's, so a notify shows the caller's changes.
 */
public class InsuranceItemAdapter extends ViewHolderAdapter<YGInsuranceItem> {

	public InsuranceItemAdapter(Context ctx, List<YGInsuranceItem> entities) {
		super(ctx, entities);
	}

	@Override
	public int getLayoutId() {
		return R.layout.c_insurance_item;
	}

	@Override
	public View bindView(int position, View view, ViewHolderAdapter<YGInsuranceItem>.ViewHolder vh) {
		TextView nameView = vh.findView(R.id.insurance_item_name_tv);
		TextView companyView = vh.findView(R.id.insurance_company_name_tv);
		TextView numberView = vh.findView(R.id.insurance_number_tv);

		YGInsuranceItem item = items.get(position);
		nameView.setText(item.name);
		companyView.setText(item.company != null ? item.company.name : "");
		numberView.setText(item.number);
		return view;
	}
}
