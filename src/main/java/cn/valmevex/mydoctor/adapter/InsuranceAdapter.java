/*
 * Shows insurance duties in a read-only expandable list: each group is a title string, and its
 * children are the duties in the inner list at the same index of a parallel list of lists. The
 * animated list widget calls getGroupView and getRealChildView to build rows. Both reuse recycled
 * rows through a holder stored as the view tag, fill in text and colour rows by whether the group
 * index is even or odd. updateData replaces both lists together and asks the list to redraw, so
 * the titles and the duty lists must stay aligned index by index.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGAttributeDuty;
import cn.valmevex.mydoctor.view.widget.AnimatedExpandableListView;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;
import java.util.List;

public class InsuranceAdapter extends AnimatedExpandableListView.AnimatedAdapter {

	private HashMap<String, String> textValues = new HashMap<String, String>();
	private Context context;
	private List<String> groupTitles;
	/**
	 * Outer index matches groupTitles, so this list needs at least as many inner lists as there
	 * are titles, or child lookups throw.
	 */
	private List<List<YGAttributeDuty>> childDuties;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getDuty(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupTitle(groupPosition);
	}

	public InsuranceAdapter(Context context, List<String> groupTitles,
			List<List<YGAttributeDuty>> childDuties) {
		super();
		this.context = context;
		this.groupTitles = groupTitles;
		this.childDuties = childDuties;
	}

	public YGAttributeDuty getDuty(int groupPosition, int childPosition) {
		// No bounds check is done here, so a position outside either list throws
		// IndexOutOfBoundsException.
		return childDuties.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return childDuties.get(groupPosition).size();
	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final YGAttributeDuty duty = getDuty(groupPosition, childPosition);
		InsuranceChildHolder holder;
		// A recycled row already carries its holder as tag, so findViewById runs only once per
		// inflated row.
		if (convertView != null) {
			holder = (InsuranceChildHolder) convertView.getTag();
		} else {
			holder = new InsuranceChildHolder();
			convertView = View.inflate(context, R.layout.item_insure_respon_child, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.insure_respon_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.insure_respon_content);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.child_ll);
			convertView.setTag(holder);
		}
		if (!StringUtils2.isNullOrEmpty(duty.name)) {
			holder.nameView.setText(duty.name);
		} else {
			// Text is cleared explicitly so a recycled row does not keep the previous duty's name.
			holder.nameView.setText("");
		}
		if (!StringUtils2.isNullOrEmpty(duty.value)) {
			holder.contentView.setText(duty.value);
		} else {
			holder.contentView.setText("");
		}
		// Children share the alternating background of their group
		if (groupPosition % 2 == 0) {
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.insure_respon_bg));
		} else {
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		// Child ids count down from Integer.MAX_VALUE, so child 2 gets Integer.MAX_VALUE - 2 and
		// stays clear of group ids, which are the small group positions.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final String title = getGroupTitle(groupPosition);
		InsuranceGroupHolder holder;
		if (convertView != null) {
			holder = (InsuranceGroupHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_insure_respon_parent, null);
			holder = new InsuranceGroupHolder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.parent_ll);
			holder.titleView = (TextView) convertView.findViewById(R.id.insure_respon_parent_title);
			holder.indicatorIcon = (ImageView) convertView.findViewById(R.id.insure_respon_indicator_iv);
			convertView.setTag(holder);
		}
		// Group 0 and group 2 get insure_respon_bg and group 1 gets white, the same rule the
		// children use, so a group and its rows share one colour.
		if (groupPosition % 2 == 0) {
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.insure_respon_bg));
		} else {
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		holder.titleView.setText(title);
		// The arrow follows the expanded flag passed in on every bind, so a recycled header always
		// shows the right direction.
		if (isExpanded) {
			holder.indicatorIcon.setImageResource(R.drawable.insure_up);
		} else {
			holder.indicatorIcon.setImageResource(R.drawable.insure_down);
		}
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

	public void updateData(List<String> groupTitles, List<List<YGAttributeDuty>> childDuties) {
		this.groupTitles = groupTitles;
		this.childDuties = childDuties;
		// The adapter keeps the given lists as they are, so later changes the caller makes to them
		// show on the next redraw.
		notifyDataSetChanged();
	}

	private static class InsuranceChildHolder {
		TextView nameView;
		TextView contentView;
		RelativeLayout container;
	}

	private static class InsuranceGroupHolder {
		TextView titleView;
		ImageView indicatorIcon;
		RelativeLayout container;
	}

}
