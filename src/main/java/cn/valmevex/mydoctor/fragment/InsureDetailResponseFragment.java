/*
 * Shows an insurance plan's attributes as an expandable list, with one group per attribute
 * category and that attribute's duty list as its children. The plan is handed over through the
 * static pendingPlan, which newInstance sets and initData takes once. initData then wires the list
 * listeners before building the adapter, because populateAdapter needs listView from
 * setupGroupList. Every group starts expanded; after that, expanding one group collapses all the
 * others, and each scroll of the list is posted as a ListScrollEvent on the default EventBus.
 */
package cn.valmevex.mydoctor.fragment;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.ExpandableDutyAdapter;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.YGAttributeDuty;
import cn.valmevex.mydoctor.model.YGInsuranceAttribute;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.view.widget.ListScrollEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InsureDetailResponseFragment extends BaseFragment {

    private Activity activity;
    /**
     * Stays true while populateAdapter expands the groups so the expand listener does not collapse
     * them; it becomes false once the last group is expanded, and stays true if there are no
     * groups.
     */
    public boolean firstLoad = true;

    private List<String> categories;
    private List<List<YGAttributeDuty>> dutyLists;
    private ExpandableDutyAdapter adapter;
    private YGInsurancePlan plan;
    private ExpandableListView listView;
    /**
     * Static handoff slot shared by every instance; a second newInstance call before the first
     * fragment's initData overwrites the first plan.
     */
    public static YGInsurancePlan pendingPlan;



    public InsureDetailResponseFragment(){
        super(R.layout.f_insurance_detail);
    }

    public static InsureDetailResponseFragment newInstance(YGInsurancePlan plan){
        InsureDetailResponseFragment fragment = new InsureDetailResponseFragment();
        pendingPlan = plan;
        return fragment;
    }

    @Override
    protected void initData() {
         this.activity= this.getActivity();
        // The slot is read once and then cleared; if it is empty, plan keeps its current value,
        // which is null on a new fragment, and the list shows no groups.
        if (pendingPlan != null) {
            plan = pendingPlan;
            pendingPlan = null;
        }
        setupGroupList();
        populateAdapter();
    }

    private void setupGroupList(){
        listView = (ExpandableListView)findView(R.id.expandable);
        listView.setGroupIndicator(null);
        // Kept so the anonymous listener can reach this fragment's adapter through getAdapter.
        final InsureDetailResponseFragment fragment = this;
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                              @Override
                                              public void onGroupExpand(int groupPosition) {
                                                  // Accordion behaviour: with 3 groups, expanding
                                                  // group 1 collapses groups 0 and 2.
                                                  if(!firstLoad){
                                                      int groupCount = getAdapter(fragment).getGroupCount();
                                                      for(int i = 0; i< groupCount; i++){
                                                          if(groupPosition != i){
                                                              listView.collapseGroup(i);
                                                          }
                                                      }
                                                  }
                                              }
                                          }
            );
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // onScroll fires repeatedly while the list moves, so an event is posted for each
                // callback, not once per gesture.
                EventBus.getDefault().post(ListScrollEvent.fromView(absListView));
            }

        });
    }

    private void populateAdapter(){
        categories = new ArrayList<>();
        dutyLists = new ArrayList<>();

        // A null plan or null attribute list leaves both lists empty, so the adapter has zero
        // groups.
        if(plan!=null && plan.attributes!=null){
            collectAttributes(plan);
        }

        adapter = new ExpandableDutyAdapter(activity, categories, dutyLists);
        listView.setAdapter(adapter);
        // Expands every group in turn; firstLoad flips only after the last expandGroup call, so
        // none of these calls collapses its siblings.
        for(int i = 0; i < adapter.getGroupCount(); i++){
            listView.expandGroup(i);
            if(i == adapter.getGroupCount()-1){
                firstLoad = false;
            }
        }
    }

    private void collectAttributes(YGInsurancePlan plan){
        // Null attributes are skipped, so categories and dutyLists stay index-aligned: group i
        // takes its title from categories[i] and its children from dutyLists[i].
        for (YGInsuranceAttribute attribute : plan.attributes) {
            if(attribute!=null) {
                categories.add(attribute.category);
                dutyLists.add(attribute.duty_list);
            }
        }
    }
    static ExpandableDutyAdapter getAdapter(InsureDetailResponseFragment fragment){
        return fragment.adapter;
    }

}
