package cn.valmevex.mydoctor.adapter.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.Entity;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

/**
 * Lists entities to pick from in a popup by their names; the row whose id equals selectedId is
 * highlighted.
 */
public abstract class SelectAdapter<T extends Entity> extends BaseAdapter {

	public Context context;
	public List<T> items;

	public String selectedId;

	public SelectAdapter(Context context, List<T> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.i_recommend_select_hospital, null);

			holder = new ViewHolder();
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);

			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		T item = items.get(position);
		if(item != null)
		{
			holder.infoView.setTextColor(context.getResources().getColor(item.id != null && item.id.equals(selectedId)? R.color.tint_color:R.color.color_normal_3));
			holder.infoView.setText(getName(item));
		}

		return convertView;
	}

	public void setSelectedId(String selectedId)
	{
		this.selectedId = StringUtils2.isNullOrEmpty(selectedId)? "":selectedId;

		notifyDataSetChanged();
	}

	protected abstract String getName(T item);

	public class ViewHolder{
		TextView infoView;
	}
}
