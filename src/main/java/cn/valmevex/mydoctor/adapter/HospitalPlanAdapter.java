/*
 * Lists the hospitals of an insurance plan and delegates each row's drawing to an
 * InsureDetailHospitalCell. Before binding, it copies the entry's percent and floating values into
 * a fresh YGInsurancePlan. It then hangs that plan and the entry itself on the nested YGHospital,
 * so the shared hospital model is changed as a side effect of drawing. setHospitals swaps the
 * whole list and refreshes the view.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.InsureDetailHospitalCell;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.model.YGInsurancePlanHospital;

import java.util.List;

public class HospitalPlanAdapter extends BaseAdapter
{
	private Double minValue = -1.0;
	private Double maxValue = -1.0;
	private Context context;
	private List<YGInsurancePlanHospital> plannedHospitals;

	public HospitalPlanAdapter(Context context, List<YGInsurancePlanHospital> plannedHospitals , Double minValue ,Double maxValue)
	{
		this.context = context;
		this.plannedHospitals = plannedHospitals;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	@Override
	public int getCount()
	{
		return plannedHospitals.size();
	}

	@Override
	public Object getItem(int position)
	{
		return plannedHospitals.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HospitalViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.c_base_hospital_list, null);
			holder = new HospitalViewHolder();
			// The cell is built from the context alone, not from the inflated row; the row is
			// handed to it on each bind call.
			holder.cell = new InsureDetailHospitalCell(context);
			convertView.setTag(holder);
		} else {
			holder = (HospitalViewHolder) convertView.getTag();
		}
		
		YGInsurancePlanHospital plannedHospital = plannedHospitals.get(position);
		// A null entry or a null nested hospital skips binding, so a reused row keeps whatever the
		// cell last drew into it.
		if(plannedHospital != null){
			YGHospital hospital = plannedHospital.hospital;
			if(hospital != null ){
				if(holder.cell != null){
					// A new plan object is created on every bind, so the hospital always reflects
					// the entry's current percent and floating values.
					YGInsurancePlan insurancePlan = new YGInsurancePlan();
					insurancePlan.percent = plannedHospital.percent;
					insurancePlan.floating = plannedHospital.floating;
					
					hospital.insurancePlan = insurancePlan;
					hospital.insurance = plannedHospital;
					holder.cell.bind(hospital,convertView);
				}
			}
		}
		return convertView;
	}
	
	public void setHospitals(List<YGInsurancePlanHospital> hospitals)
	{
		// A null list is ignored, and the adapter keeps showing the previous list.
		if (hospitals == null) return;
		
		this.plannedHospitals = hospitals;
		notifyDataSetChanged();
	}
	
	private class HospitalViewHolder
	{
		InsureDetailHospitalCell cell;
	}
}
