/*
 * Shows professionals as single-line rows and tints the row whose id equals the stored selectedId.
 * selectItem turns a tapped position into a stored id and redraws. setProfessionals swaps the
 * whole list but keeps selectedId, so a selection is still shown after a reload if the same id is
 * present. A null list gives zero rows.
 */
package cn.valmevex.mydoctor.adapter.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGProfessional;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

/**
 * 推荐 - 科室 - 筛选适配器
 */
public class ProfessionalSelectAdapter extends BaseAdapter {

	private Context context;
	private List<YGProfessional> professionals;

	private String selectedId;

	public ProfessionalSelectAdapter(Context context, List<YGProfessional> professionals) {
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
		// Positions outside 0 to size-1, such as -1 or size, give null instead of an exception.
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
			ProfessionalViewHolder holder;
			if (convertView == null) {
				holder = new ProfessionalViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.i_recommend_select_professional_child, null);

				holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);

				convertView.setTag(holder);
			} else {
				// The tag is only a ProfessionalViewHolder when the view was inflated by this
				// adapter.
				holder = (ProfessionalViewHolder) convertView.getTag();
			}
			holder.infoView.setText(professional.name);
			// A null or empty id is never highlighted, even though a cleared selection is stored
			// as "".
			if (!StringUtils2.isNullOrEmpty(professional.id) && professional.id.equals(selectedId)) {
				holder.infoView.setTextColor(context.getResources()
						.getColor(R.color.tint_color));
			} else {
				holder.infoView.setTextColor(context.getResources()
						.getColor(R.color.text_content));
			}
		}
		return convertView;
	}

	/**
	 * selectedId is kept, so the highlight follows the id, not the position, into the new list.
	 */
	public void setProfessionals(List<YGProfessional> professionals) {
		this.professionals = professionals;

		notifyDataSetChanged();
	}

	/**
	 * A position with no professional or an empty id clears the selection to ""; in that branch
	 * there is no notifyDataSetChanged, so the cleared state appears on the next redraw.
	 */
	public void selectItem(int position) {
		YGProfessional professional = getProfessional(position);

		if (professional != null && !StringUtils2.isNullOrEmpty(professional.id)) {
			selectedId = professional.id;

			notifyDataSetChanged();
		} else {
			selectedId = "";
		}
	}

	private class ProfessionalViewHolder {
		private TextView infoView;
	}
}
