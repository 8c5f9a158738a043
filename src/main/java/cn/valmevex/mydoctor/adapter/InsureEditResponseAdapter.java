/*
 * Binds a list of duties to rows that each show a duty name and an editable value, and collects
 * the duties whose value the user changed. Every bind leaves the row's input blank. When the input
 * loses focus, a non-empty value other than the placeholder text is written into the duty, and the
 * duty is added once to the changed list, which callers read through getChangedDuties. Typing and
 * leaving a field both call the shared clear callback.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.InsureEditResponseActivity;
import cn.valmevex.mydoctor.model.YGAttributeDuty;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class InsureEditResponseAdapter extends BaseAdapter {
	private Context                    context;
	private List<YGAttributeDuty>      dutyList;
	private List<YGAttributeDuty> changedDuties;
	private InsureEditResponseActivity.ClearCallback callback;
	/**
	 * Placeholder string loaded from resources; a typed value equal to it counts as no entry and
	 * is not recorded.
	 */
	private String nullText;

	static Context getContext(InsureEditResponseAdapter adapter) {
		return adapter.context;
	}

	public InsureEditResponseAdapter(Context context, List<YGAttributeDuty> dutyList, InsureEditResponseActivity.ClearCallback callback) {
		this.context = context;
		this.dutyList = dutyList;
		changedDuties = new ArrayList<>();
		this.callback = callback;
		nullText = this.context.getResources().getString(R.string.insure_response_null);
	}


	@Override
	public int getCount() {
		return dutyList.size();
	}

	@Override
	public Object getItem(int position) {
		return dutyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YGAttributeDuty duty = dutyList.get(position);
		ResponseHolder holder;
		if (convertView == null) {
			holder = new ResponseHolder();
			convertView = View.inflate(context, R.layout.c_insure_edit_response, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.hospital_name);
			holder.valueInput = (EditText) convertView.findViewById(R.id.hospital_percent);
			holder.divider = convertView.findViewById(R.id.response_edit_line);
			convertView.setTag(holder);
		} else {
			holder = (ResponseHolder) convertView.getTag();
		}
		final ResponseHolder viewHolder = holder;
		// Blank the input so a recycled row never shows text typed for another duty; the previous
		// watcher is still attached here, but it sees empty text and so does not fire the
		// callback.
		viewHolder.valueInput.setText("");
		viewHolder.valueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus restores the normal divider colour and commits the entry, while
				// gaining focus highlights the divider.
				if (!hasFocus) {
					viewHolder.divider.setBackgroundColor(getContext(InsureEditResponseAdapter.this).getResources().getColor(R.color.divider_line));
					callback.onClear();
					// Record the edited value unless it is empty or the placeholder text
					String value = viewHolder.valueInput.getText().toString().trim();
					if (!StringUtils2.isNullOrEmpty(value)) {
						if (!nullText.equals(value)) {
							duty.value = value;
							// The row always hands over the same duty object, so editing one row
							// twice keeps a single entry in the list.
							if (!changedDuties.contains(duty)) {
								changedDuties.add(duty);
							}
						}
					}
				} else {
					viewHolder.divider.setBackgroundColor(getContext(InsureEditResponseAdapter.this).getResources().getColor(R.color.insure_response_edit_selected));
				}
			}
		});

		viewHolder.nameView.setText(duty.name);
		// Drop the watcher left by this view's previous binding so recycled views do not stack
		// watchers that fire once per earlier bind.
		if (viewHolder.watcher != null) {
			viewHolder.valueInput.removeTextChangedListener(viewHolder.watcher);
		}
		viewHolder.watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtils2.isNullOrEmpty(s)) {
					callback.onClear();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		viewHolder.valueInput.addTextChangedListener(viewHolder.watcher);

		return convertView;
	}

	/**
	 * Returns the adapter's own list, not a copy, so later edits keep appearing in it.
	 */
	public List<YGAttributeDuty> getChangedDuties() {
		return changedDuties;
	}

	private class ResponseHolder {
		TextView nameView;
		EditText valueInput;
		View divider;
		TextWatcher watcher;
	}
}
