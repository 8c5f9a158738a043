/*
 * Shows a list of history strings in a ListView, one TextView per row. The adapter reads the list
 * passed to it directly, and getView reuses recycled row views through a holder stored as the
 * view's tag.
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

public class HistoryAdapter extends BaseAdapter {

	/**
	 * The empty list set here is replaced by the constructor's argument, so every count and lookup
	 * goes through the caller's list.
	 */
	private ArrayList<String> historyList=new ArrayList<String>();
	private Context mcontext;
	
	public HistoryAdapter(Context context,ArrayList<String> list){
		mcontext=context;
		historyList=list;
	}
	
	//返回数据量
	@Override
	public int getCount() {
		return historyList.size();
	}

	
	//根据位置返回对应的值
	@Override
	public Object getItem(int position) {
		return historyList.get(position);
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
		HistoryViewHolder holder=null;
		
		//先设置要显示的view，如果加载过，直接使用，没加载过，再加载
		if (convertView==null) {
			holder=new HistoryViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_history, null);
			//给一行信息添加按钮
			holder.nameView=(TextView) convertView.findViewById(R.id.id_history_name);
			convertView.setTag(holder);
		}else {
			// A recycled view always carries a HistoryViewHolder, because only the branch above
			// creates views and it sets that tag.
			holder=(HistoryViewHolder) convertView.getTag();
		}
		
		//给button加载内容
		holder.nameView.setText(historyList.get(position));

		return convertView;
	}
	
	
	//在页面上显示的文本框
	class HistoryViewHolder{
		TextView nameView;
	}
	
}
