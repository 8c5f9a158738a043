/*
 * Shows an insurance item's hospitals in a list whose first row is an entry for adding a hospital,
 * while every other row carries an editable self-pay percentage. The constructor and setHospitals
 * put an empty placeholder at index 0 of the caller's list, and getView branches on position 0 to
 * build either the add row or a hospital row. Edits and deletions are not applied to the list
 * here. Leaving a percentage field broadcasts the updated hospital, confirming a long-press delete
 * broadcasts the hospital to remove, and whatever receives those broadcasts owns the data.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.AddInsureHospital;
import cn.valmevex.mydoctor.model.YGInsuranceItemHospital;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class InsureHospitalManagerAdapter extends BaseAdapter {
	private Context context;
	private List<YGInsuranceItemHospital> hospitals;
	private String                        insuranceId;


	private ArrayList<YGInsuranceItemHospital> fullHospitals;

	static Context getContext(InsureHospitalManagerAdapter adapter) {
		return adapter.context;
	}

	public InsureHospitalManagerAdapter(Context context, ArrayList<YGInsuranceItemHospital> hospitals, String insuranceId, ArrayList<YGInsuranceItemHospital> fullHospitals) {
		this.context = context;
		this.hospitals = hospitals;
		this.insuranceId = insuranceId;
		// Position 0 is reserved for the "add hospital" entry
		if (this.hospitals.size() == 0 || this.hospitals.get(0).hospital != null) {
			// The check skips the insert when index 0 already holds a placeholder, recognised by
			// its null hospital, so passing the same list again adds no second one; the caller's
			// list itself is modified.
			this.hospitals.add(0, new YGInsuranceItemHospital());
		}
		this.fullHospitals = fullHospitals;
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
		HospitalHolder holder;
		if (convertView == null) {
			holder = new HospitalHolder();
			convertView = View.inflate(context, R.layout.c_insure_hos_manager, null);
			holder.addLayout = (LinearLayout) convertView.findViewById(R.id.insure_add_hospital_ll);
			holder.addIcon = (ImageView) convertView.findViewById(R.id.respon_add_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.hospital_name);
			holder.percentInput = (EditText) convertView.findViewById(R.id.hospital_percent);
			holder.selfPayView = (TextView) convertView.findViewById(R.id.pay_self_tv);
			holder.percentView = (TextView) convertView.findViewById(R.id.percent_tv);
			convertView.setTag(holder);
		} else {
			holder = (HospitalHolder) convertView.getTag();
		}
		final HospitalHolder viewHolder = holder;
		// Row 0 always renders as the add entry: the percentage views are hidden and the add icon
		// is shown.
		if (position == 0) {
			viewHolder.selfPayView.setVisibility(View.GONE);
			viewHolder.percentView.setVisibility(View.GONE);
			viewHolder.percentInput.setVisibility(View.GONE);
			viewHolder.addIcon.setVisibility(View.VISIBLE);
			viewHolder.nameView.setText(context.getString(R.string.insurance_add_hospital));
			viewHolder.addLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the keyboard and moving focus onto the row takes focus off any
					// percentage field, so that field's focus-loss handler commits its value
					// before the add screen opens with the insurance id and full hospital list.
					InputMethodManager imm = (InputMethodManager) getContext(InsureHospitalManagerAdapter.this).getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					viewHolder.addLayout.setFocusable(true);
					viewHolder.addLayout.setFocusableInTouchMode(true);
					viewHolder.addLayout.requestFocus();
					Intent intent = new Intent(getContext(InsureHospitalManagerAdapter.this), AddInsureHospital.class);
					intent.putExtra("id", insuranceId);
					intent.putParcelableArrayListExtra("fullHospitals", fullHospitals);
					getContext(InsureHospitalManagerAdapter.this).startActivity(intent);
				}
			});
			// Clear any delete listener a recycled hospital row left on this view, so the add row
			// cannot be deleted.
			viewHolder.addLayout.setOnLongClickListener(null);
		} else {
			final YGInsuranceItemHospital item = hospitals.get(position);
			viewHolder.percentView.setVisibility(View.VISIBLE);
			viewHolder.selfPayView.setVisibility(View.VISIBLE);
			viewHolder.percentInput.setVisibility(View.VISIBLE);
			viewHolder.percentInput.setText(item.getPayPercentSelf());
			viewHolder.percentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if (v.getId() == R.id.hospital_percent) {
							String payPrecent = ((EditText) v).getText().toString().trim();
							// An empty field counts as 0% self-pay and is written back so the
							// field shows it.
							if (StringUtils2.isNullOrEmpty(payPrecent)) {
								payPrecent = String.valueOf(0);
								viewHolder.percentInput.setText(payPrecent);
							}
							// The input is the self-paid percentage; store the covered share as a fraction
							float percent = (100 - Float.parseFloat(payPrecent)) / (float) 100;
							// Entering 30 gives (100 - 30) / 100 = 0.7. The update broadcast fires
							// only when this differs from the stored fraction, so refocusing
							// without editing sends nothing.
							if (percent != item.percent) {
								item.percent = percent;
								Intent intent = new Intent("update_item_hospital_action");
								intent.putExtra("update", item);
								getContext(InsureHospitalManagerAdapter.this).sendBroadcast(intent);
							}
						}
					}
				}
			});
			// Remove the watcher from this view's previous binding before adding a new one, so
			// each input carries exactly one.
			if (viewHolder.percentWatcher != null) {
				viewHolder.percentInput.removeTextChangedListener(viewHolder.percentWatcher);
			}
			viewHolder.percentWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!StringUtils2.isNullOrEmpty(s)) {
						String payPercentText = s.toString().trim();
						// Reached when the text is only whitespace, which resets the field to 0.
						if(StringUtils2.isNullOrEmpty(payPercentText)) {
							viewHolder.percentInput.setText(String.valueOf(0));
							payPercentText = String.valueOf(0);
						}
						// Cap the percentage at 100
						float value = Float.parseFloat(payPercentText);
						// Typing 150 replaces the text with 100 and moves the cursor to the end;
						// setText re-enters this watcher with 100, which passes the check, so the
						// loop stops.
						if (value > 100) {
							viewHolder.percentInput.setText(String.valueOf(100));
							viewHolder.percentInput.setSelection(viewHolder.percentInput.length());
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			viewHolder.percentInput.addTextChangedListener(viewHolder.percentWatcher);
			viewHolder.addIcon.setVisibility(View.GONE);
			viewHolder.nameView.setText(item.hospital.name);
			viewHolder.addLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DialogHelper.showCommonDialog(getContext(InsureHospitalManagerAdapter.this), null, getContext(InsureHospitalManagerAdapter.this).getString(R.string.dialog_is_delete), true, new DialogHelper.ActionListener() {
						@Override
						public void onAction(int extra) {
							// Only an action value of 1 sends the delete broadcast; the list
							// itself is not changed here.
							if (extra == 1) {
								Intent intent = new Intent("delete_item_hospital_action");
								intent.putExtra("delete", item);
								getContext(InsureHospitalManagerAdapter.this).sendBroadcast(intent);
							}
						}
					});
					// Returning true consumes the long press so no click follows it.
					return true;
				}
			});

			// A plain tap on a hospital row only hides the keyboard and pulls focus to the row,
			// which commits any percentage being edited.
			viewHolder.addLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getContext(InsureHospitalManagerAdapter.this).getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					viewHolder.addLayout.setFocusable(true);
					viewHolder.addLayout.setFocusableInTouchMode(true);
					viewHolder.addLayout.requestFocus();
				}
			});

		}

		return convertView;
	}

	/**
	 * Unlike the constructor, this always inserts a new placeholder at index 0 of the given list
	 * before refreshing.
	 */
	public void setHospitals(ArrayList<YGInsuranceItemHospital> list,
							ArrayList<YGInsuranceItemHospital> fullHospitals) {
		this.fullHospitals = fullHospitals;
		this.hospitals = list;
		this.hospitals.add(0, new YGInsuranceItemHospital());
		notifyDataSetChanged();
	}

	/**
	 * Cached row views plus the watcher currently on the percentage input, kept so it can be
	 * removed on rebinding.
	 */
	private class HospitalHolder {
		LinearLayout addLayout;
		ImageView    addIcon;
		TextView     nameView;
		TextView selfPayView;
		TextView percentView;
		EditText percentInput;
		TextWatcher percentWatcher;
	}
}
