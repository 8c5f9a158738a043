/*
 * Lists insurance companies as rows on the payment method screen and highlights the company whose
 * id matches the one in InsurancePrefs. The selected id is read once when the adapter is built.
 * After that, only selectCompany changes it. The view holder stored as each row's tag avoids
 * repeated view lookups when rows are recycled.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGInsuranceCompany;
import cn.valmevex.mydoctor.utils.InsurancePrefs;

import java.util.List;

/**
 * 选择付款方式-公司适配器
 */
public class PaymentCompanyAdapter extends BaseAdapter {

	private Context context;
	private List<YGInsuranceCompany> companies;
	/**
	 * Starts from the stored company id and is used in getView to choose the highlight colour.
	 */
	private String selectedCompanyId;

	private boolean enabled = true;

	public PaymentCompanyAdapter(Context context, List<YGInsuranceCompany> companies) {
		this.context = context;
		this.companies = companies;
		selectedCompanyId = InsurancePrefs.getInsuranceCompanyId(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return null != companies ? companies.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getCompany(position);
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
		CompanyViewHolder vh;
		// A fresh row is inflated only when there is no recycled view. A recycled row brings its
		// CompanyViewHolder back through the tag set here.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_payment_method_root, null);
			vh = new CompanyViewHolder();
			vh.nameView = (TextView) convertView.findViewById(R.id.tv_root_name);
			vh.noticeView = (ImageView) convertView.findViewById(R.id.iv_notice);
			convertView.setTag(vh);
		} else {
			vh = (CompanyViewHolder) convertView.getTag();
		}

		// A null entry in the list still gets a row, shown with the "unknown" payment method
		// string.
		if (getCompany(position) != null) {
			vh.nameView.setText(getCompany(position).name);
			vh.noticeView.setVisibility(View.GONE);
		} else {
			vh.nameView.setText(context.getResources().getString(R.string.payment_method_unknown));
			vh.noticeView.setVisibility(View.GONE);
		}

		// equals is called on the stored id, so that id must be non-null whenever a non-null
		// company is shown. A company is highlighted only when its id equals the stored id
		// exactly.
		if (getCompany(position) != null && selectedCompanyId.equals(getCompany(position).id)) {
			vh.nameView.setTextColor(context.getResources().getColor(R.color.choice_name_selected));
		} else {
			vh.nameView.setTextColor(context.getResources().getColor(R.color.choice_name_normal));
		}

		return convertView;
	}

	/**
	 * No bounds check is made, so a position outside the list throws from List.get.
	 */
	public YGInsuranceCompany getCompany(int position) {
		return companies.get(position);
	}

	/**
	 * Does not call notifyDataSetChanged, so the new highlight shows only when rows are next
	 * redrawn.
	 */
	public void selectCompany(int position) {
		selectedCompanyId = getCompany(position).id;
	}

	/**
	 * Stores the flag and redraws all rows.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		notifyDataSetChanged();
	}

	private class CompanyViewHolder {
		TextView nameView;
		ImageView noticeView;
	}
}
