/*
 * Binds hospital records to ListView rows showing name, address, phone and an optional brief. Each
 * row's child views are looked up once, when it is first inflated, and kept in a holder stored as
 * the view's tag. getView then refills those views from the Hospital at the given position. The
 * address and brief get a fixed label prefix whose first characters are colored with a resource
 * color.
 */
package cn.valmevex.mydoctor.index.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.orders.entity.Hospital;

import java.util.ArrayList;
import java.util.List;

public class HospitalAdapter extends BaseAdapter {

	private Context mContext;
	private List<Hospital> hosplist = new ArrayList<Hospital>();

	public HospitalAdapter(Context context, List<Hospital> list) {
		super();
		mContext = context;
		hosplist = list;
	}

	//返回数据量
	@Override
	public int getCount() {
		return hosplist.size();
	}

	//根据位置返回对应到值
	@Override
	public Object getItem(int position) {
		return hosplist.get(position);
	}

	//遍历每个item到id
	@Override
	public long getItemId(int position) {
		return position;
	}

	//根据ListView当前滚动条到位置，动态设置要显示到内容
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HospViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new HospViewHolder();
			convertView = View.inflate(mContext, R.layout.item_hospital, null);
			viewHolder.hospname = (TextView) convertView
					.findViewById(R.id.id_doc_name);
			viewHolder.addresstextview = (TextView) convertView
					.findViewById(R.id.id_hosp_address);
			viewHolder.teltextview = (TextView) convertView
					.findViewById(R.id.id_hosp_tel);
			viewHolder.brieftextview=(TextView)convertView.findViewById(R.id.id_hosp_brief);
			viewHolder.imageView=(ImageView)convertView.findViewById(R.id.id_hosp_logo);
			// The logo and rating bar are looked up and held, but getView sets no content on them.
			viewHolder.ratingBar=(RatingBar)convertView.findViewById(R.id.id_logo_ratingBar);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HospViewHolder) convertView.getTag();
		}

		// Every field is rewritten on each call because convertView may still show the values of
		// another hospital.
		viewHolder.hospname.setText(hosplist.get(position).getName());
		
		// The prefix "地址: " has four characters. The span over indices 0 to 3 colors "地址:" and
		// leaves the space and the address in the default color.
		String desc = "地址: " + hosplist.get(position).getAddress();
		SpannableStringBuilder descStyle = new SpannableStringBuilder(
				desc);
		descStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bluedark)),
				0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.addresstextview.setText(descStyle);
		
		viewHolder.teltextview.setText(hosplist.get(position).getPhoneNumber());
		
		// TextUtils.isEmpty treats null and "" the same, so a hospital with no brief falls into
		// the else branch.
		if(!TextUtils.isEmpty(hosplist.get(position).getBrief())){
			String bref = "简介: " + hosplist.get(position).getBrief();
			SpannableStringBuilder brefStyle = new SpannableStringBuilder(
					bref);
			brefStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bluedark)),
					0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.brieftextview.setText(brefStyle);
		} else {
			// 复用的item不保留上一家医院的简介
			viewHolder.brieftextview.setText("");
		}
		
		return convertView;
	}

	//将hospital item对应到组件
	class HospViewHolder {
		TextView hospname;
		TextView addresstextview;
		TextView teltextview;
		TextView brieftextview;
		ImageView imageView;
		RatingBar ratingBar;
	}

}
