package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleDetailActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGInsItem;

import com.bumptech.glide.Glide;

/**
 * 保险产品列表项：封面、名称、简介和已售数量，点击打开产品详情
 */
public class InsuranceSaleListCell extends ListViewCell<YGInsItem> {

	public InsuranceSaleListCell(Context context) {
		super(context);
	}

	@Override
	public void bindView() {
		setText(R.id.tv_insurance_sale_title, dataModel.title);
		setText(R.id.tv_insurance_sale_desc, dataModel.desc);
		setText(R.id.tv_sold_count, context.getString(R.string.insurance_sale_sold_count, dataModel.sold));
		ImageView cover = (ImageView) itemView.findViewById(R.id.iv_insurance_sale_cover);
		Glide.with(context).load(dataModel.cover).into(cover);
	}

	@Override
	public void onItemClick() {
		Intent intent = new Intent(context, InsuranceSaleDetailActivity.class);
		intent.putExtra("id", dataModel.id);
		startActivity(intent);
	}
}
