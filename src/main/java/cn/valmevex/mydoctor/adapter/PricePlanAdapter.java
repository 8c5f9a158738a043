/*
 * Shows an age-to-price table for an insurance plan. When the given list is not empty, the
 * constructor inserts a header entry at index 0 of the caller's own list, and getView draws row 0
 * as that header. Row 0 uses the header strings and the tint colour. Every other row shows its
 * label and value in the title colour. The divider under each row is hidden on the last row only.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGInsurancePlanMeta;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class PricePlanAdapter extends BaseAdapter
{
	private Context context;
	private List<YGInsurancePlanMeta> metas;

	public PricePlanAdapter(Context context, List<YGInsurancePlanMeta> metas)
	{
		this.context = context;
		this.metas = metas;
		// An empty list gets no header, so the adapter shows zero rows rather than a lone header.
		if (metas.size() > 0) {
			// header row
			YGInsurancePlanMeta item = new YGInsurancePlanMeta();
			item.label = context.getResources().getString(R.string.insure_detail_price_age);
			// The header is added to the list object passed in, so the caller's list also grows by
			// one entry.
			this.metas.add(0, item);
		}
	}

	@Override
	public int getCount()
	{
		return metas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return metas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		YGInsurancePlanMeta item = (YGInsurancePlanMeta) getItem(position);
		
		PriceViewHolder holder;
		if (convertView == null) {
			holder = new PriceViewHolder();
			convertView = View.inflate(context, R.layout.item_insure_detail_price, null);
			holder.ageView = (TextView) convertView.findViewById(R.id.age_tv);
			holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
			holder.lineView = convertView.findViewById(R.id.line);

			convertView.setTag(holder);
		} else {
			holder = (PriceViewHolder) convertView.getTag();
		}

		// Row 0 takes its age caption from the inserted header's label and its price caption
		// straight from a string resource.
		if (position == 0) {
			holder.ageView.setText(item.label);
			holder.ageView.setTextColor(context.getResources().getColor(R.color.tint_color));
			
			holder.priceView.setText(context.getResources().getString(R.string.insure_detail_price_fee));
			holder.priceView.setTextColor(context.getResources().getColor(R.color.tint_color));
		} else {
			// Colours are reset on every data row because a reused view may be the one that last
			// drew the tinted header.
			holder.ageView.setTextColor(context.getResources().getColor(R.color.text_title));
			holder.priceView.setTextColor(context.getResources().getColor(R.color.text_title));
			if (!StringUtils2.isNullOrEmpty(item.label)) {
				holder.ageView.setText(item.label);
			} else {
				holder.ageView.setText("");
			}
			
			holder.priceView.setText(item.value);
		}
		
		// With a header and three prices, getCount is 4, so only row 3 hides its divider.
		if (position == getCount() - 1) {
			holder.lineView.setVisibility(View.GONE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class PriceViewHolder
	{
		TextView ageView;
		TextView priceView;
		View lineView;
	}

}
