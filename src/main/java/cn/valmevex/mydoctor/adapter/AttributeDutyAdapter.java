/*
 * Shows a list of duties as rows that toggle on tap, tinting the name and showing a check icon
 * while a row is selected. Selection lives in selectedMap, keyed by row position as a string, not
 * on the model objects. getView and bindRow read that map to restyle recycled rows, and the click
 * listener updates it. getSelectedDuties copies the selected values out for the caller.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGAttributeDuty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AttributeDutyAdapter extends BaseAdapter {

    private List<YGAttributeDuty> duties;
    private Context context;

    public AttributeDutyAdapter(Context context, List<YGAttributeDuty> duties) {
        this.context = context;
        this.duties = duties;
        this.selectedMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return duties.size();
    }

    @Override
    public Object getItem(int position) {
        return duties.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AttributeDutyViewHolder holder;
        if (convertView == null) {
            holder = new AttributeDutyViewHolder();
            convertView = View.inflate(context, R.layout.c_add_insure_respon, null);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.response_ll);
            holder.nameView = (TextView) convertView.findViewById(R.id.response_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.select_iv);
            convertView.setTag(holder);
        } else {
            holder = (AttributeDutyViewHolder) convertView.getTag();
        }

        // Position 3 is looked up under the key "3". Because keys are indexes, a selection stays
        // tied to the index rather than to the duty object.
        if (selectedMap.containsKey(position + "")) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.tint_color));
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_title));
            holder.checkIcon.setVisibility(View.GONE);
        }
        bindRow(holder.rootLayout, holder.nameView, holder.checkIcon, position);

        holder.nameView.setText(duties.get(position).name);

        return convertView;
    }


    /**
     * Restyles the row from selectedMap and installs a click listener that captures this
     * position's views. Reinstalling it on every bind keeps a recycled row tied to its current
     * position.
     */
    private void bindRow(LinearLayout view, final TextView nameView, final ImageView checkIcon, final int position) {
        if (selectedMap.containsKey(position + "")) {
            nameView.setTextColor(context.getResources().getColor(R.color.tint_color));
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            nameView.setTextColor(context.getResources().getColor(R.color.text_title));
            checkIcon.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A present key is removed and the row is reset to the title colour; otherwise the
                // duty at this position is stored and the row is tinted. The captured views are
                // updated directly, without notifyDataSetChanged.
                if (selectedMap.containsKey(position + "")) {
                    nameView.setTextColor(context.getResources().getColor(R.color.text_title));
                    checkIcon.setVisibility(View.GONE);
                    selectedMap.remove(position + "");
                } else {
                    nameView.setTextColor(context.getResources().getColor(R.color.tint_color));
                    checkIcon.setVisibility(View.VISIBLE);
                    selectedMap.put(position + "", duties.get(position));
                }
            }
        });

    }

    // selected duties, keyed by their position as a string
    private HashMap<String, YGAttributeDuty> selectedMap;

    /**
     * 获取所有选中的数据
     */
    public List<YGAttributeDuty> getSelectedDuties() {
        // Order follows HashMap iteration, not list position. The result is a new list, which is
        // empty when nothing is selected.
        Iterator<YGAttributeDuty> iterator = selectedMap.values().iterator();
        List<YGAttributeDuty> duties = new ArrayList<>();
        while (iterator.hasNext()) {
            duties.add(iterator.next());
        }
        return duties;
    }

    private class AttributeDutyViewHolder {
        private LinearLayout rootLayout;
        private TextView nameView;
        private ImageView checkIcon;

    }
}
