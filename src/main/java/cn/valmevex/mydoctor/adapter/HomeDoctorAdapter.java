/*
 * Feeds a list of doctors to the EntityListAdapter base class, registering YGDoctor with a single
 * row layout. Each row is built as a HomeDoctorListCell, using the inflater created from the
 * context passed to the constructor.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.HomeDoctorListCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGDoctor;

import java.util.List;

public class HomeDoctorAdapter extends EntityListAdapter {

	private Context context;

	public HomeDoctorAdapter(Context context) {
		this.context = context;
		super.setInflater(LayoutInflater.from(this.context));
	}
	
	public void setDoctors(List<YGDoctor> doctors){
		super.setItems((List) doctors);
	}

	@Override
	protected void registerViewTypes(ViewTypes viewTypes) {
		viewTypes.addType(YGDoctor.class, R.layout.ai_home_doctor_list);
	}

	@Override
	protected ListViewCell createCell(Class cellClass) {
		// cellClass is ignored, which matches the single row type registered above.
		return new HomeDoctorListCell(context);
	}
}
