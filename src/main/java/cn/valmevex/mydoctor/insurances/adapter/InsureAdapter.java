/*
 * Lists insurance companies, and each row holds a nested list of that company's plans. For each
 * row, getView filters the full plan list down to plans whose company equals the insurance's id.
 * It then gives them to a fresh PlansAdapter. Tapping a plan hands the row's insurance and the
 * tapped plan to the caller's AddInsureListener.
 */
package cn.valmevex.mydoctor.insurances.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.orders.adapter.PlansAdapter;
import cn.valmevex.mydoctor.orders.entity.Insurances;
import cn.valmevex.mydoctor.orders.entity.Plans;

import java.util.ArrayList;

public class InsureAdapter extends BaseAdapter {
	private ArrayList<Insurances> insurList;
	private ArrayList<Plans> plist;
	private Context mContext;
	private AddInsureListener addInsureListener;
	
	/**
	 * Both lists are kept by reference, not copied. Changes the caller makes to them show up after
	 * notifyDataSetChanged.
	 */
	public InsureAdapter(Context context, ArrayList<Insurances> insurList,ArrayList<Plans> plist, AddInsureListener addInsureListener) {
		mContext = context;
		this.insurList = insurList;
		this.plist = plist;
		this.addInsureListener = addInsureListener;
	}

	@Override
	public int getCount() {
		return insurList.size();
	}

	@Override
	public Object getItem(int position) {
		return insurList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InsurViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new InsurViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_list, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_insurance_name);
			viewHolder.planListView = (ListView) convertView.findViewById(R.id.id_pay_plans);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (InsurViewHolder) convertView.getTag();
		}
		
		final Insurances insur = insurList.get(position);
		viewHolder.titleView.setText(insur.getName());
		// 只保留属于该保险公司的方案
		final ArrayList<Plans> pl = new ArrayList<Plans>();
		for (final Plans p : plist) {
			if (p.getCompany().equals(insur.getId())) {
				pl.add(p);
			}
		}
		PlansAdapter adapter = new PlansAdapter(mContext, pl);
		viewHolder.planListView.setAdapter(adapter);
		// The listener is replaced on each bind, so a recycled row always reports its current
		// insurance and its current filtered plans.
		viewHolder.planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// This position indexes the filtered list pl, not insurList. It shadows getView's
				// own position parameter.
				addInsureListener.addInsure(insur, pl.get(position));
			}
		});
		
		return convertView;
	}
	
	class InsurViewHolder {
		TextView titleView;
		ListView planListView;
	}
	
	/**
	 * Implemented by the caller, which receives each plan the user taps together with the
	 * insurance that owns it.
	 */
	public interface AddInsureListener {
		public void addInsure(Insurances insur, Plans plan);
	}
}
