/*
 * Supplies an AnimatedExpandableListView with groups of duty entries. Each group index picks a
 * title from one list and a sublist of duties from a parallel nested list, so the two lists must
 * line up index for index. Group rows show the title and an up or down arrow that follows the
 * expansion state. Child rows show a duty's name and value. Both row kinds recycle views through
 * small holder objects stored in the view tag.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGAttributeDuty;
import cn.valmevex.mydoctor.view.widget.AnimatedExpandableListView;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;
import java.util.List;

public class ExpandableDutyAdapter extends AnimatedExpandableListView.AnimatedAdapter
{
	private Context context;
	private List<String> groupTitles;
	private List<List<YGAttributeDuty>> childDuties;
	private HashMap<String, String> extras = new HashMap<String, String>();
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getDuty(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return getGroupTitle(groupPosition);
	}
	
	/**
	 * Both lists are kept as given, so groupTitles.get(i) and childDuties.get(i) describe the same
	 * group; a shorter childDuties than groupTitles throws once that group is counted or drawn.
	 */
	public ExpandableDutyAdapter(Context context, List<String> titles, List<List<YGAttributeDuty>> duties)
	{
		this.context = context;
		groupTitles = titles;
		childDuties = duties;
	}
	
	/**
	 * List.get throws IndexOutOfBoundsException for a group or position outside the current lists.
	 */
	public YGAttributeDuty getDuty(int group,int position){
		return this.childDuties.get(group).get(position);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// The id is only the child's position, so children at the same position in different
		// groups share an id, for example child 2 of group 0 and child 2 of group 5.
		return childPosition;
	}

	@Override
	public int getRealChildrenCount(int groupPosition)
	{
		// The animated base adapter asks for the real count here, which is the size of that
		// group's duty sublist; a null sublist would throw.
		return childDuties.get(groupPosition).size();
	}
	
	static private class ChildViewHolder{
		TextView titleView;
		TextView contentView;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLast,
			View convertView, ViewGroup parent)
	{
		final YGAttributeDuty duty = getDuty(groupPosition,childPosition);
		ChildViewHolder holder;
		// A new row is inflated only when none is offered for reuse; otherwise the holder saved in
		// the tag skips the findViewById lookups.
		if(convertView == null){
			holder = new ChildViewHolder();
			convertView = View.inflate(context, R.layout.insurance_expandablelistview_child, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_child_title);
			holder.contentView = (TextView)convertView.findViewById(R.id.tv_child_content);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Null or empty names are written as "" rather than skipped, so a reused row never keeps
		// the previous duty's text.
		if (!StringUtils2.isNullOrEmpty(duty.name)) {
			holder.titleView.setText(duty.name);
		} else {
			holder.titleView.setText("");
		}
		if (!StringUtils2.isNullOrEmpty(duty.value)) {
			holder.contentView.setText(duty.value);
		} else {
			holder.contentView.setText("");
		}
		// Child view ids count down from the top of the int range, so child 0 gets 2147483647 and
		// child 3 gets 2147483644, well away from the small group-position ids set in
		// getGroupView.
		convertView.setId(Integer.MAX_VALUE - childPosition);
		return convertView;
	}
	
	public String getGroupTitle(int position)
	{
		return groupTitles.get(position);
	}

	@Override
	public int getGroupCount()
	{
		return groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	
	static private class GroupViewHolder{
		TextView titleView;
		ImageView arrowView;
	}

	@Override
	public View getGroupView(int position, boolean isExpended, View convertView, ViewGroup parent)
	{
		String tiltle = getGroupTitle(position);
		GroupViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.insurance_expandablelistview_parent, null);
			holder = new GroupViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_parent_title);
			holder.arrowView = (ImageView)convertView.findViewById(R.id.direction_iv);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		
		// The arrow is set on every bind because a reused group row may come from a group in the
		// other state.
		if(isExpended){
			holder.arrowView.setImageResource(R.drawable.insure_up);
		}else{
			holder.arrowView.setImageResource(R.drawable.insure_down);           
		}
		holder.titleView.setText(tiltle);
		convertView.setId(position);
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are derived from positions, so they stay stable only while the lists are not
		// reordered.
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
