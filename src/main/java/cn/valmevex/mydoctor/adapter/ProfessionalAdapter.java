/*
 * Lists professional entries as text rows from a list that can be swapped with setProfessionals.
 * An entry is drawn in the tint colour when its non-empty id equals selectedId, and in the normal
 * content colour otherwise. getProfessional checks bounds and returns null for a missing list or
 * an out-of-range position. getView relies on that check and skips binding when it returns null.
 */
package cn.valmevex.mydoctor.adapter;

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

public class ProfessionalAdapter extends BaseAdapter {

	private Context context;
	private List<YGProfessional> professionals;
	private String selectedId;

	public ProfessionalAdapter(Context context, List<YGProfessional> professionals) {
		this.context = context;
		this.professionals = professionals;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (null != professionals) ? professionals.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getProfessional(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfessionalViewHolder vh;
		YGProfessional professional = getProfessional(position);
		// When no professional exists at this position, convertView is returned exactly as it was
		// passed in.
		if (null != professional) {
			if (convertView == null) {
				vh = new ProfessionalViewHolder();
				// The holder is attached as a tag so a recycled view can skip findViewById.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_professional_child, null);
				vh.setSymptomView((TextView) convertView.findViewById(R.id.tv_symptom_name));
				convertView.setTag(vh);
			} else {
				vh = (ProfessionalViewHolder) convertView.getTag();
			}
			vh.getSymptomView().setText(professional.name);

			// The emptiness check stops an entry with a null or empty id from being highlighted.
			// Otherwise the colour depends only on equality with selectedId.
			if (!StringUtils2.isNullOrEmpty(professional.id) && professional.id.equals(selectedId)) {
				vh.getSymptomView().setTextColor(context.getResources().getColor(R.color.tint_color));
			} else {
				vh.getSymptomView().setTextColor(context.getResources().getColor(R.color.text_content));
			}
		}
		return convertView;
	}

	public YGProfessional getProfessional(int position) {
		// Negative positions, positions at or past the size, and a null list all return null
		// instead of throwing.
		if (null == professionals || position < 0 || position >= professionals.size()) {
			return null;
		}
		return professionals.get(position);
	}

	private class ProfessionalViewHolder {
		private TextView symptomView;

		public TextView getSymptomView() {
			return symptomView;
		}

		public void setSymptomView(TextView symptomView) {
			this.symptomView = symptomView;
		}

	}

	/**
	 * Replaces the whole list, which may be null, and redraws the rows at once.
	 */
	public void setProfessionals(List<YGProfessional> professionals) {
		this.professionals = professionals;
		notifyDataSetChanged();
	}

}
