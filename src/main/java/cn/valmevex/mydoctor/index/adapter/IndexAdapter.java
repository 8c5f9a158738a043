package cn.valmevex.mydoctor.index.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.orders.entity.Schedule;

import java.util.List;

/**
 * Rows of the index screen: one bookable schedule each, with the doctor, the hospital and
 * department, and the day. Backed by the caller's list.
 */
public class IndexAdapter extends BaseAdapter {

    private Context mContext;
    private List<Schedule> schedules;

    public IndexAdapter(Context context, List<Schedule> schedules) {
        this.mContext = context;
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_my_order, null);
        }
        Schedule schedule = schedules.get(position);
        ((TextView) convertView.findViewById(R.id.id_doc_name)).setText(
                schedule.getDoctor() == null ? "" : schedule.getDoctor().getName());
        ((TextView) convertView.findViewById(R.id.id_hosp_name)).setText(
                (schedule.getHospital() == null ? "" : schedule.getHospital().getName()) + "/"
                        + (schedule.getDepartment() == null ? "" : schedule.getDepartment().getName()));
        ((TextView) convertView.findViewById(R.id.id_order_time)).setText(schedule.getDate());
        return convertView;
    }
}
