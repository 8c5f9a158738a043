package cn.valmevex.mydoctor.cases.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cases.entity.MedicalRecords;

import java.util.List;

/**
 * Rows of the user's medical records: hospital, day and description. Backed by the caller's
 * list.
 */
public class MyCaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<MedicalRecords> records;

    public MyCaseAdapter(Context context, List<MedicalRecords> records) {
        this.mContext = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_my_case, null);
        }
        MedicalRecords record = records.get(position);
        String hospital = record.getHospitalName();
        if (TextUtils.isEmpty(hospital) && record.getHospital() != null) {
            hospital = record.getHospital().getName();
        }
        ((TextView) convertView.findViewById(R.id.hospital_name)).setText(hospital);
        ((TextView) convertView.findViewById(R.id.date_tv)).setText(record.getDate());
        ((TextView) convertView.findViewById(R.id.desc_tv)).setText(record.getDesc());
        return convertView;
    }
}
