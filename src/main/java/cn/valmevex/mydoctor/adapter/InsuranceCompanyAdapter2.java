/*
 * Shows insurance company short names in an AbsListView whose checked state belongs to that list
 * view. On each getView the adapter reads isItemChecked and styles the row as selected or not. It
 * records or drops the company in a SparseArray keyed by position. The map changes only when a row
 * is drawn, so it tracks the checked rows that have been bound since the last setCompanies. Until
 * setCompanies is called, the list is null and the adapter reports no rows.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGInsuranceCompany;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class InsuranceCompanyAdapter2 extends BaseAdapter
{
	private Context context;
	private AbsListView listView;
	private List<YGInsuranceCompany> companies;
	private SparseArray<YGInsuranceCompany> checkedCompanies;
	
	private int selectedColor;
	private int unselectedColor;

	public InsuranceCompanyAdapter2(AbsListView listView, Context context)
	{
		this.context = context;
		this.listView = listView;
		
		// The two text colours are resolved once here, not on every bind.
		selectedColor = context.getResources().getColor(R.color.insure_bind_btn);
		unselectedColor = context.getResources().getColor(R.color.insure_drawer_hospital);
		checkedCompanies = new SparseArray<YGInsuranceCompany>();
	}

	@Override
	public int getCount()
	{
		// A null list means zero rows, so getView is never reached before setCompanies.
		return isListEmpty() ? 0 : companies.size();
	}

	@Override
	public Object getItem(int position)
	{
		return isListEmpty() ? null : companies.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		YGInsuranceCompany item = companies.get(position);
		
		CompanyViewHolder holder;
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.c_insurance_drawer_company, null);
			holder = new CompanyViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.company_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (CompanyViewHolder) convertView.getTag();
		}
		
		// An empty short name hides the label instead of showing blank space.
		if (!StringUtils2.isNullOrEmpty(item.shortName)) {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(item.shortName);
		} else {
			holder.nameView.setVisibility(View.GONE);
		}
		
		// The list view's checked flag decides the style. The map is updated in the same step,
		// keyed by row position, not by company.
		if (!listView.isItemChecked(position)) {
			markUnselected(holder.nameView);
			checkedCompanies.remove(position);
		} else {
			markSelected(holder.nameView);
			checkedCompanies.put(position, item);
		}
		
		return convertView;
	}
	
	private boolean isListEmpty()
	{
		return (companies == null);
	}
	
	public void setCompanies(List<YGInsuranceCompany> companies)
	{
		this.companies = companies;
		// Old positions would point at the wrong companies in a new list, so the map is emptied
		// along with the swap.
		checkedCompanies.clear();
		notifyDataSetInvalidated();
	}
	
	private void markSelected(TextView title)
	{
		// The mark is prepended to the text just set from shortName, so a name "abc" becomes
		// "✓abc".
		title.setText("✓" + title.getText());
		title.setTextColor(selectedColor);
		title.setBackgroundResource(R.drawable.c_insurance_drawer_company_selected_bg);
	}
	
	private void markUnselected(TextView title)
	{
		// The first character is removed whenever the text contains the mark anywhere, which
		// relies on markSelected having put it at the front.
		StringBuilder builder = new StringBuilder(title.getText());
		if (builder.toString().contains("✓")) {
			title.setText(builder.substring(1));
		}
		title.setTextColor(unselectedColor);
		title.setBackgroundResource(R.drawable.c_insurance_drawer_company_bg);
	}
	
	public SparseArray<YGInsuranceCompany> getCheckedCompanies()
	{
		// This returns the adapter's own map, so the caller sees later updates made during
		// getView.
		return checkedCompanies;
	}

	private class CompanyViewHolder
	{
		public TextView nameView;
	}
}
