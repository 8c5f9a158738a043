/*
 * Fills a grid with professionals followed by one extra "more" cell. getCount reports one more
 * than the list size, getProfessional returns null for that final index, and getView turns the
 * null into the "more" layout. Real entries get an optional icon and a name. Each cell is resized
 * to a square whose side is the screen width divided by the column count given to the constructor.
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
import cn.valmevex.mydoctor.model.YGProfessional;

import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalAdapter3 extends BaseAdapter
{
    /**
     * This empty list is replaced by the constructor argument, which is kept by reference.
     */
    private List<YGProfessional> professionals = new ArrayList<>();
    private Context context;
    private int columns;

    @Override
    public Object getItem(int position)
    {
        return getProfessional(position);
    }

    public ProfessionalAdapter3(Context context, List<YGProfessional> professionals,int columns)
    {
        super();
        this.professionals = professionals;
        this.context = context;
        this.columns = columns;
        // A column count of zero or less becomes 1, which also keeps the width division in getView
        // from dividing by zero.
        if (this.columns<=0)
            this.columns=1;
    }

    @Override
    public int getCount()
    {
        // Example: 5 professionals give 6 cells, the last one, at position 5, being "more".
        return professionals.size()+1;
    }

    // the extra last cell has no professional and shows the "more" entry
    public YGProfessional getProfessional(int position)
    {
        // Only the index equal to the size returns null; other out-of-range positions fall through
        // to the list and throw.
        if (position==professionals.size()) return null;
        return professionals.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ProfessionalHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.i_hot_professional, null);
            holder = new ProfessionalHolder();
            holder.root = (LinearLayout) convertView.findViewById(R.id.ll_all);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_professional);
            holder.name = (TextView) convertView.findViewById(R.id.tv_professional_name);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.ll_more);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ProfessionalHolder) convertView.getTag();
        }
        YGProfessional professional = getProfessional(position);
        // The cast requires ll_all to sit inside a LinearLayout. Example: on a screen 1080 pixels
        // wide with 4 columns, each cell becomes 270 by 270.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.root.getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth() / columns;
        layoutParams.height =  ScreenUtil.getScreenWidth() / columns ;
        holder.root.setLayoutParams(layoutParams);
        // Each branch sets the visibility of the icon, name and more layout, so a recycled cell
        // that switches between "more" and a professional shows no leftover views.
        if (professional==null){
            holder.icon.setVisibility(View.GONE);
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(context.getResources().getString(R.string.a_register_doctor_more_professional));
            holder.moreLayout.setVisibility(View.VISIBLE);
         }else {
            holder.name.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            if (StringUtils2.isNullOrEmpty(professional.icon)) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                // The dimension is converted to pixels and rounded to the nearest whole pixel by
                // adding 0.5 before truncating. Width and height use the same dimension, so the
                // icon is requested square.
                int w = (int) (context.getResources().getDimension(R.dimen.normal_width_24) + 0.5);
                int h = (int) (context.getResources().getDimension(R.dimen.normal_width_24) + 0.5);
                ImageLoader.INSTANCE.loadScaledImageWithoutPlaceholder(professional.icon, holder.icon, 2, w, h, -1);
            }
            holder.name.setText(professional.name);
        }
        return convertView;
    }

    private class ProfessionalHolder
    {
        LinearLayout root,moreLayout;
        ImageView icon;
        TextView name;
    }
}
