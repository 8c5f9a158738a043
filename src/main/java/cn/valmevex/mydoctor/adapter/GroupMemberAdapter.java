/*
 * Lists group members under alphabetical letter headers and, in editable mode, lets the user tick
 * members who are not already in the group. memberList holds the existing members and
 * displayMembers the rows shown. Ticks are stored on each member's isChecked and collected in
 * selectedMembers, and every toggle tells the SelectionListener whether any selection remains.
 * Section lookups use the char code of the first character of firstLetter and scan for its first
 * match, so displayMembers must be sorted by firstLetter for headers and dividers to group
 * correctly.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGWktGroupMember;

import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter implements SectionIndexer{
	private Context context;

	/**
	 * The constructor replaces this and displayMembers with the caller's own lists, so clear()
	 * empties the caller's lists in place.
	 */
	private List<YGWktGroupMember> memberList = new ArrayList<YGWktGroupMember>();//成员列表

	/**
	 * Owned by the adapter and handed out live by getSelectedMembers; a member is added when
	 * ticked and removed when unticked.
	 */
	private List<YGWktGroupMember> selectedMembers = new ArrayList<YGWktGroupMember>();//已选中的成员列表

	private List<YGWktGroupMember> displayMembers = new ArrayList<YGWktGroupMember>();

	/**
	 * May be null, in which case notifySelectionChanged reports nothing.
	 */
	private SelectionListener listener;
	
	//是否可编辑模式
	
	private boolean editable;

	
	/**
	 * 选择监听器
	 */
	public interface SelectionListener {
		/**
		 * Called after a toggle that leaves at least one member selected; onSelectionEmpty is
		 * called instead when none remain.
		 */
		public void onSelectionChanged();

		public void onSelectionEmpty();
	}

	
	public GroupMemberAdapter(Context context, List<YGWktGroupMember> members, List<YGWktGroupMember> displayMembers, SelectionListener listener) {
		this.context =  context;
		this.memberList =  members;
		this.displayMembers =  displayMembers;
		this.listener =  listener;
	}


	@Override
	public int getCount() {
		return displayMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return getMember(position);
	}

	public YGWktGroupMember getMember(int position) {
		return displayMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.inflate_group_user, null);
			holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
			holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.idView = (TextView) convertView.findViewById(R.id.tv_id);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.dividerView = convertView.findViewById(R.id.divider_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final YGWktGroupMember member = getMember(position);//获得当前对象
		
		// Existing members stay fixed: their check icon always shows checked and their clicks do
		// nothing.
		final boolean inMemberList = isMember(member);//是否是组成员
		
		// Held in a final local so the click listener updates this row's icon.
		final ImageView checkView = holder.checkView;
		//步骤  加载头像  start
		if(!StringUtils2.isNullOrEmpty(member.avatar)){//有头像
			ImageLoader.INSTANCE.loadImage(member.avatar, holder.avatarView);
		}else{//没有头像 
			ImageLoader.INSTANCE.loadImage(R.drawable.user,holder.avatarView);
		}
		//步骤  加载头像 end
		
		//步骤  显示字母表  start
		int section = getSectionForPosition(position);	
		// For rows Alice, Amy, Bob, row 1 has section 65 and getPositionForSection(65) is 0, so
		// only row 0 shows "A". An empty firstLetter gives section -1, which never matches, so the
		// header stays hidden.
		if (position == getPositionForSection(section)) {//分组第一个
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(member.firstLetter);
		} else {
			holder.titleView.setVisibility(View.GONE);
		}
		//步骤  显示字母表  end
		//显示分割线 start 
		if(position == getSectionEnd(section) || position == getCount()-1){
			holder.dividerView.setVisibility(View.GONE);
		}else{
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		//显示分割线 end
		
		//显示昵称和ID
		holder.nameView.setText(member.nickName);
		holder.idView.setText(member.hxId);
		
		//判断 是否可编辑
		if (editable) {//可编辑
			holder.checkView.setVisibility(View.VISIBLE);
			if (!inMemberList) {
				// The tick is read from the member itself, so a recycled row shows the state of
				// the member it now holds.
				updateCheckImage(member, checkView);
			} else {
				checkView.setImageResource(R.drawable.group_user_state_checked);
			}
			// Rebound on each getView so the listener acts on the current member and icon.
			holder.parentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!inMemberList){
						member.isChecked = !member.isChecked;
						updateCheckImage(member, checkView);
						if(member.isChecked){
							selectedMembers.add(member);
						}else{
							if (selectedMembers.contains(member)) {
								selectedMembers.remove(member);
							}
						}
						
						notifySelectionChanged();
						
					}
				}
			});
		}else{//不可编辑
			holder.checkView.setVisibility(View.GONE);
			// Removes any listener left from editable mode, so a recycled row stops toggling.
			holder.parentLayout.setOnClickListener(null);
		}
		return convertView;
	}
	
	
	public void updateCheckImage(YGWktGroupMember member, ImageView checkView){
		checkView.setImageResource(member.isChecked ? R.drawable.group_user_state_checked : R.drawable.group_user_state_normal);
	}
	
	/**
	 * 通知选择变化
	 */
	public void notifySelectionChanged() {
		if ((selectedMembers == null) || (selectedMembers.size() <= 0)) {
			if (listener != null){
				listener.onSelectionEmpty();
			}
		} else {
			if (listener != null) {
				listener.onSelectionChanged();
			}
		}
	}
	
	/**
	 * 获取选中项
	 */
	public List<YGWktGroupMember> getSelectedMembers() {
		return selectedMembers;
	}


	/**
	 * 设置是否可编辑模式
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * check member is already in group
	 */
	public boolean isMember(YGWktGroupMember member) {
		
		boolean isMember = false;
		
		// Tries equals first, then falls back to comparing id values, so a different object for
		// the same member still counts as in the group.
		if (memberList == null || memberList.size() <= 0 
				|| member == null) {
			//false
		}else if(memberList.contains(member)){//判断对象是否存在于集合类中
			isMember = true;
		}else{
			for (int i = 0; i < memberList.size(); i++) {//遍历所有成员
				if(memberList.get(i).id.equals(member.id)){
					isMember = true;
					break;
				}
			}
		}
		return isMember;
	}
	
	
	private class ViewHolder{
		ImageView checkView;//勾选
		ImageView avatarView;//头像
		TextView nameView;//姓名
		TextView idView;//ID
		TextView titleView;//字母排序 ABCDE
		View dividerView;//分割线
		LinearLayout parentLayout;//父
	}

	//--------------以下是排序
	@Override
	public Object[] getSections() {
		// No section labels are supplied; the section numbers used in this class are char codes
		// rather than indexes into this array.
		return new Object[0];
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Linear scan; section is a char code, e.g. 'A' is 65. A row with a null or empty
		// firstLetter matches no section. Returns -1 when no row starts with that letter.
		for (int i = 0; i < displayMembers.size(); i++) {
			if(!StringUtils2.isNullOrEmpty(displayMembers.get(i).firstLetter) && displayMembers.get(i).firstLetter.charAt(0) == section){
				return i;
			}
		}
		return -1;
	}
	
	//返回该字母分组最后一项的位置，没有则返回 -1
	public int getSectionEnd(int section) {
		// Skips rows until the section starts, then returns the row before the first different
		// letter. A, A, B gives 1 for section 65, while A, A gives -1 because the list ends inside
		// the section.
		boolean hasSection = false;
		for (int i = 0; i < displayMembers.size(); i++) {
			char letter = displayMembers.get(i).firstLetter.charAt(0);
			if(!hasSection){
				if(letter == section){
					hasSection = true;
				}
			}
			if(hasSection && letter != section){
				return i-1;
			}
		}
		return -1;
	}


	@Override
	//获得在字母表的位置 int  ASCII码
	public int getSectionForPosition(int position) {
		YGWktGroupMember member = getMember(position);
		int sectionP = -1;
		String firstLetter = member.firstLetter;//获得每个firstLetter 字母表段落，排序firstLetter
		if(!StringUtils2.isNullOrEmpty(firstLetter)){
			// The char widens to its code, so "B" gives 66; a null or empty firstLetter leaves -1.
			sectionP = firstLetter.charAt(0);
		}
		return sectionP;
	}

	
	/**
	 * 清空数据
	 */
	public void clear() {
		memberList.clear();
		selectedMembers.clear();
		displayMembers.clear();
	}

}
