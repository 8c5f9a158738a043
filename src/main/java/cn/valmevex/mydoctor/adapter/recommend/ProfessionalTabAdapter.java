/*
 * Draws a vertical tab list of professionals where the highlight follows a position, not an id.
 * The row at selectedPosition gets the tint text colour and active background, and every other row
 * gets the normal text colour and a plain background. setSelectedPosition and setProfessionals
 * both redraw the list. It inflates the hospital row layout, so that layout must contain both
 * ll_parent and tv_info.
 */
package cn.valmevex.mydoctor.adapter.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGProfessional;

import java.util.List;

/**
 * 推荐 - 科室 - Tab 适配器
 */
public class ProfessionalTabAdapter extends BaseAdapter {

	private Context context;
	private List<YGProfessional> professionals;
	/**
	 * An int field starts at 0, so the first tab is highlighted until setSelectedPosition is
	 * called.
	 */
	private int selectedPosition;

	public ProfessionalTabAdapter(Context context, List<YGProfessional> professionals) {
		this.context = context;
		this.professionals = professionals;
	}

	@Override
	public int getCount() {
		return professionals != null ? professionals.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getProfessional(position);
	}

	public YGProfessional getProfessional(int position) {
		// Positions outside 0 to size-1 return null, and getView then draws nothing new for them.
		return (position >= 0 && position < professionals.size() && professionals != null ?
				professionals.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YGProfessional professional = getProfessional(position);

		if (professional != null) {
			TabViewHolder holder;
			if (convertView == null) {
				holder = new TabViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.i_recommend_select_hospital, null);

				holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
				holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);

				convertView.setTag(holder);
			} else {
				holder = (TabViewHolder) convertView.getTag();
			}
			// Both branches set text and background because a recycled row carries the colours of
			// whichever row used it before.
			if (selectedPosition == position) {
				holder.infoView.setTextColor(context.getResources()
						.getColor(R.color.tint_color));
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.symptom_body_bg_active));
			} else {
				holder.infoView.setTextColor(context.getResources()
						.getColor(R.color.text_content));
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.color_normal_f));
			}
			holder.infoView.setText(professional.name);
		}
		return convertView;
	}

	private class TabViewHolder {

		private LinearLayout layout;
		private TextView infoView;

	}

	/**
	 * The position is not checked against getCount; a value such as -1 simply highlights no tab.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;

		notifyDataSetChanged();
	}

	/**
	 * Replaces the tabs; the highlighted index is kept.
	 */
	public void setProfessionals(List<YGProfessional> professionals) {
		// If the new list is shorter, for example selectedPosition 5 with three tabs, no tab is
		// highlighted.
		this.professionals = professionals;
		notifyDataSetChanged();
	}
}
