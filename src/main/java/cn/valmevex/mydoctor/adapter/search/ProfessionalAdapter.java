/*
 * Shows professionals as single text rows and highlights the row whose id equals selectedId in the
 * tint color, with every other row in the normal color. Rows are recycled through a holder stored
 * in the view's tag. setSelectedId and setProfessionals both notify the list so that colors and
 * text are redrawn. setProfessionals refills the same list object that was given to the
 * constructor.
 */
package cn.valmevex.mydoctor.adapter.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGProfessional;

import java.util.List;

public class ProfessionalAdapter extends BaseAdapter {

    public Context context;
    public List<YGProfessional> professionals;

    /**
     * Null or unmatched values leave every row in the normal color.
     */
    public String selectedId;

    public ProfessionalAdapter(Context context, List<YGProfessional> professionals) {
        this.context = context;

        this.professionals = professionals;
    }

    public int getCount() {
        return this.professionals.size();
    }

    public Object getItem(int position) {
        return getProfessional(position);
    }

    public YGProfessional getProfessional(int position) {
        return this.professionals.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
            ViewGroup parent) {
        ProfessionalViewHolder holder;
        if (convertView == null) {
            // View.inflate with a null root inflates the row without attaching it. ListView
            // attaches it itself.
            convertView = View.inflate(context, R.layout.i_searching_result_profesional, null);
            holder = new ProfessionalViewHolder();

            holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);

            convertView.setTag(holder);
        } else {
            holder = (ProfessionalViewHolder) convertView.getTag();
        }

        YGProfessional professional = getProfessional(position);
        // With a null entry there is no else branch, so a recycled row keeps its previous text and
        // color.
        if (null != professional) {
            // equals is called on professional.id, so each id must be non-null. For example, with
            // selectedId "7" only the row whose id is "7" gets the tint color.
            holder.infoText.setTextColor(context.getResources().getColor(
                    professional.id.equals(selectedId) ? R.color.tint_color
                            : R.color.color_normal_3));
            holder.infoText.setText(professional.name);
        }

        return convertView;
    }

    public class ProfessionalViewHolder {
        TextView infoText;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public void setProfessionals(List<YGProfessional> professionals) {
        // This clears and refills the list held since construction, so the caller's original list
        // also ends up with the new contents.
        this.professionals.clear();
        this.professionals.addAll(professionals);
        notifyDataSetChanged();
    }

}
