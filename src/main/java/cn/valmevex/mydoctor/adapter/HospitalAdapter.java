package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGHospital;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hospitals sorted by pinyin, to pick several of them. The first row of each first letter shows
 * that letter as a section title; each row has a check box.
 */
public class HospitalAdapter extends BaseAdapter {

	private Context context;
	private List<YGHospital> hospitals;
	private Set<String> selectedIds = new HashSet<String>();

	public HospitalAdapter(Context context, List<YGHospital> hospitals) {
		this.context = context;
		this.hospitals = hospitals == null ? new ArrayList<YGHospital>() : hospitals;
	}

	public void setHospitals(List<YGHospital> hospitals) {
		this.hospitals = hospitals == null ? new ArrayList<YGHospital>() : hospitals;
		notifyDataSetChanged();
	}

	/** The checked hospitals, in list order. */
	public List<YGHospital> getSelectedHospitals() {
		List<YGHospital> selected = new ArrayList<YGHospital>();
		for (YGHospital hospital : hospitals) {
			if (selectedIds.contains(hospital.id)) {
				selected.add(hospital);
			}
		}
		return selected;
	}

	/** The first position whose first letter is section, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < hospitals.size(); i++) {
			String letter = hospitals.get(i).firstLetter;
			char first = letter != null && letter.length() > 0 ? letter.charAt(0) : '#';
			if (Character.toUpperCase(first) == Character.toUpperCase(section)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.c_insure_add_hospital, null);
		}
		final YGHospital hospital = hospitals.get(position);
		TextView letterView = (TextView) convertView.findViewById(R.id.hospital_letter_tv);
		TextView nameView = (TextView) convertView.findViewById(R.id.hospital_name);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.hospital_check_cb);

		String letter = hospital.firstLetter == null ? "" : hospital.firstLetter;
		if (position == getPositionForSection(letter.length() > 0 ? letter.charAt(0) : '#')) {
			letterView.setText(letter.length() > 0 ? letter.toUpperCase() : "#");
			letterView.setVisibility(View.VISIBLE);
		} else {
			letterView.setVisibility(View.GONE);
		}
		nameView.setText(hospital.name);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(selectedIds.contains(hospital.id));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectedIds.add(hospital.id);
				} else {
					selectedIds.remove(hospital.id);
				}
			}
		});
		return convertView;
	}
}
