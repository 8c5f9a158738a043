/*
 * Supplies a list view with one row per Department, and each row shows only the department name.
 * The constructor stores the caller's list as the backing data. getCount, getItem and getView then
 * read that list by position. getView reuses recycled rows by keeping a holder object in each
 * view's tag.
 */
package cn.valmevex.mydoctor.orders.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.orders.entity.Department;

import com.chinaway.framework.swordfish.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院科室列表适配器
 */
public class DepartAdapter extends BaseAdapter {

	// 1.创建变量
	private Context mContext;
	private List<Department> departments = new ArrayList<Department>();

	public DepartAdapter(Context context, ArrayList<Department> categories) {
		mContext = context;
		// Keeps a reference to the caller's list rather than a copy, replacing the empty default
		// list. A null argument makes the first getCount call throw.
		departments = categories;
	}

	@Override
	public int getCount() {
		// Logs the size on every call, and the list calls this often.
		LogUtils.e("department.size="+departments.size());
		return departments.size();
	}

	@Override
	public Object getItem(int position) {
		return departments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id moves to another department whenever the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DepartHolder viewHolder = null;
		if (convertView == null) {
			// 2.1创建viewholder对象
			viewHolder = new DepartHolder();
			// 2.2获取科室列表的item条目布局
			convertView = View.inflate(mContext, R.layout.item_depart_list, null);
			// 2.3初始化条目中的控件
			viewHolder.depart_name = (TextView)convertView.findViewById(R.id.depart_tv);
			// 2.4设置控件的标记
			convertView.setTag(viewHolder);

		} else {
			// 3.1有可复用布局,获取到相应的ViewHolder
			viewHolder = (DepartHolder) convertView.getTag();
		}
		viewHolder.depart_name.setText(departments.get(position).getName());
		return convertView;
	}

	/**
	 * Caches the single name TextView so a recycled row skips findViewById.
	 */
	class DepartHolder {
		TextView depart_name;
	}

}
