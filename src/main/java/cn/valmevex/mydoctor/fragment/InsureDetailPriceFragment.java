/*
 * Shows the price rows held in an insurance plan's meta and the plan's note. initData reads the
 * plan, sets up the empty view, then builds the list. setupNoteFooter writes the note into the
 * empty layout's note view and into an inflated footer, and adds the footer only when the adapter
 * has rows.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.PricePlanAdapter;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.view.widget.ListScrollEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 保险详情-保险条价
 */
public class InsureDetailPriceFragment extends BaseFragment {

    private YGInsurancePlan insurancePlan;
    private ListView listView;
    private TextView emptyTitleView;
    private View emptyLayout;
    /**
     * 创建实例
     */
    public static InsureDetailPriceFragment newInstance(YGInsurancePlan insurancePlan) {
        InsureDetailPriceFragment fragment = new InsureDetailPriceFragment();
        Bundle args = new Bundle();
        args.putParcelable("plan", insurancePlan);
        fragment.setArguments(args);
        return fragment;
    }

    public InsureDetailPriceFragment() {
        super(R.layout.f_insure_detail_price);
    }
    @Override
    protected void initData() {
        // Relies on newInstance having set the "plan" argument.
        this.insurancePlan=getArguments().getParcelable("plan");
        // Runs first because setupListView toggles the empty layout; at this point the adapter is
        // still null, so the empty layout is never added as a footer.
        setupEmptyView();
        setupListView();
    }

    private PricePlanAdapter adapter;

    private void setupListView() {
        listView=(ListView)findView(R.id.list_view);
        // Inflated on every setup; it is attached only when setupNoteFooter finds a note and rows.
        View foot= View.inflate(context,R.layout.foot_price_introduct,null);
        // Non-empty meta gives price rows; otherwise the adapter starts empty and the empty layout
        // shows.
        if (insurancePlan!=null&&insurancePlan.meta!=null
                &&insurancePlan.meta.size()>0){
            emptyLayout.setVisibility(View.GONE);
            adapter=new PricePlanAdapter(getActivity(),insurancePlan.meta);
        }else {
            emptyLayout.setVisibility(View.VISIBLE);
            adapter=new PricePlanAdapter(getActivity(), new ArrayList<>());
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                EventBus.getDefault().post(ListScrollEvent.fromView(view));
            }
        });
        // Called after setAdapter so the adapter's row count decides whether the footer is added.
        setupNoteFooter(foot,R.id.insure_detail_price_tv);
    }

    private void setupEmptyView() {
        emptyLayout= findView(R.id.empty_layout);
        emptyTitleView=(TextView)emptyLayout.findViewById(R.id.empty_title_tv);
        emptyTitleView.setText(context.getResources().getString(R.string.insure_detail_no_prices));
        setupNoteFooter(emptyLayout,R.id.tv_empty_note);
    }

    private void setupNoteFooter(View parentView,int id) {
        TextView tvFootNote=(TextView)parentView.findViewById(id);
        // The note is skipped when it is null, empty, or the literal text "null".
        if (insurancePlan!=null&&!TextUtils.isEmpty(insurancePlan.note)&&!"null".equals(insurancePlan.note)){
            // Prefixes the note with a newline and puts it into the insure_note_title format.
            String note=String.format(context.getResources().getString(R.string.insure_note_title),"\n"+insurancePlan.note);
            tvFootNote.setText(note);
            // The footer is attached only when the list has at least one row.
            if (adapter!=null&&adapter.getCount()>0){
                listView.addFooterView(parentView);
            }
        }
    }
}
