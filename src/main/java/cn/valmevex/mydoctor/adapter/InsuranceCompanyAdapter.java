/*
 * Lists insurance companies as an accordion in which at most one company's plan list is expanded.
 * expandedStates holds a 0/1 flag per position and selectedPosition the expanded index.
 * toggleExpanded flips these and redraws, and the overridden notifyDataSetChanged keeps the flag
 * list in step with the company count. getView reads the flag to show or hide the nested plan
 * ListView, and a tap on a plan reports the company and plan to the InsurancePlanListener.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGInsuranceCompany;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class InsuranceCompanyAdapter extends BaseAdapter
{
    /**
     * -1 means no company is expanded.
     */
    private int selectedPosition = -1;
    private Context context;
    private ArrayList<YGInsuranceCompany> companies;
    private InsurancePlanListener listener;

    @Override
    public Object getItem(int position)
    {
        return getCompany(position);
    }

    /**
     * companies must not be null, since its size is read here. It is held by reference, so the
     * owner can change it and then call notifyDataSetChanged to resync the flags.
     */
    public InsuranceCompanyAdapter(Context context, ArrayList<YGInsuranceCompany> companies, InsurancePlanListener listener)
    {
        this.context = context;
        this.companies = companies;
        this.listener = listener;
        this.expandedStates = new ArrayList<>();
        // expandedStates starts with one collapsed entry per initial company. More entries are
        // added when notifyDataSetChanged sees the count grow past oldCount.
        for (int loop = 0; loop < companies.size(); loop++) {
            expandedStates.add(0);
        }
        this.oldCount = companies.size();
    }

    @Override
    public int getCount()
    {
        return companies.size();
    }

    public YGInsuranceCompany getCompany(int position)
    {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CompanyHolder holder;
        if (convertView == null)
        {
            holder = new CompanyHolder();
            convertView = View.inflate(context, R.layout.item_pay_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.id_insurance_name);
            holder.plansList = (ListView) convertView.findViewById(R.id.id_pay_plans);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_insurance_arrow);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CompanyHolder) convertView.getTag();
        }
        final YGInsuranceCompany company = companies.get(position);
        holder.name.setText(company.name);
        // Positions past the end of the flag list are drawn collapsed.
        int state = expandedStates.size() > position ? expandedStates.get(position) : 0;
        if(state == 1){
            holder.arrow.setImageResource(R.drawable.insurance_arrow_up);
            holder.plansList.setVisibility(View.VISIBLE);
        }else{
            holder.arrow.setImageResource(R.drawable.insurance_arrow_down);
            holder.plansList.setVisibility(View.GONE);
        }


        // A new plan adapter is set on every bind, so a recycled row always shows the plans of its
        // current company.
        holder.plansList.setAdapter(new InsurancePlanAdapter(context, company.plans));
        holder.plansList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int planPosition, long id)
            {
                // planPosition indexes company.plans directly because the nested list is built
                // from exactly that list.
                listener.onPlanSelected(company, company.plans.get(planPosition));
            }
        });
        return convertView;
    }

    public void toggleExpanded(int position) {
        LogUtils.error("tag","position == "+position);
        LogUtils.error("tag","spreadPositions == "+expandedStates.size());
        // Positions without a flag are ignored and nothing is redrawn.
        if (expandedStates.size() <= position) {
            return;
        }
        // Example: with company 2 expanded, toggling 4 sets flag 4 to 1, resets flag 2 to 0 and
        // makes 4 the selection. Toggling 4 again collapses it and sets the selection to -1.
        if (expandedStates.get(position) == 1) {
            expandedStates.set(position, 0);
            selectedPosition = -1;
        }else {
            expandedStates.set(position, 1);
            if (selectedPosition >= 0) {
                expandedStates.set(selectedPosition, 0);
            }
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    // 1 marks an expanded company, 0 a collapsed one
    private List<Integer> expandedStates;
    /**
     * Company count seen at the last sync, used to work out how many flags to append.
     */
    private int oldCount;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Example: oldCount 5 and newCount 3 clears the flags and sets oldCount to 0, so the loop
        // adds 3 fresh zeros. oldCount 3 and newCount 5 keeps the existing flags and appends 2
        // zeros.
        int newCount = getCount();
        // When the list shrinks, all entries are reset to collapsed for the new count; when it
        // grows, collapsed entries are appended for the new companies.
        if (newCount < oldCount) {
            expandedStates.clear();
            oldCount = 0;
            selectedPosition = -1;
        }
        if (newCount -oldCount > 0) {
            for (int loop = 0; loop < newCount - oldCount; loop++) {
                expandedStates.add(0);
            }
        }
        // Stores the count just synced so the next call compares against it.
        oldCount = getCount();
        LogUtils.error("tag",expandedStates.size()+"---");
        LogUtils.error("tag",oldCount+"  oldCount---");
        LogUtils.error("tag",newCount+"  newCount---");

    }

    class CompanyHolder
    {
        TextView name;
        ListView plansList;
        ImageView arrow;
    }

    public interface InsurancePlanListener
    {
        void onPlanSelected(YGInsuranceCompany company, YGInsurancePlan plan);
    }

}
