/*
 * Fills a grid of insurance card names and highlights the one whose id matches
 * IndexActivity.selectedMyInsurance. All other cells get the text colors their layout had when
 * first inflated. The selection is read from that static field each time a cell binds, so a new
 * selection appears only after the cells are bound again.
 */
package cn.valmevex.mydoctor.orders.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.index.ui.IndexActivity;
import cn.valmevex.mydoctor.insurances.entity.MyInsuranceItem;

import java.util.List;

public class MyCardAdapter extends BaseAdapter {

    private Context mContext; // 上下文环境

    private List<MyInsuranceItem> myInsuranceItems; // 卡片表

    public MyCardAdapter(Context context, List<MyInsuranceItem> myInsuranceItems){

        this.mContext = context;
        this.myInsuranceItems = myInsuranceItems;
    }

    @Override
    public int getCount(){
        return myInsuranceItems.size();
    }

    @Override
    public Object getItem(int position){
        return myInsuranceItems.get(position);
    }

    @Override
    public long getItemId(int position){
        // The position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        PlanViewHolder viewHolder;

        if(convertView == null){

            viewHolder = new PlanViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_grid, null);
            viewHolder.planButton = (TextView) convertView.findViewById(R.id.id_plans);
            // Saves the layout's original ColorStateList so a recycled cell that was highlighted
            // can be restored exactly.
            viewHolder.defaultTextColors = viewHolder.planButton.getTextColors();

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (PlanViewHolder) convertView.getTag();
        }

        MyInsuranceItem insuranceItem = myInsuranceItems.get(position);
        // A match needs a selected item with a non-null id equal to this item's id.
        if (IndexActivity.selectedMyInsurance != null
                && IndexActivity.selectedMyInsurance.getId().equals(insuranceItem.getId())) {
            viewHolder.planButton.setTextColor(mContext.getResources().getColor(
                    R.color.top_backgroud));
        } else {
            viewHolder.planButton.setTextColor(viewHolder.defaultTextColors);
        }

        viewHolder.planButton.setText(insuranceItem.getName());
        return convertView;
    }

    /**
     * 网格布局ViewHolder
     */
    class PlanViewHolder {

        TextView planButton; // 卡片名称

        ColorStateList defaultTextColors; // 布局默认文字颜色

    }
}
