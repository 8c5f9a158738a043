/*
 * Shows a list of missions grouped by category, and shares the caller's list rather than copying
 * it. A row shows a category header when it is the first row or when its categoryId differs from
 * the row before it, so missions of one category must be adjacent to form one group. Tapping a
 * row's integral area fetches that mission's detail through ApiRequest, and the handler opens a
 * dialog with the description and completion state.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGMission;
import cn.valmevex.mydoctor.utils.DoubleClickChecker;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import java.util.List;

public class MissionListAdapter extends BaseAdapter {

    private Context context;
    private List<YGMission> missions;

    public MissionListAdapter(Context context, List<YGMission> missions) {
        this.context = context;
        this.missions = missions;
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Object getItem(int position) {
        return getMission(position);
    }

    public YGMission getMission(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MissionViewHolder missionViewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.i_integral_task_list, null);
            missionViewHolder = new MissionViewHolder();
            missionViewHolder.splitView = view.findViewById(R.id.v_split);
            missionViewHolder.itemTitleView = (TextView) view.findViewById(R.id.tv_item_title);
            missionViewHolder.dividerView = view.findViewById(R.id.v_divider);
            missionViewHolder.integralLayout = (LinearLayout) view.findViewById(R.id.ll_integral);
            missionViewHolder.integralView = (TextView) view.findViewById(R.id.tv_integral);
            missionViewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(missionViewHolder);
        } else {
            missionViewHolder = (MissionViewHolder) view.getTag();
        }

        final YGMission mission = getMission(position);

        String missionCategoryId = mission.categoryId;
        // Row 0 always gets a header but no split spacer. For categories A, A, B: row 0 shows a
        // header without a split, row 1 shows none, and row 2 shows a split plus a header.
        if (position == 0) {
            missionViewHolder.splitView.setVisibility(View.GONE);
            missionViewHolder.itemTitleView.setText(mission.category.name);
            missionViewHolder.itemTitleView.setVisibility(View.VISIBLE);
            missionViewHolder.dividerView.setVisibility(View.VISIBLE);
        } else if (position > 0) {
            YGMission lastMission = getMission(position - 1);
            // This compares with the previous row only, so the current row's categoryId must be
            // non-null.
            if (missionCategoryId.equals(lastMission.categoryId)) {
                // Every branch sets all three visibilities explicitly, because a recycled holder
                // keeps whatever state it had in its previous row.
                missionViewHolder.splitView.setVisibility(View.GONE);
                missionViewHolder.itemTitleView.setVisibility(View.GONE);
                missionViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                missionViewHolder.splitView.setVisibility(View.VISIBLE);
                missionViewHolder.itemTitleView.setVisibility(View.VISIBLE);
                missionViewHolder.dividerView.setVisibility(View.VISIBLE);
                missionViewHolder.itemTitleView.setText(mission.category.name);
            }
        }

        // A final copy is needed so the anonymous listener can capture the holder.
        final MissionViewHolder clickHolder = missionViewHolder;
        // The listener is replaced on every bind, so a recycled row acts on its current mission
        // rather than an earlier one.
        missionViewHolder.integralLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // view点击事件
                if (DoubleClickChecker.isRapidClick(clickHolder.integralLayout)) {
                    return;
                } else {
                    loadMissionDetail(mission.id);
                }
            }
        });

        // The mission's score is passed as a format argument to the string resource.
        missionViewHolder.integralView.setText(context.getResources().getString(R.string.a_integral_task_list_integral, mission.score));
        missionViewHolder.titleView.setText(mission.title);

        return view;
    }

    protected void showMissionDialog(YGMission mission) {
        if (mission != null) {
            String description = mission.desc;
            // Only an exact, case-sensitive "COMPLETED" counts as completed, and status must be
            // non-null.
            boolean isCompleted = mission.status.equals("COMPLETED");

            DialogHelper.showIntegralTaskDialog(context, description, isCompleted, true);
        }
    }

    protected void loadMissionDetail(String id) {
        // The mission id goes to the request along with the detail path, and the reply arrives as
        // a YGMission in handleData.
        new ApiRequest("/missions/:id/detail", id, new HttpResponseHandler<YGMission>() {

            @Override
            public void handleData(YGMission m) {
                // A null reply is ignored, so no dialog opens.
                if (m != null) {
                    showMissionDialog(m);
                }
            }
        });
    }

    /**
     * Each inflated row view gets one holder, which caches its child views so later binds skip
     * findViewById.
     */
    private class MissionViewHolder {

        TextView titleView;
        TextView integralView;
        LinearLayout integralLayout;
        View dividerView;
        TextView itemTitleView;
        View splitView;
    }
}
