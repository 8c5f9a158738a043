package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史列表适配器：每行一个历史关键字，最新的在前（顺序由调用方决定）。
 */
public class HistoryAdapter extends BaseAdapter {

	private Context context;
	private List<String> keywords;

	public HistoryAdapter(Context context, List<String> keywords) {
		this.context = context;
		this.keywords = keywords != null ? keywords : new ArrayList<String>();
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords != null ? keywords : new ArrayList<String>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public String getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
		return convertView;
	}
}
