/*
 * Supplies up to six hot-search strings to a list or grid, one TextView per item. getView inflates
 * each item view once, keeps a holder as its tag, and fills it with the string at the given
 * position.
 */
package cn.valmevex.mydoctor.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import java.util.ArrayList;

public class HotSearchAdapter extends BaseAdapter {

	private ArrayList<String> hotlist;
	private Context mcontext;
	
	public HotSearchAdapter(Context context,ArrayList<String> list){
		mcontext=context;
		hotlist=list;
	}
	
	//返回数据量，最多显示6个
	@Override
	public int getCount() {
		// Caps the count at six, so the widget never requests a higher position. For example, 10
		// entries give 6 rows and 4 entries give 4 rows.
		return hotlist.size()<6?hotlist.size():6;
	}

	
	//根据位置返回对应的值
	@Override
	public Object getItem(int position) {
		// Not capped: a direct call with a position of 6 or more still returns that entry when the
		// list holds one.
		return hotlist.get(position);
	}

	//遍历每个item的id
	@Override
	public long getItemId(int position) {
		return position;
	}

	//根据ListView当前滚动条的位置，动态设置要显示的内容
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		SearchViewHolder holder=null;
		
		//先设置要显示的view，如果加载过，直接使用，没加载过，再加载
		if (convertView==null) {
			holder=new SearchViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_hot_search, null);
			//给一行信息添加按钮
			holder.nameView=(TextView) convertView.findViewById(R.id.id_hot_name);
			convertView.setTag(holder);
		}else {
			holder=(SearchViewHolder) convertView.getTag();
		}
		
		//给button加载内容
		holder.nameView.setText(hotlist.get(position));
		return convertView;
	}
	
	
	//在页面上显示的文本框
	class SearchViewHolder{
		TextView nameView;
	}
	
}
