package cn.valmevex.mydoctor.adapter.select;

import android.content.Context;

import cn.valmevex.mydoctor.model.YGDepartment;

import java.util.List;

/**
 * Lists departments to pick from in a popup; the row whose id equals selectedId is highlighted.
 */
public class DepartmentAdapter extends SelectAdapter<YGDepartment> {

	public DepartmentAdapter(Context context, List<YGDepartment> departments)
	{
		super(context, departments);
	}

	public YGDepartment getDepartment(int position)
	{
		return items.get(position);
	}

	@Override
	protected String getName(YGDepartment item) {
		return item.name;
	}
}
