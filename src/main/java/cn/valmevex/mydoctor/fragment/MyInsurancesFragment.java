/*
 * Shows the user's insurance plans in a list loaded from an API data source, with an advertisement
 * pager as a list header and a pinned card over the list that mirrors the topmost visible
 * insurance. The scroll listener picks the first visible row, binds it into the card through
 * onItemSelected and bindInsuranceDetail, and pushes the card upward as the next row reaches it.
 * Deletions from list cells and from the card's edit view both go through one shared
 * DeleteListener, which broadcasts the removal, updates stored plan and payment data and may
 * reload. The empty view's add button opens AddInsuranceActivity with request code 1, and its
 * return triggers refreshData.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.AddInsuranceActivity;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.cell.MyInsurancesCell;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.InsurancePrefs;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.view.buiness.ValidateInsurancesEditView;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class MyInsurancesFragment extends SimpleListFragment<YGInsuranceItem> implements View.OnClickListener {
    private String nullResponseText;
    private ValidateInsurancesEditView insuranceEditView;

    private Button goToButton;

    private LinearLayout sectionCardLayout;

    private TextView planNameView;

    /**
     * Adapter position of the insurance last shown in the card, or -1 until the first scroll
     * selects one; tapping the plan name scrolls back to it.
     */
    private int selectedIndex = -1;

    AdvertiseViewPager advertiseViewPager;
    View advertiseContainer;
    /**
     * Reused for every analytics event and cleared before each use.
     */
    private HashMap<String, String> eventParams = new HashMap<>();
    AdvertisePagerAdapter advertisePagerAdapter;

    public static MyInsurancesFragment newInstance () {
        return new MyInsurancesFragment ();
    }

    public MyInsurancesFragment () {
        // Hands the base class the layout resource, two view ids and a false flag.
        super (R.layout.f_insure_list, R.id.srl_lv_parent, R.id.lv_data, false);
        // The list's rows are fetched from the "/app.myInsuranceItem" API path.
        dataSource = new SimpleListFragment.ApiDataSource ("/app.myInsuranceItem");
    }

    private DeleteListener deleteListener;

    /**
     * The order matters: views and deleteListener are set up before refreshData loads rows, so
     * cells built by createCell get a non-null listener.
     */
    @Override
    protected void onContentReady () {
        super.onContentReady ();
        initContentViews ();
        refreshData ();
    }

    private void initContentViews () {
        sectionCardLayout = (LinearLayout) rootView.findViewById (R.id.section_card_rl);
        planNameView = (TextView) rootView.findViewById (R.id.insurance_plan_name_tv);
        insuranceEditView = (ValidateInsurancesEditView) findView (R.id.viev_insurance);
        planNameView.setOnClickListener (this);

        // Captured so the anonymous listener below can reach the fragment's fields and methods.
        final MyInsurancesFragment fragment = this;
        View emptyView = View.inflate (getActivity (),
                                       R.layout.f_insure_empty_layout,
                                       null);
        // The empty-state layout is handed to showView, and the add button is looked up inside it.
        showView (emptyView);
        goToButton = (Button) emptyView.findViewById (R.id.go_to_btn);
        goToButton.setOnClickListener (this);
        // Shared by every list cell (createCell) and by the card's edit view
        // (bindInsuranceDetail), so both delete paths run the same steps.
        deleteListener = new DeleteListener ()
        {
            @Override
            public void onInsuranceDeleted (YGInsuranceItem item) {
                if (item != null) {
                    Intent intent = new Intent ();
                    intent.setAction ("action_entity_deleted");

                    // Type and id let receivers of the broadcast tell which entity was removed.
                    intent.putExtra ("entity_type",
                                     Entity.getEntityType (YGInsuranceItem.class));
                    intent.putExtra ("entity_id", item.id);

                    fragment.getActivity ().sendBroadcast (intent);
                    // The deleted id is also passed to StaticDataLoader2 so its stored plans drop
                    // the same insurance.
                    StaticDataLoader2.getInstance ().deleteInsurancePlans (item.id);
                    ToastUtils.showSuccessToast (fragment.hostActivity,
                                     fragment.hostActivity.getResources ()
                                                   .getString (R.string.insure_delete_success));
                    //删除的是当前选中的保险时，清除保险信息并恢复为自费
                    String currentInsuId = InsurancePrefs.getPaymentValue (fragment.hostActivity,
                            "select_insurance_id");
                    if (TextUtils.equals (currentInsuId, item.id)){
                        InsurancePrefs.clearInsuranceInfo (fragment.hostActivity);
                        InsurancePrefs.saveInsuranceType (fragment.hostActivity, "select_insurance_company_type_pay_self");
                    }
                    // The list is reloaded only when the data source holds exactly 2 items (the
                    // last insurance and the load-more row), so it shows as empty; otherwise the
                    // deleted-entity broadcast above drops the row.
                    if (fragment.dataSource.getCount () == 2) {
                        fragment.refreshData ();
                    }
                }else {
                    // A null item carries no id to broadcast, so the whole list is reloaded
                    // instead.
                    fragment.refreshData ();
                }
            }

        };

        //滚动时让顶部的保险卡片跟随当前可见的保险
        setListScrollListener (new AbsListView.OnScrollListener (){
            // Index of the last header row, read once when the listener is created. With one
            // header it is 0, so rows at position 0 hide the card; with no headers it is -1 and no
            // position can hide it.
            private int headerPosition = listView.getHeaderViewsCount () - 1;
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll (AbsListView view, int firstVisibleItem,
                                  int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem <= headerPosition) {
                    hideSectionCard ();
                }
                else {
                    //判断最后一个元素：位置不超出列表
                    if (firstVisibleItem + 1 == totalItemCount){
                        firstVisibleItem = Math.min (firstVisibleItem + 1, totalItemCount - 1);
                    }
                    // Non-insurance rows that return null are ignored by onItemSelected, leaving
                    // the card unchanged.
                    onItemSelected ((YGInsuranceItem)view.getItemAtPosition (firstVisibleItem),
                                  firstVisibleItem);
                    // Looks for the visible child whose view id equals firstVisibleItem. If none
                    // matches, topChildPos stays -1 and getChildAt(-1) returns null, so the else
                    // branch resets the card's margin.
                    int topChildPos = -1;
                    for (int childIndex = 0; childIndex < visibleItemCount; ++childIndex){
                        if (view.getChildAt (childIndex).getId () == firstVisibleItem){
                            topChildPos = childIndex;
                            break;
                        }
                    }
                    View sectionBelow = view.getChildAt (topChildPos);
                    if (sectionBelow != null){
                        // Push-up effect: while the row's top lies within the card's height plus
                        // top padding, the card gets a negative top margin. For example, height
                        // 120 plus padding 10 gives 130; a row top of 50 sets the margin to 50 -
                        // 130 = -80, moving the card up 80 px.
                        final int top = sectionBelow.getTop ();
                        final int bottomMargin = sectionCardLayout.getMeasuredHeight () + sectionCardLayout.getPaddingTop ();
                        if (top <= bottomMargin && top > 0) {
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins (0, top - bottomMargin, 0, 0);
                            sectionCardLayout.setLayoutParams (lp);
                        }
                        else {
                            // Row top at 0 or below, or beyond the card's height, puts the card
                            // back at margin 0.
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins (0, 0, 0, 0);
                            sectionCardLayout.setLayoutParams (lp);
                        }
                    }
                    else {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins (0, 0, 0, 0);
                        sectionCardLayout.setLayoutParams (lp);
                    }
                }
            }
        });

    }

    @Override
    protected void registerCellTypes (EntityListAdapter.ViewTypes viewTypes) {
        // Only one row type is registered, which is why createCell ignores viewType.
        viewTypes.addType (YGInsuranceItem.class, R.layout.c_insurance_list);
    }

    @Override
    protected ListViewCell createCell (Class viewType) {
        // Each cell gets the same shared deleteListener.
        return new MyInsurancesCell (getActivity (), deleteListener);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The text is read from resources once, when the fragment is created.
        nullResponseText = getActivity ().getResources ().getString (R.string.insure_response_null);
    }

    private void onItemSelected (YGInsuranceItem item, int index) {
        if (item == null){
            return;
        }
        // Recorded before the card is shown so a tap on the plan name can scroll back to this row.
        selectedIndex = index;
        showViewById (R.id.section_card_rl);
        bindInsuranceDetail (item);
    }


    private void bindInsuranceDetail (final YGInsuranceItem item) {
        // The edit view's own delete callback forwards only non-null items. A null deletion is
        // dropped here, unlike the shared listener, which reloads on null.
        insuranceEditView.bind (getActivity(), item, new ValidateInsurancesEditView.DeleteListener() {
            @Override
            public void onDeleted(YGInsuranceItem item) {
                if (item != null && deleteListener != null){
                    deleteListener.onInsuranceDeleted (item);
                }
            }
        });
        // A null or empty plan name falls back to the insurance_personal1 string.
        if (!StringUtils2.isNullOrEmpty ((CharSequence) item.name)){
            planNameView.setText (item.name);
        }else {
            planNameView.setText (getString (R.string.insurance_personal1));
        }


    }

    private void hideSectionCard () {
        hideViewById (R.id.section_card_rl);
    }

    /**
     * Builds and attaches the ad header itself through loadAdvertisements, then returns null
     * instead of a view.
     */
    @Override
    protected View createHeader () {
        loadAdvertisements ();
        return null;
    }

    private void loadAdvertisements () {
        advertiseContainer = layoutInflater.inflate (R.layout.inflate_advertise_view, null);
        advertiseViewPager = (AdvertiseViewPager) advertiseContainer.findViewById (R.id.avp_advertise);
        // Both callbacks post their view changes through runOnUiThread before touching the pager
        // or its container.
        AdvertisementManager.loadAdvertisements (5, "", new AdvertisementManager.LoadCallback()
        {
            @Override
            public void onDataLoaded (final List<YGAdvertisement> ads) {
                MyInsurancesFragment.this.hostActivity.runOnUiThread (new Runnable ()
                {
                    @Override
                    public void run () {
                        // The adapter is created on the first successful load and reused on later
                        // ones, which only replace its list.
                        if (advertisePagerAdapter == null) {
                            advertisePagerAdapter = new AdvertisePagerAdapter (getActivity ());
                        }
                        advertisePagerAdapter.setAdvertisements (ads);
                        advertiseViewPager.setAdapter (advertisePagerAdapter);
                        advertiseContainer.setVisibility (View.VISIBLE);
                        advertiseViewPager.setVisibility (View.VISIBLE);
                        // Auto-scroll starts only with two or more ads; a single ad stays still.
                        if (ads.size () > 1){
                            advertiseViewPager.startAutoScroll ();
                        }

                    }
                });
            }

            @Override
            public void onNoData () {
                MyInsurancesFragment.this.hostActivity.runOnUiThread (new Runnable ()
                {
                    @Override
                    public void run () {
                        // With no ads, the container is hidden but remains attached as a list
                        // header.
                        advertiseContainer.setVisibility (View.GONE);
                        advertiseViewPager.setVisibility (View.GONE);
                    }
                });
            }
        });
        // The header is added right away, before any ads arrive; the callbacks only change its
        // visibility and content later.
        listView.addHeaderView (advertiseContainer);
    }

    public interface DeleteListener{
        public void onInsuranceDeleted (YGInsuranceItem item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: it starts in onResume and ends in onPause.
        MobclickAgent.onPageStart("MyInsurancesFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyInsurancesFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.insurance_plan_name_tv:
                // Scrolls over 500 ms so the selected insurance row sits at the top of the list,
                // then hides the card, since the row itself is now in view.
                listView.smoothScrollToPositionFromTop (selectedIndex, 0, 500);
                hideSectionCard ();
                break;
            case R.id.go_to_btn:
                eventParams.clear();
                eventParams.put("Add_Insure", "Add_Insure");
                MobclickAgent.onEvent(getActivity(), "Insure_Mine", eventParams);
                // The same add-insurance event is also reported through Baidu's StatService.
                StatService.onEvent(getActivity(), "Insure_Mine", "添加保险");
                Intent intent = new Intent(getActivity(), AddInsuranceActivity.class);
                // Request code 1 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
                break;

        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // Any result code for request 1, including a cancel, reloads the list.
        switch (requestCode){
            case 1:
                refreshData ();
                break;
        }
    }
}
