package cn.valmevex.mydoctor.cell;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGInsOrder;

/**
 * 保险订单列表项：订单号
 */
public class InsuranceSaleOrderCell extends ListViewCell<YGInsOrder> {

	public InsuranceSaleOrderCell(Context context) {
		super(context);
	}

	@Override
	public void bindView() {
		setText(R.id.tv_insurance_order_id, context.getString(R.string.insurance_sale_order_id, dataModel.id));
	}
}
