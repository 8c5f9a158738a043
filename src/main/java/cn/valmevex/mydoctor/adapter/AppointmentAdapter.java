package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGAppointment;

import java.util.List;

/**
 * Lists appointments to confirm: hospital, department, doctor and the visit date and time.
 */
public class AppointmentAdapter extends BaseAdapter {

	private Context context;
	private List<YGAppointment> appointments;

	public AppointmentAdapter(Context context, List<YGAppointment> appointments) {
		this.context = context;
		this.appointments = appointments;
	}

	@Override
	public int getCount() {
		return appointments == null ? 0 : appointments.size();
	}

	@Override
	public Object getItem(int position) {
		return appointments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.i_appointment_confirm, null);
			holder = new ViewHolder();
			holder.hospitalView = (TextView) convertView.findViewById(R.id.tv_appointment_confirm_hospital);
			holder.departmentView = (TextView) convertView.findViewById(R.id.tv_appointment_confirm_department);
			holder.doctorView = (TextView) convertView.findViewById(R.id.tv_appointment_confirm_doctor);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_appointment_confirm_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		YGAppointment appointment = appointments.get(position);
		holder.hospitalView.setText(appointment.hospital != null ? appointment.hospital.name : appointment.hospitalName);
		holder.departmentView.setText(appointment.department != null ? appointment.department.name : appointment.departmentName);
		holder.doctorView.setText(appointment.doctor != null ? appointment.doctor.name : appointment.doctorName);
		holder.timeView.setText(appointment.getFormatDate() + " " + appointment.getFormatTime(context));
		return convertView;
	}

	private static class ViewHolder {
		TextView hospitalView;
		TextView departmentView;
		TextView doctorView;
		TextView timeView;
	}
}
