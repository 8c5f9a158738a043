/*
 * Feeds a ListView with payment-type rows: each row shows one CashType's name, taken from the list
 * passed to the constructor. Row views are inflated once and reused through a holder stored as the
 * view's tag. A selected position can be set from outside and is kept in a field.
 */
package cn.valmevex.mydoctor.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.index.entity.CashType;

import java.util.ArrayList;

public class CashTypeAdapter extends BaseAdapter {

	private ArrayList<CashType> pList;
	private Context mContext;
	/**
	 * Starts at -1 and changes only when setSelectedPosition is called; getView does not read it.
	 */
	private int posions=-1;
	
	public  CashTypeAdapter(Context context,ArrayList<CashType> payWayList) {
		mContext=context;
		pList=payWayList;
	}

	//接收外部的选中项
	public void setSelectedPosition(int position) {
		posions = position;
	}
	
	//返回数据量
	@Override
	public int getCount() {
		return pList.size();
	}

	
	//根据位置返回对应的值
	@Override
	public Object getItem(int position) {
		return pList.get(position);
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
		PlanViewHolder holder=null;
		
		//先设置要显示的view，如果加载过，直接使用，没加载过，再加载
		if (convertView==null) {
			holder=new PlanViewHolder();
			// Inflating with no parent gives a fresh row view, and the holder is attached as its
			// tag so that later calls with this convertView skip the findViewById lookup.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_depart_hospital, null);
			//给一行信息添加按钮
			holder.nameView=(TextView) convertView.findViewById(R.id.id_department_name);
			convertView.setTag(holder);
		}else {
			holder=(PlanViewHolder) convertView.getTag();
		}
		
		//给button加载内容
		CashType cashType=pList.get(position);
		// This runs for both new and recycled rows, so a reused view always shows the name at the
		// current position.
		holder.nameView.setText(cashType.getName());

		return convertView;
	}
	
	
	//在页面上显示的文本框
	class PlanViewHolder{
		TextView nameView;
	}

}
