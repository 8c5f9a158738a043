/*
 * Feeds a list view from one of two lists, departments or hospitals, picked once by the type
 * string given to the constructor: "dep" or "hos". Every adapter method branches on that same
 * string, so a type other than these two gives a count of zero. Department rows are highlighted by
 * the position stored through setSelectedPosition. Hospital rows are highlighted by comparing ids
 * with the static selection fields read from IndexActivity.
 */
package cn.valmevex.mydoctor.orders.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.index.ui.IndexActivity;
import cn.valmevex.mydoctor.orders.entity.Department;
import cn.valmevex.mydoctor.orders.entity.Hospital;

import java.util.ArrayList;

/**
 * dep -- 科室列表
 * hos -- 医院列表
 */
public class OrderAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<Department> departmentList;
    private ArrayList<Hospital> hospitalList;
    private String mtype;
    /**
     * Starts at -1, which matches no row because positions begin at 0, so no department is
     * highlighted until a position is set.
     */
    private int mposition = -1;

    /**
     * The list is cast without a check to the element type named by the string. Only that one
     * field is set and the other stays null.
     */
    public OrderAdapter(Context context,Object objectsList,String type){
        mContext = context;
        mtype = type;
        if("dep".equals(type)){
            departmentList = (ArrayList<Department>)objectsList;
        }else if("hos".equals(type)){
            hospitalList = (ArrayList<Hospital>)objectsList;
        }
    }
    @Override
    public int getCount() {
        int size = 0;
        if("dep".equals(mtype)){
            size = departmentList.size();
        }else if("hos".equals(mtype)){
            size = hospitalList.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // For an unknown type the returned object is the boxed integer 0, not null.
        Object object = 0;
        if("dep".equals(mtype)){
            object = departmentList.get(position);
        }else if("hos".equals(mtype)){
            object = hospitalList.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Only department rows read this value. The adapter is not refreshed here, so the highlight
     * moves on the next getView pass.
     */
    public void setSelectedPosition(int position) {
        mposition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled: a layout is inflated only for a null convertView, and otherwise the
        // holder stored as its tag is reused. Both layouts must carry id_department_name, as one
        // lookup serves either type.
        if(convertView == null){
            holder = new ViewHolder();
            if("dep".equals(mtype)){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_department, null);
            }else if("hos".equals(mtype)){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_depart_hospital, null);
            }
            holder.departTextView = (TextView)convertView.findViewById(R.id.id_department_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if("dep".equals(mtype)){
            Department depart = departmentList.get(position);
            // Both branches set both backgrounds, because a recycled view keeps whatever colours
            // its previous row had.
            if (mposition == position) {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.hui_see));
                holder.departTextView.setBackgroundColor(mContext.getResources().getColor(R.color.hui_see));
            } else {
                convertView.setBackgroundResource(R.drawable.poptextbackground);
                holder.departTextView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            holder.departTextView.setText(depart.getName());
        }else if("hos".equals(mtype)){
            Hospital hos = hospitalList.get(position);

            // The row is highlighted only when all three static selections are set, noSelectDepart
            // and selectedDepartment share an id, and selectedHospital's id equals this row's
            // hospital id. Any other case resets the text to black.
            if(IndexActivity.selectedHospital != null && IndexActivity.noSelectDepart != null && IndexActivity.selectedDepartment != null  &&
                    IndexActivity.noSelectDepart.getId().equals(IndexActivity.selectedDepartment.getId()) && IndexActivity.selectedHospital.getId().equals(hos.getId()) ){
                holder.departTextView.setTextColor(mContext.getResources().getColor(R.color.top_backgroud));
            }else {
                holder.departTextView.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            holder.departTextView.setBackgroundColor(mContext.getResources().getColor(R.color.hui_see));
            holder.departTextView.setText(hos.getName());
        }
        return convertView;
    }
    class ViewHolder{
        TextView departTextView;
    }
}
