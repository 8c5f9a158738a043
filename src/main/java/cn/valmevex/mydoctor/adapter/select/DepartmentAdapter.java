package cn.valmevex.mydoctor.adapter.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGDepartment;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

/**
 * Lists departments to pick from in a popup; the row whose id equals selectedId is highlighted.
 */
public class DepartmentAdapter extends BaseAdapter {

	public Context context;
	public List<YGDepartment> departments;

	public String selectedId;

	public DepartmentAdapter(Context context, List<YGDepartment> departments)
	{
		this.context = context;
		this.departments = departments;
	}

	@Override
	public int getCount() {
		return departments == null ? 0 : departments.size();
	}

	@Override
	public Object getItem(int position) {
		return getDepartment(position);
	}

	public YGDepartment getDepartment(int position)
	{
		return departments.get(position);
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
		YGDepartment item = getDepartment(position);
		if(item != null)
		{
			holder.infoView.setTextColor(context.getResources().getColor(item.id != null && item.id.equals(selectedId)? R.color.tint_color:R.color.color_normal_3));
			holder.infoView.setText(item.name);
		}

		return convertView;
	}

	public void setSelectedId(String selectedId)
	{
		this.selectedId = StringUtils2.isNullOrEmpty((CharSequence) selectedId)? "":selectedId;

		notifyDataSetChanged();
	}

	public class ViewHolder{
		TextView infoView;
	}
}
