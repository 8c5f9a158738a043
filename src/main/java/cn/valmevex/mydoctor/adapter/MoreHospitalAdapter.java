package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ViewHolderAdapter;
import cn.valmevex.mydoctor.model.YGInsuranceItemHospital;

import java.util.ArrayList;
import java.util.List;

/**
 * Hospitals covered by an insurance item: the hospital's name and address, and the share the
 * policy pays there.
 */
public class MoreHospitalAdapter extends ViewHolderAdapter<YGInsuranceItemHospital> {

	public MoreHospitalAdapter(Context context, List<YGInsuranceItemHospital> hospitals) {
		super(context, hospitals);
	}

	public void setItems(List<YGInsuranceItemHospital> hospitals) {
		items = hospitals == null ? new ArrayList<YGInsuranceItemHospital>() : hospitals;
		notifyDataSetChanged();
	}

	@Override
	public int getLayoutId() {
		return R.layout.c_insure_more_hospital;
	}

	@Override
	public View bindView(int position, View view, ViewHolderAdapter<YGInsuranceItemHospital>.ViewHolder vh) {
		TextView nameView = vh.findView(R.id.hospital_name);
		TextView addressView = vh.findView(R.id.hospital_address_tv);
		TextView percentView = vh.findView(R.id.percent_tv);

		YGInsuranceItemHospital item = items.get(position);
		if (item.hospital != null) {
			nameView.setText(item.hospital.name);
			addressView.setText(item.hospital.address);
		} else {
			nameView.setText("");
			addressView.setText("");
		}
		percentView.setText(context.getString(R.string.insure_more_hospital_percent, Math.round(item.percent * 100)));
		return view;
	}
}
