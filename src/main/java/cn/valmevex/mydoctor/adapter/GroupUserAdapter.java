/*
 * Shows a list of user name strings, each with a check icon, and toggles a user in or out of
 * selectedUsers when its icon or its text is tapped. getSelectedUsers returns that live list.
 * Selection is kept by string value, so equal names share one checked state.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import java.util.ArrayList;
import java.util.List;

public class GroupUserAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Replaced by the caller's list in the constructor; the adapter reads it but never changes it.
	 */
	List<String> users = new ArrayList<String>();
	
	/**
	 * 勾选的成员列表
	 */
	List<String> selectedUsers = new ArrayList<String>();
	
	
	public GroupUserAdapter(Context context, List<String> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	public String getUser(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.inflate_dialog_del_group_user, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String user = getUser(position);
		final ImageView iconView = holder.iconView;
		// Built on each bind, capturing this row's user and icon, so a recycled view toggles the
		// user it now shows.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tapped row's icon is redrawn; no data-set change is signalled, so other
				// rows with the same name update only on their next bind.
				if(selectedUsers.contains(user)){
					selectedUsers.remove(user);//已经选中的,点击后 去掉
					updateCheckImage(false, iconView);
				}else{
					selectedUsers.add(user);
					updateCheckImage(true, iconView);
				}
			}
		};
		
		//根据是否已勾选,显示选中状态
		updateCheckImage(selectedUsers.contains(user), iconView);
		
		// The icon and the text share one listener, so a tap on either toggles the row.
		holder.iconView.setOnClickListener(clickListener);
		holder.textView.setOnClickListener(clickListener);
		holder.textView.setText(user);
		return convertView;
	}
	
	public void updateCheckImage(boolean isChecked, ImageView iconView){
		iconView.setImageResource(isChecked ? R.drawable.group_user_state_checked : R.drawable.group_user_state_normal);
	}
	
	/**
	 * 获得勾选的成员
	 */
	public List<String> getSelectedUsers(){
		// Returns the adapter's own list, not a copy, so later taps change what the caller holds.
		return selectedUsers;
	}
	
	private class ViewHolder{
		ImageView iconView;//左侧勾的图标
		TextView textView;//成员
	}
}
