/*
 * Shows question-and-answer pairs as an expandable list in which every question group has exactly
 * one child, the answer at the same index in the children list. getGroupView draws each question
 * and animates its arrow. It uses the expanded array to remember which groups were open on the
 * last draw, so the collapse rotation plays once, on the change from open to closed.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.utils.ViewRotator;

import java.util.List;

public class QuestionExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Sized from groups when the adapter is built, so the groups list must not grow afterwards or
	 * indexing by groupPosition goes out of bounds.
	 */
	private boolean [] expanded;
	private List<String> groups;
	private List<String> children;

	private Context context;
	/**
	 * Points at the arrow of the row most recently bound in getGroupView, which then rotates it.
	 */
	private ImageView arrowView;

	public QuestionExpandableAdapter(Context context, List<String> groups,
			List<String> children) {
		super();
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.expanded = new boolean[groups.size()];
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child per group: the answer for that question.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because each group has a single answer, so children needs at
		// least as many entries as groups.
		return children.get(groupPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.custom_service_elv_question, null);
			// 指示器
			this.arrowView = (ImageView) convertView.findViewById(R.id.id_img_status);
			holder = new GroupViewHolder();
			holder.underline = convertView.findViewById(R.id.customer_parent_underline);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_question_title);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
			// 指示器
			this.arrowView = (ImageView) convertView
					.findViewById(R.id.id_img_status);
		}
		// 设置文本
		holder.titleView.setText(groups.get(groupPosition));
		convertView.setId(groupPosition);
		// 如果组展开
		if (isExpanded) { // 展开组
			expanded[groupPosition] = true;
			// Opening rotates with 0 then 90, and the underline is hidden so the question runs
			// straight into its answer.
			ViewRotator.rotateView(arrowView, 0, 90, 0);
			holder.underline.setVisibility(View.GONE);
		} else {
			// 如果上一次展开
			if (expanded[groupPosition]) {
				ViewRotator.rotateView(arrowView, 90, 0, 0);
				expanded[groupPosition] = false;
			} else {
				arrowView.clearAnimation();
			}
			holder.underline.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = View.inflate(context,
					R.layout.custom_service_elv_answer, null);
			holder.answerView = (TextView) convertView.findViewById(R.id.tv_answer_content);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
			// 指示器
			this.arrowView = (ImageView) convertView
					.findViewById(R.id.id_img_status);
		}
		holder.answerView.setText((CharSequence) getChild(groupPosition, childPosition));
		return convertView;
	}

	/** 声明孩子是否可选 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class ChildViewHolder{

		TextView answerView;
	}

	private static class GroupViewHolder{

		View underline;
		TextView titleView;
	}
}
