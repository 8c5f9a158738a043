package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGProfessional;

import java.util.List;

/**
 * Departments and their sub-departments. Child slot 0 stands for the department itself, so child
 * n is children[n - 1]. The selected group and child are highlighted (-1: none).
 */
public class DepartmentExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<YGProfessional> departments;
    private int selectedGroup = -1;
    private int selectedChild = -1;

    /**
     * fromSymptom tells that the screen was opened from a symptom; the list looks the same either
     * way.
     */
    public DepartmentExpandableAdapter(Context context, List<YGProfessional> departments, boolean fromSymptom) {
        this.context = context;
        this.departments = departments;
    }

    public void setSelected(int group, int child) {
        selectedGroup = group;
        selectedChild = child;
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public int getSelectedChild() {
        return selectedChild;
    }

    @Override
    public int getGroupCount() {
        return departments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<YGProfessional> children = departments.get(groupPosition).children;
        return 1 + (children == null ? 0 : children.size());
    }

    @Override
    public YGProfessional getGroup(int groupPosition) {
        return departments.get(groupPosition);
    }

    @Override
    public YGProfessional getChild(int groupPosition, int childPosition) {
        return childPosition == 0 ? getGroup(groupPosition) : getGroup(groupPosition).children.get(childPosition - 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(convertView, android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition).name,
                groupPosition == selectedGroup);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String name = childPosition == 0 ? context.getString(R.string.choice_department_all) : getChild(groupPosition, childPosition).name;
        return row(convertView, android.R.layout.simple_list_item_1, name,
                groupPosition == selectedGroup && childPosition == selectedChild);
    }

    private View row(View convertView, int layout, String text, boolean selected) {
        TextView view = (TextView) (convertView instanceof TextView ? convertView : View.inflate(context, layout, null));
        view.setText(text);
        view.setTextColor(context.getResources().getColor(selected ? R.color.tint_color : R.color.color_normal_3));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
