/*
 * Shows one row per insurance, each holding a nested list of the plans whose company equals that
 * insurance's id, taken from the full plan list given at construction. A click on a nested plan is
 * passed, with its insurance, to the PayClickListener from the constructor.
 */
package cn.valmevex.mydoctor.orders.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.orders.entity.Insurances;
import cn.valmevex.mydoctor.orders.entity.Plans;

import java.util.ArrayList;

/**
 * 支付方式：保险
 */
public class PayAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Insurances> insurList;
    private ArrayList<Plans> plist;
    private PayClickListener payClickListener;

    public PayAdapter(Context mContext,ArrayList<Insurances> insurList,ArrayList<Plans> plist,PayClickListener payClickListeners) {
        this.mContext = mContext;
        this.insurList = insurList;
        this.plist = plist;
        this.payClickListener = payClickListeners;
    }

    @Override
    public int getCount() {
        // The plan list adds no rows of its own; it is only filtered inside each insurance row.
        return insurList.size();
    }

    @Override
    public Object getItem(int position) {
        return insurList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayViewHolder holder;
        if(convertView == null){
            holder = new PayViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_list, null);
            holder.titleView = (TextView)convertView.findViewById(R.id.id_insurance_name);
            holder.planListView = (ListView)convertView.findViewById(R.id.id_pay_plans);
            convertView.setTag(holder);
        }else{
            holder = (PayViewHolder) convertView.getTag();
        }
        final Insurances insur = insurList.get(position);
        holder.titleView.setText(insur.getName());

        // The filter runs on every bind and scans all plans, so an insurance with no matching
        // plans gets an empty nested list.
        final ArrayList<Plans> pl = new ArrayList<Plans>();
        for (Plans p:plist){
            if(p.getCompany().equals(insur.getId())){
                pl.add(p);
            }
        }

        // A new nested adapter and click listener are made on each bind, so a recycled row reports
        // its current insurance and not the one it showed before.
        final PlansAdapter pAdapter = new PlansAdapter(mContext,pl);
        holder.planListView.setAdapter(pAdapter);

        holder.planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The inner position indexes pl, the same list the nested adapter shows, so the
                // clicked row and the reported plan line up.
                payClickListener.clickItem(insur, pl.get(position));
            }
        });

        return convertView;
    }
    class PayViewHolder{
        TextView titleView;
        ListView planListView;
    }
    public interface PayClickListener{
        public void clickItem(Insurances ins,Plans plan);
    }
}
