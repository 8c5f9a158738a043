/*
 * Feeds a list of hospitals to a list view, optionally preceded by an "all hospitals" row at index
 * 0, in which case every adapter position is one ahead of its list index. getView inflates a
 * single text row per position, keeps its TextView in a holder stored as the view's tag for reuse,
 * and tints the row whose hospital id equals selectedId. setSelectedId stores the new id and
 * forces a redraw, which is how the highlight moves between rows.
 */
package cn.valmevex.mydoctor.adapter.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGHospital;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class HospitalSelectAdapter extends BaseAdapter {

	public Context context;
	public List<YGHospital> hospitals;
	public boolean showAll;

	public String selectedId;

	public HospitalSelectAdapter(Context context,List<YGHospital> hospitals)
	{
		this.context = context;
		this.hospitals = hospitals;
		this.showAll = true;
	}

	public HospitalSelectAdapter(Context context,List<YGHospital> hospitals,boolean showAll)
	{
		this.context = context;
		this.hospitals = hospitals;
		this.showAll = showAll;
	}

	@Override
	public int getCount() {
		// With showAll and three hospitals the count is 4: the extra first row plus positions 1 to
		// 3.
		return showAll ? hospitals.size() + 1 : hospitals.size();
	}

	@Override
	public Object getItem(int position) {
		return getHospital(position);
	}

	public YGHospital getHospital(int position)
	{
		// showAll 时第 0 项为“全部医院”，没有对应的医院
		return showAll ? (position == 0 ? null : hospitals.get(position -1)) : hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HospitalViewHolder holder;

		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.i_recommend_select_hospital, null);

			holder = new HospitalViewHolder();
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);

			convertView.setTag(holder);
		}else
		{
			holder = (HospitalViewHolder) convertView.getTag();
		}
		// The "all" row is always drawn in the normal colour, so it never shows as selected.
		if(showAll && position == 0)
		{
			holder.infoView.setTextColor(context.getResources().getColor(R.color.color_normal_3));
			holder.infoView.setText(context.getResources().getString(R.string.recommend_choice_all_hospital));
		}else
		{
			YGHospital hospital = getHospital(position);

			if(hospital != null)
			{
				// Colour is set on every bind because a recycled row keeps the previous row's
				// colour; hospital.id must be non-null, and a null selectedId leaves the row
				// unhighlighted.
				holder.infoView.setTextColor(context.getResources().getColor(hospital.id.equals(selectedId)? R.color.tint_color:R.color.color_normal_3));
				holder.infoView.setText(hospital.name);
			}
		}

		return convertView;
	}

	public void setSelectedId(String selectedId)
	{
		// Null is stored as "", so equals checks in getView compare against a string.
		this.selectedId = StringUtils2.isNullOrEmpty(selectedId)? "":selectedId;

		notifyDataSetChanged();
	}

	public class HospitalViewHolder{
		TextView infoView;
	}
}
