/*
 * Shows a hospital's departments as a list of names and opens the doctor list for a department
 * when its row is tapped. Before navigating, each tap is logged to two analytics libraries
 * (MobclickAgent and StatService), labelled with the hospital and department names. The hospital
 * id and name are fixed at construction, while the department list can be replaced later through
 * setDepartments, which refreshes the rows.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorListActivity;
import cn.valmevex.mydoctor.model.YGDepartment;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class DepartmentListAdapter extends BaseAdapter{
	private Context context;
	private List<YGDepartment> departments;
	/**
	 * Sent on unchanged as the hospitalID extra; hospitalName is used only to label analytics
	 * events.
	 */
	private String hospitalId;
	private String hospitalName;
	
	public DepartmentListAdapter(Context context, List<YGDepartment> departments, String hospitalID,String hospitalName) {
		this.context = context;
		this.departments = departments;
		this.hospitalId = hospitalID;
		this.hospitalName = hospitalName;
	}

	@Override
	public int getCount() {
		return departments.size();
	}

	@Override
	public Object getItem(int position) {
		return getDepartment(position);
	}

	public YGDepartment getDepartment(int position) {
		return departments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a given id can point to a different department after
		// setDepartments.
		return position;
	}
	
	/**
	 * The list held so far is emptied in place before a different one replaces it, so a caller still
	 * holding the old list sees it cleared.
	 */
	public void setDepartments(List<YGDepartment> departments) {
		if (this.departments != departments) {
			this.departments.clear();
		}
		this.departments = departments;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_department_list, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_department_list_item);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		final YGDepartment department = getDepartment(position);
		holder.nameView.setText(department.name);
		// A fresh listener is set on every bind, so a recycled row opens the department it now
		// shows, not the one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//-----------------------友盟统计和百度统计-------------------
				
				HashMap<String, String> umengMap = new HashMap<String, String>();
				umengMap.put("DepartmentName", department.name);
				umengMap.put("HospitalName", hospitalName);
				MobclickAgent.onEvent(context, "Section_Hospital", umengMap);//次数  科室点击次数（记录科室名）
	
				// The same map is reused, so this second event carries both names plus the
				// combined key; hospital A and department B give "A_B".
				umengMap.put("Hospital_District_Count", hospitalName+"_"+department.name);
				MobclickAgent.onEventValue(context, "Hospital_District_Count", umengMap, 1);//次数 医院科室计数（记录医院名，科室名）
	
				StatService.onEvent(context, "Hospital_Detail", "科室点击次数");
			    StatService.onEvent(context, "Hospital_District_Count", hospitalName+"_"+department.name);
			    
			    
			    // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed to the constructor
			    // needs to be an Activity for startActivity to succeed.
			    Intent intent = new Intent(context,DoctorListActivity.class);
				intent.putExtra("departmentID", department.getId());
				intent.putExtra("hospitalID", hospitalId);
				intent.putExtra("title", department.name);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		TextView nameView;
	}

}
