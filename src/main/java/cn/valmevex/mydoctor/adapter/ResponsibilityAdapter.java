/*
 * Shows an editable expandable list of insurance duties grouped by category, and every group ends
 * in an extra row used to add duties. The constructor and updateData append a blank duty to each
 * inner list, and getRealChildView treats the last child as that add row. A normal row lets the
 * user edit a value, which is saved into the duty and reported through the DutyListener when the
 * field loses focus. A long press, once the dialog is confirmed, sets the value to the empty-state
 * text and reports that as well. The add row finds this category's duties on the insurance item
 * whose value equals that text and opens a picker activity with them.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.EditInsurance;
import cn.valmevex.mydoctor.activity.InsureResponsibilityActivity;
import cn.valmevex.mydoctor.model.YGAttributeDuty;
import cn.valmevex.mydoctor.model.YGInsuranceAttribute;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.view.widget.AnimatedExpandableListView;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponsibilityAdapter extends AnimatedExpandableListView.AnimatedAdapter {

	private HashMap<String, String> textValues = new HashMap<String, String>();
	private Context context;
	private List<String> groupTitles;
	private List<List<YGAttributeDuty>> childDuties;
	private YGInsuranceItem insuranceItem;
	EditInsurance.DutyListener editListener;
	String emptyText;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getDuty(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupTitle(groupPosition);
	}

	public ResponsibilityAdapter(Context context, List<String> groupTitles,
			List<List<YGAttributeDuty>> childDuties,
			YGInsuranceItem insuranceItem, EditInsurance.DutyListener listener) {
		super();
		this.context = context;
		this.groupTitles = groupTitles;
		this.childDuties = childDuties;
		// Every group gets a trailing placeholder row used as the "add" entry
		for (int i = 0; i < this.childDuties.size(); i++) {
			this.childDuties.get(i).add(new YGAttributeDuty());
		}
		this.insuranceItem = insuranceItem;
		this.editListener = listener;
		// A duty whose value equals this text counts as not set; deleting a duty writes it, and
		// the add row searches for it.
		this.emptyText = context.getResources().getString(R.string.insure_response_null);
	}

	public YGAttributeDuty getDuty(int groupPosition, int childPosition) {
		return childDuties.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// The count includes the placeholder, so the list always shows one row more than the real
		// duties.
		return childDuties.get(groupPosition).size();
	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final YGAttributeDuty duty = getDuty(groupPosition, childPosition);
		ResponsibilityChildHolder holder;
		if (convertView != null) {
			holder = (ResponsibilityChildHolder) convertView.getTag();
		} else {
			holder = new ResponsibilityChildHolder();
			convertView = View.inflate(context, R.layout.item_responsibility,
					null);
			holder.addLayout = (LinearLayout) convertView
					.findViewById(R.id.insure_add_respon_ll);
			holder.addIcon = (ImageView) convertView
					.findViewById(R.id.respon_add_iv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.responsibility_name);
			holder.percentEdit = (EditText) convertView
					.findViewById(R.id.responsibility_percent);
			holder.dividerView = convertView.findViewById(R.id.edit_selected);
			holder.lineView = convertView.findViewById(R.id.response_line);
			convertView.setTag(holder);
		}
		// Each bind resets the divider, because a recycled row may have been left with the
		// selected colour.
		holder.dividerView
				.setBackgroundResource(R.color.divider_line);
		// Relies on the placeholder having been appended, since only the position decides which
		// row acts as the add entry.
		if (!isLastChild) {
			holder.lineView.setVisibility(View.VISIBLE);
			holder.percentEdit.setVisibility(View.VISIBLE);
			holder.addIcon.setVisibility(View.GONE);
			if (!StringUtils2.isNullOrEmpty(duty.name)) {
				holder.nameView.setText(duty.name);
			} else {
				holder.nameView.setText("");
			}
			// Only null is replaced, so an empty string value is shown as it is.
			if (duty.value != null) {
				holder.percentEdit.setText(duty.value);
			} else {
				holder.percentEdit.setText("");
			}
			// The listener is set again on every bind so it closes over the duty now shown and not
			// over one from an earlier use of the view.
			holder.addLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DialogHelper.showCommonDialog(context,
							null,
							context.getString(
									R.string.dialog_is_delete),
							true,
							new DialogHelper.ActionListener() {
								@Override
								public void onAction(int type) {
									// Only action type 1 clears the duty; any other type leaves it
									// unchanged.
									if (type == 1) {
										duty.value = emptyText;
										editListener
												.onDutyChanged(duty);
									}
								}
							});
					return true;
				}
			});
			// A final copy lets the anonymous listeners below reach this bind's holder.
			final ResponsibilityChildHolder viewHolder = holder;
			holder.percentEdit
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								viewHolder.dividerView.setBackgroundResource(R.color.divider_line);
								if (v.getId() == R.id.responsibility_percent) {
									String text = ((EditText) v).getText().toString().trim();
									// Blank input or unchanged text puts the stored value back and
									// fires no event, so clearing the field cannot erase a duty;
									// typing "20" over "10" stores "20" and calls onDutyChanged.
									if (StringUtils2.isNullOrEmpty(text)||text.equals(duty.value)) {
										((EditText) v).setText(duty.value);
									} else {
										duty.value = ((EditText) v).getText().toString().trim();
										editListener.onDutyChanged(duty);
									}
								}
							}
							else{
								viewHolder.dividerView.setBackgroundResource(R.color.insure_response_edit_selected);
							}
						}

					});
			// Hides the keyboard and moves focus onto the row, which pulls focus off the edit
			// field and so runs its save path.
			holder.addLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((InputMethodManager) context.getSystemService(
							Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(v.getWindowToken(), 0);
					viewHolder.addLayout.setFocusable(true);
					viewHolder.addLayout.setFocusableInTouchMode(true);
					viewHolder.addLayout.requestFocus();
				}
			});
		} else {
			// This is the add row: the value field and line are hidden and the add icon is shown.
			holder.lineView.setVisibility(View.GONE);
			holder.percentEdit.setVisibility(View.GONE);
			holder.addIcon.setVisibility(View.VISIBLE);
			holder.nameView.setText(context
					.getString(R.string.insurance_click_add_responsibility));
			final ResponsibilityChildHolder viewHolder = holder;
			holder.addLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((InputMethodManager) context.getSystemService(
							Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(v.getWindowToken(), 0);
					viewHolder.addLayout.setFocusable(true);
					viewHolder.addLayout.setFocusableInTouchMode(true);
					viewHolder.addLayout.requestFocus();
					// Collect the duties of this category that are still unset
					ArrayList<YGAttributeDuty> matchedChild = new ArrayList<YGAttributeDuty>();
					// First pass: for each duty of this category on the item, copy the empty-state
					// text from a row of this group with the same id; a duty with a null id or
					// category throws here.
					for (YGInsuranceAttribute attribute : insuranceItem.attributes) {
						List<YGAttributeDuty> child = attribute.duty_list;
						for (int i = 0; i < child.size(); i++) {
							YGAttributeDuty duty = child.get(i);
							for (YGAttributeDuty lc : childDuties
									.get(groupPosition)) {
								if (duty.id.equals(lc.id)) {
									if (duty.category.equals(groupTitles
											.get(groupPosition))
											&& emptyText.equals(lc.value)) {
										child.get(i).value = lc.value;
									}
								}
							}
						}
						// Second pass: collect this category's duties that now carry the
						// empty-state text, including the ones just marked above.
						for (YGAttributeDuty rc : child) {
							if (rc.category.equals(groupTitles.get(groupPosition))) {
								if (emptyText.equals(rc.value)) {
									matchedChild.add(rc);
								}
							}
						}
					}
					// The matched duties go to the picker under the key "attributes"; with no
					// match, a toast says nothing more can be added.
					if (!matchedChild.isEmpty()) {
						Intent intent = new Intent(context,
								InsureResponsibilityActivity.class);
						intent.putParcelableArrayListExtra("attributes",
								matchedChild);
						context.startActivity(intent);
					} else {
						ToastUtils.showText(context, context
								.getString(R.string.insure_toast_no_more_response));
					}
				}
			});
			// Clears any delete handler left on this view from when it showed a normal row.
			holder.addLayout.setOnLongClickListener(null);
		}
		convertView.setId(Integer.MAX_VALUE - childPosition);
		return convertView;
	}

	public String getGroupTitle(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final String title = getGroupTitle(groupPosition);
		ResponsibilityGroupHolder holder;
		if (convertView != null) {
			holder = (ResponsibilityGroupHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context,
					R.layout.item_insure_edit_respon, null);
			holder = new ResponsibilityGroupHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.responsibility_type);
			convertView.setTag(holder);
		}

		holder.titleView.setText(title);

		convertView.setId(groupPosition);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * With addEmptyRow false the lists are used as given, so they must already end in a
	 * placeholder for the last row to act as the add entry.
	 */
	public void updateData(List<String> groupTitles,
			List<List<YGAttributeDuty>> childDuties, boolean addEmptyRow) {
		this.groupTitles = groupTitles;
		this.childDuties = childDuties;
		if (addEmptyRow) {
			for (List<YGAttributeDuty> duties : this.childDuties) {
				duties.add(new YGAttributeDuty());
			}
		}
		notifyDataSetChanged();
	}

	private static class ResponsibilityChildHolder {
		LinearLayout addLayout;
		ImageView addIcon;
		TextView nameView;
		EditText percentEdit;
		View lineView;
		View dividerView;
	}

	private static class ResponsibilityGroupHolder {
		TextView titleView;
	}

}
