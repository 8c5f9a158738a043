/*
 * Shows PayWay names in item_pay_grid cells and highlights a single selected cell.
 * setSelectedPosition only records the index, and the highlight appears when getView next runs for
 * that cell. That cell and its TextView are painted hui_see, while every other cell gets the
 * poptextbackground drawable and a white label.
 */
package cn.valmevex.mydoctor.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.index.entity.PayWay;

import java.util.ArrayList;

public class PayWayAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PayWay> pList;
    /**
     * -1 matches no position, so nothing is highlighted until a selection is set; only one index
     * is held, so choosing another drops the old highlight on redraw.
     */
    private int posions = -1;

    public PayWayAdapter(Context context, ArrayList<PayWay> plist) {
        this.mContext = context;
        this.pList = plist;
    }

    public void setSelectedPosition(int position) {
        posions = position;
    }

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
        if (convertView == null) {
            holder = new PlanViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_pay_grid, null);
            holder.planButton = (TextView) convertView.findViewById(R.id.id_plans);

            convertView.setTag(holder);
        } else {
            holder = (PlanViewHolder) convertView.getTag();
        }
        PayWay payWay = pList.get(position);

        // Both branches set both backgrounds, so a recycled cell never keeps the highlight of the
        // row it showed before.
        if (posions == position) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.hui_see));

            holder.planButton.setBackgroundColor(mContext.getResources().getColor(R.color.hui_see));
        } else {
            convertView.setBackgroundResource(R.drawable.poptextbackground);
            holder.planButton.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        holder.planButton.setText(payWay.getName());

        return convertView;
    }

    class PlanViewHolder {
        TextView planButton;
    }

}
