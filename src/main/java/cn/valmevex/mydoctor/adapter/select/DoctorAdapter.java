package cn.valmevex.mydoctor.adapter.select;

import android.content.Context;

import cn.valmevex.mydoctor.model.YGDoctor;

import java.util.List;

/**
 * Lists doctors to pick from in a popup; the row whose id equals selectedId is highlighted.
 */
public class DoctorAdapter extends SelectAdapter<YGDoctor> {

	public DoctorAdapter(Context context, List<YGDoctor> doctors)
	{
		super(context, doctors);
	}

	public YGDoctor getDoctor(int position)
	{
		return items.get(position);
	}

	@Override
	protected String getName(YGDoctor item) {
		return item.name;
	}
}
