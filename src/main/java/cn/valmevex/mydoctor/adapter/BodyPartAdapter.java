package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGBodyPart;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择症状 - 身体部位列表适配器。列表为单选模式，选中的部位高亮显示。
 */
public class BodyPartAdapter extends BaseAdapter {

	private Context context;
	private ListView listView;
	private List<YGBodyPart> bodyParts = new ArrayList<YGBodyPart>();

	public BodyPartAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	/**
	 * A null list is shown as empty.
	 */
	public void setData(List<YGBodyPart> bodyParts) {
		this.bodyParts = bodyParts != null ? bodyParts : new ArrayList<YGBodyPart>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bodyParts.size();
	}

	@Override
	public YGBodyPart getItem(int position) {
		return position >= 0 && position < bodyParts.size() ? bodyParts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.i_body_part, parent, false);
			nameView = (TextView) convertView.findViewById(R.id.tv_body_part_name);
			convertView.setTag(nameView);
		} else {
			nameView = (TextView) convertView.getTag();
		}
		YGBodyPart bodyPart = getItem(position);
		nameView.setText(bodyPart != null ? bodyPart.name : "");
		// The checked row of the single-choice list is the selected body part.
		boolean checked = listView != null && listView.isItemChecked(position);
		convertView.setBackgroundColor(context.getResources().getColor(
				checked ? R.color.symptom_body_bg_active : R.color.bg_add_user));
		nameView.setTextColor(context.getResources().getColor(
				checked ? R.color.tint_color : R.color.text_content));
		return convertView;
	}
}
