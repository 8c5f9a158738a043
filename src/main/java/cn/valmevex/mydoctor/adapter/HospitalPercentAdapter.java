/*
 * Shows one row per hospital, with an editable field for the percentage paid by the patient. Each
 * bind fills the field from getPayPercentSelf and attaches a focus listener and a text watcher to
 * it. While typing, the watcher clamps entries above 100 back to 100. When the field loses focus,
 * the text is turned into the covered share, so 30 stored as 0.7. Both paths notify the
 * SelectionCallback, and each loss of focus also increments a counter the screen can read.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.EditHospitalPercentActivity;
import cn.valmevex.mydoctor.model.YGHospital;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class HospitalPercentAdapter extends BaseAdapter
{
	private Context context;
	private List<YGHospital> hospitals;
	/**
	 * Counts focus losses across all rows, not taps; only the !hasFocus branch increments it.
	 */
	private int clickCount = 0;
	private EditHospitalPercentActivity.SelectionCallback listener;
	
	public HospitalPercentAdapter(Context context, List<YGHospital> hospitals, EditHospitalPercentActivity.SelectionCallback listener)
	{
		this.context = context;
		this.hospitals = hospitals;
		this.listener = listener;
	}
	
	@Override
	public int getCount()
	{
		return hospitals.size();
	}

	@Override
	public Object getItem(int position)
	{
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final YGHospital hospital = hospitals.get(position);
		// A final copy of the holder lets the anonymous listeners below reach the same row's
		// EditText.
		final EditViewHolder current;
		EditViewHolder holder;
		if (convertView == null) { 
			holder = new EditViewHolder();
			convertView = View.inflate(context, R.layout.c_insure_edit_hospital, null);
			holder.hospitalNameView = (TextView) convertView.findViewById(R.id.hospital_name);
			holder.percentEdit = (EditText) convertView.findViewById(R.id.hospital_percent);
			holder.paySelfView = (TextView) convertView.findViewById(R.id.pay_self_tv);
			holder.percentLabel = (TextView) convertView.findViewById(R.id.percent_tv);
			convertView.setTag(holder);
		} else {
			holder = (EditViewHolder) convertView.getTag();
		}
		current = holder;
		holder.percentEdit.setText(hospital.getPayPercentSelf());
		// A view holds one focus listener, so this replaces the one from the row's previous
		// binding.
		holder.percentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus) {
					listener.onSelectionChanged();
					if (v.getId() == R.id.hospital_percent) {
						String inputText = ((EditText) v).getText().toString().trim();
						if (StringUtils2.isNullOrEmpty(inputText)) {
							// An empty field is written back as "0" so the visible text matches
							// the value about to be stored.
							inputText = String.valueOf(0);
							current.percentEdit.setText(inputText);
						}
						// The trimmed text is parsed as a number, decimals included.
						float temp = (100 - Float.parseFloat(inputText)) / (float)100;
						if(temp != hospital.percent)
							hospital.percent = temp;
					}
					clickCount++;
				}
			}
		});
		
		// Text watchers accumulate on an EditText, so without removing the previous one a reused
		// row would run watchers from every earlier binding.
		if (holder.percentWatcher != null) {
			holder.percentEdit.removeTextChangedListener(holder.percentWatcher);
		}
		holder.percentWatcher = new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{	
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text is skipped here, which lets the user clear the field while typing;
				// the focus listener fills in 0 later.
				if (!StringUtils2.isNullOrEmpty(s)) {
					listener.onSelectionChanged();
					String inputText = s.toString().trim();
					if (StringUtils2.isNullOrEmpty(inputText)) {
						current.percentEdit.setText(String.valueOf(0));
						inputText = String.valueOf(0);
					}
					float paySelf = Float.parseFloat(inputText);
					// Typing 150 resets the text to "100". That setText calls this method again
					// with 100, which is not above 100, so it stops there.
					if (paySelf > 100) {
						current.percentEdit.setText(String.valueOf(100));
						CharSequence text = current.percentEdit.getText();
						// The selection is moved to the end so the cursor sits after the clamped
						// value and not at the start.
						if (text instanceof Spannable) {
							Selection.setSelection((Spannable) text, text.length());
						}
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s){
			}
		};
		holder.percentEdit.addTextChangedListener(holder.percentWatcher);
		
		holder.hospitalNameView.setText(hospital.name);
		return convertView;
	}
	
	private class EditViewHolder
	{
		TextView hospitalNameView;
		EditText percentEdit;
		TextView paySelfView;
		TextView percentLabel;
		/**
		 * The watcher is kept on the holder so the next bind of this view can remove it.
		 */
		TextWatcher percentWatcher;
	}
	
	public int getClickCount()
	{
		return clickCount;
	}
}
