/*
 * Shows plan names, colouring the one whose name matches IndexActivity.selectedPlan in the
 * highlight colour and the rest in black.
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
import cn.valmevex.mydoctor.orders.entity.Plans;

import java.util.ArrayList;

public class PlansAdapter  extends BaseAdapter {
    private Context mContext;
    private ArrayList<Plans> pList;

    public PlansAdapter(Context context,ArrayList<Plans> planList){
        mContext = context;
        pList = planList;
    }

    /**
     * The count follows the list held since construction. That list is the caller's own object,
     * not a copy, so later changes to it show after a refresh.
     */
    @Override
    public int getCount() {
        return pList.size();
    }

    @Override
    public Object getItem(int position) {
        return pList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanViewHolder holder;
        if(convertView == null){
            holder = new PlanViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_insure, null);
            // The item_insure layout is looked up through id_department_name, the same id
            // OrderAdapter uses in its layouts.
            holder.planButton = (TextView)convertView.findViewById(R.id.id_department_name);
            convertView.setTag(holder);
        }else{
            holder = (PlanViewHolder) convertView.getTag();
        }

        Plans plan = pList.get(position);
        // Plans match by name, not id, so two plans sharing a name are both highlighted. The else
        // branch resets the colour because a recycled view keeps its last one.
        if(IndexActivity.selectedPlan != null && plan.getName().equals(IndexActivity.selectedPlan.getName())){
            holder.planButton.setTextColor(mContext.getResources().getColor(R.color.top_backgroud));
        }else{
            holder.planButton.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        holder.planButton.setText(plan.getName());
        return convertView;
    }
    class PlanViewHolder{
        TextView planButton;
    }
}
