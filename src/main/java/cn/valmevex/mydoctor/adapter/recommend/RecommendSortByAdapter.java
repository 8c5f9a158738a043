/*
 * Lists sort options by name and tints the option whose sortByKey equals selectedKey.
 * setSelectedKey stores the key as given and redraws the list. Every list access is direct, so
 * sortBys must be non-null and positions must lie within it.
 */
package cn.valmevex.mydoctor.adapter.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.RecommendSortBy;

import java.util.List;

public class RecommendSortByAdapter extends BaseAdapter {

	public Context context;
	public List<RecommendSortBy> sortBys;

	public String selectedKey;

	public RecommendSortByAdapter(Context context,List<RecommendSortBy> sortBys)
	{
		this.context = context;
		this.sortBys = sortBys;
	}

	@Override
	public int getCount() {
		// sortBys must be non-null here; there is no guard as in the professional adapters.
		return sortBys.size();
	}

	@Override
	public Object getItem(int position) {
		return getSortBy(position);
	}

	public RecommendSortBy getSortBy(int position)
	{
		return sortBys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortByViewHolder holder;

		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.i_recommend_sort_by, null);

			holder = new SortByViewHolder();
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);

			convertView.setTag(holder);
		}else
		{
			holder = (SortByViewHolder) convertView.getTag();
		}

		RecommendSortBy sortBy = getSortBy(position);

		// getSortBy throws on an out-of-range position, so this check only skips null entries
		// inside the list.
		if(sortBy != null)
		{
			// sortByKey must be non-null, while a null selectedKey just leaves every row in the
			// normal colour.
			holder.infoView.setTextColor(context.getResources().getColor(sortBy.sortByKey.equals(selectedKey)? R.color.tint_color:R.color.color_normal_3));
			holder.infoView.setText(sortBy.sortByName);
		}

		return convertView;
	}

	public void setSelectedKey(String selectedKey)
	{
		// The key is stored as given, including null, which highlights no option.
		this.selectedKey = selectedKey;

		notifyDataSetChanged();
	}

	public class SortByViewHolder{
		TextView infoView;
	}
}
