/*
 * Shows the insurance list screen: a navigation bar, a sort/filter strip and a paged list are
 * mounted as child fragments, and a right-hand drawer collects company, cover-type and price
 * filters. Taps on the strip flip sort directions and reload the list, and the strip's filter
 * callback is the only place that opens the drawer, which is locked against gestures. Confirming
 * pushes the drawer's choices into the list fragment, reloads it and copies them into an
 * InsuranceFilter. Opening the drawer, or closing it without confirming, rebuilds the drawer
 * widgets from that saved filter. onStop wipes the widgets and onDestroyView drops the saved
 * filter, while companies are read from a local database on a background task on each onStart.
 */
package cn.valmevex.mydoctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.AddInsuranceActivity;
import cn.valmevex.mydoctor.activity.AddInsuranceCardActivity;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.adapter.InsuranceCompanyAdapter2;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.PagedEntityAdapter;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.InsuranceFilter;
import cn.valmevex.mydoctor.model.YGInsuranceCompany;
import cn.valmevex.mydoctor.utils.ChatNoticeUtils;
import cn.valmevex.mydoctor.utils.KeyboardUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.db.DbException;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DrawerListener to restore or keep drawer state, OnClickListener for the header and
 * every drawer control, and PageListener so a non-empty page hides the empty view.
 */
public class ShowInsuranceFragment extends BaseFragment implements DrawerLayout.DrawerListener,
        View.OnClickListener, PagedEntityAdapter.PageListener {

    /**
     * Sort direction toggles for the strip's three sort callbacks; each callback passes the
     * negation of its flag to sortBy and only then flips it.
     */
    private boolean priceFilterOn = false;
    private boolean outLimitOn = false;
    private boolean inLimitOn = false;

    /**
     * Reused for every analytics event; it is cleared before each put so only one key is sent per
     * event.
     */
    private HashMap<String, String> eventParams = new HashMap<String, String>();

    private NavigationBar navigationBar;

    /**
     * Each sort callback reads its flag before flipping it: with inLimitOn false,
     * onHospitalChanged calls sortBy("inLimit", true), reloads, then sets the flag to true, so the
     * next tap passes false. The three flags are independent, so switching between sort keys keeps
     * each key's last direction.
     */
    private InsureChoiceFragment.FilterListener choiceListener = new InsureChoiceFragment.FilterListener() {
        @Override
        public void onHospitalChanged() {
            listFragment.sortBy("inLimit", !inLimitOn);
            listFragment.reload();
            inLimitOn = !inLimitOn;
        }

        @Override
        public void onDepartmentChanged() {
            listFragment.sortBy("outLimit", !outLimitOn);
            listFragment.reload();
            outLimitOn = !outLimitOn;
        }

        @Override
        public void onFeeChanged() {
            listFragment.sortBy("price", !priceFilterOn);
            listFragment.reload();
            priceFilterOn = !priceFilterOn;
        }

        @Override
        public void onFilterChanged() {
            // The drawer is locked closed against gestures, so this programmatic openDrawer is how
            // it appears; the check skips the call when it is already open.
            if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.openDrawer(Gravity.END);
            }
        }

        @Override
        public void onReset() {
            // Empties the saved filter in place rather than nulling it, so a later drawer open or
            // close restores the widgets to that emptied state; the sort flags are left as they
            // are.
            if (listFragment != null) {
                //重置筛选
                if (filter != null) {
                    filter.setEmpty();
                }
                listFragment.clearAllFilters();
                listFragment.reload();
            }
        }
    };

    private InsureChoiceFragment choiceFragment;
    private InsuranceListFragment listFragment;

    private RelativeLayout addLayout;
    private Button addButton;

    private TextView leftTv;
    private TextView rightTv;

    private DrawerLayout drawerLayout;
    private LinearLayout drawerHeadLayout;

    private ImageView unlimitedImage;
    private LinearLayout unlimitedLayout;
    /**
     * True while the any-company option is on; while true the grid has no checked items, and
     * tapping any grid item turns it off.
     */
    private boolean unlimitedSelected = false;
    private GridView companyGrid;

    private TextView coverTv;
    private TextView notCoverTv;
    private TextView hospitalUnlimitedTv;
    /**
     * -1 for none, 0 for notCoverTv, 1 for coverTv, 2 for hospitalUnlimitedTv; only 0 and 1 become
     * a cost filter on confirm.
     */
    private int coverType = -1;

    private final int SECTION_ONE = 1;
    private final int SECTION_ZERO = 0;
    private final int SECTION_TWO = 2;

    private EditText minPriceEdit;
    private EditText maxPriceEdit;

    private TextView firstSection;
    private TextView secondSection;
    private TextView thirdSection;

    /**
     * -1, or the PRICE_ constant of the preset tier whose bounds currently fill the two price
     * boxes; the text watchers drop it back to -1 once either box stops matching that tier.
     */
    private int feeType = -1;

    private final int PRICE_ZERO = 0;
    private final int PRICE_ONE = 1;
    private final int PRICE_TWO = 2;

    /**
     * Preset bounds read from resources in initDrawer; each Up string goes into the minimum box
     * and each Down string into the maximum box.
     */
    private String priceFirstUp;
    private String priceFirstDown;
    private String priceSecondUp;
    private String priceSecondDown;
    private String priceThirdUp;
    private String priceThirdDown;
    private Button clearChoiceButton;

    private FrameLayout emptyLayout;
    private Button refreshButton;

    private List<YGInsuranceCompany> companies;
    private InsuranceCompanyAdapter2 companyAdapter;

    private int selectedColor;
    private int unselectedColor;

    /**
     * Drawer state as of the last confirm, restored into the widgets on drawer open and on a close
     * without confirm. It is set to null in onDestroyView and recreated in initOtherData or
     * saveFilter.
     */
    private InsuranceFilter filter;

    /**
     * Set by saveFilter on confirm so the following onDrawerClosed keeps the just-applied widgets
     * instead of restoring the saved filter; onDrawerClosed resets it.
     */
    private boolean filterDrawerClosing = false;

    public ShowInsuranceFragment() {
        // BaseFragment gets the layout in which findView below looks up the drawer, the child
        // containers and the empty view.
        super(R.layout.f_insurance_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--onStart");
        // Runs on every start and needs navigationBar and companyGrid, which viewDidLoad creates;
        // as a result the company adapter and company list are rebuilt on each start.
        // super.onStart is called last, after that setup.
        initTitleBar();
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--onStart-->initTitleBar-->initOtherData-->start");
        initOtherData();
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--onStart-->initOtherData->end");

        super.onStart();
    }

    @Override
    protected void viewDidLoad() {
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--viewDidLoad");
        // initDrawer must have run before onStart's initOtherData and onStop's clearAllSelections,
        // because it finds companyGrid and the cover and price views they use.
        initFragments();
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--initFragment");
        initAddButton();
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--initView");

        initEmptyView();

        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--initEmptyView");
        initTopButtons();
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--initDrawerTitle");
        initDrawer();
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--initDrawerView");
    }

    private void initFragments() {
        navigationBar = new NavigationBar();
        // commitAllowingStateLoss lets each commit go through even after the host has saved its
        // state, accepting that the transaction may be lost on restore. choiceFragment gets its
        // listener before it is added.
        getChildFragmentManager().beginTransaction().replace(R.id.insurance_nav_bar, navigationBar).commitAllowingStateLoss();
        choiceFragment = InsureChoiceFragment.newInstance();
        choiceFragment.setListener(choiceListener);
        getChildFragmentManager().beginTransaction().replace(R.id.choice_ll, choiceFragment).commitAllowingStateLoss();
        listFragment = InsuranceListFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.add_insure_fragment, listFragment).commitAllowingStateLoss();
    }

    private void initEmptyView() {
        emptyLayout = (FrameLayout) findView(R.id.empty_ll);
        emptyLayout.addView(createEmptyView());
        // The empty view starts visible only when offline; when online it stays hidden until
        // showEmptyView is called.
        if (PermissionUtils.isOnline()) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    /**
     * PageListener callback; an empty page leaves the empty view as it is.
     */
    @Override
    public void onEmpty() {

    }

    /**
     * A non-empty page hides the empty/offline view, including after a refresh from it.
     */
    @Override
    public void onNotEmpty() {
        hideEmptyView();
    }

    private View createEmptyView() {
        // Inflated without a parent; initEmptyView then adds it to emptyLayout.
        View emptyView = inflater.inflate(R.layout.empty_view_welfare, null);

        refreshButton = (Button) emptyView.findViewById(R.id.btn_refresh_welfare);

        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When online and the list exists, it is reloaded and the empty view stays
                    // until onNotEmpty hides it; when offline a network toast is shown and the
                    // empty view is kept.
                    if (PermissionUtils.isOnline()) {
                        if (listFragment != null) {
                            listFragment.reload();
                        } else {
                            showEmptyView();
                        }
                    } else {
                        ToastUtils.showNetFailToast(activity);
                        showEmptyView();
                    }
                }
            });
        }

        return emptyView;
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on every onStart; the notice dot starts hidden and onResume's refreshNoticeState
     * decides whether to show it.
     */
    private void initTitleBar() {
        navigationBar.setTitle(activity.getResources().getString(R.string.main_tab_name_insurance));
        navigationBar.setRightIcon(R.drawable.welfare_nav_customer_service);
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof BaseEaseMobActivity) {
                    // This only acts when the host is a BaseEaseMobActivity. With the switch off,
                    // a tip is shown; otherwise the click is tracked and customer service opens.
                    if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.custom_service))) {
                        SwitchConfigUtils.showSwitchClosedToast(activity);
                    } else {
                        ServiceEventTracker.trackHomeEvent(activity, "保险_联系客服");
                    }
                }
            }
        });
        navigationBar.setRightNoticeIcon(R.drawable.home_notice);
        navigationBar.hideRightNotice();
    }

    private void initTopButtons() {
        // left_tv clears the drawer widgets and closes the drawer, while right_tv applies and
        // saves the filter; both go through onClick.
        this.rightTv = (TextView) this.findView(R.id.right_tv);
        this.rightTv.setOnClickListener(this);

        this.leftTv = (TextView) this.findView(R.id.left_tv);
        this.leftTv.setOnClickListener(this);
    }

    private void initAddButton() {
        // addLayout is hidden once loadInsuranceItemCount sees at least one item.
        addLayout = (RelativeLayout) findView(R.id.add_fl);
        addButton = (Button) findView(R.id.add_btn);
        addButton.setOnClickListener(this);
    }

    private void initDrawer() {
        //init drawer
        this.drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);

        // LOCKED_CLOSED stops gestures from opening the drawer, while openDrawer calls still work,
        // so the filter strip is the way in.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.drawerLayout.setDrawerListener(this);

        this.drawerHeadLayout = (LinearLayout) findView(R.id.drawer_head_rl);

        // Colours shared by markSelected, markUnselected and the three price tier sections.
        this.selectedColor = getResources().getColor(R.color.insure_bind_btn);
        this.unselectedColor = getResources().getColor(R.color.insure_drawer_hospital);

        this.unlimitedLayout = (LinearLayout) findView(R.id.insurance_company_unlimited_ll);
        this.unlimitedImage = (ImageView) findView(R.id.insurance_company_unlimited_iv);
        this.companyGrid = (GridView) findView(R.id.insurance_company_gl);

        this.coverTv = (TextView) findView(R.id.cover_tv);
        this.notCoverTv = (TextView) findView(R.id.not_cover_tv);
        this.hospitalUnlimitedTv = (TextView) findView(R.id.hospital_unlimited_tv);
        this.minPriceEdit = (EditText) this.findView(R.id.min_price_edt);
        this.maxPriceEdit = (EditText) this.findView(R.id.max_price_edt);

        this.firstSection = (TextView) this.findView(R.id.first_section);
        this.secondSection = (TextView) this.findView(R.id.second_section);
        this.thirdSection = (TextView) this.findView(R.id.third_section);

        this.priceFirstUp = activity.getResources().getString(R.string.insure_price_first_up);
        this.priceFirstDown = activity.getResources().getString(R.string.insure_price_first_down);
        this.priceSecondUp = activity.getResources().getString(R.string.insure_price_second_up);
        this.priceSecondDown = activity.getResources().getString(R.string.insure_price_second_down);
        this.priceThirdUp = activity.getResources().getString(R.string.insure_price_third_up);
        this.priceThirdDown = activity.getResources().getString(R.string.insure_price_third_down);

        this.clearChoiceButton = (Button) this.findView(R.id.clear_choice_btn);

        //listeners
        this.drawerHeadLayout.setOnClickListener(this);
        this.unlimitedLayout.setOnClickListener(this);

        this.coverTv.setOnClickListener(this);
        this.notCoverTv.setOnClickListener(this);
        this.hospitalUnlimitedTv.setOnClickListener(this);

        this.firstSection.setOnClickListener(this);
        this.secondSection.setOnClickListener(this);
        this.thirdSection.setOnClickListener(this);

        this.clearChoiceButton.setOnClickListener(this);

        // Any change to a box that leaves it different from the active tier's preset clears the
        // tier; setText calls from the select methods pass through here as well.
        minPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetMinPriceMark(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        maxPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetMaxPriceMark(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps an existing saved filter across restarts and replaces only a null one, such as after
     * onDestroyView. The item count is fetched only for a logged-in user, so addLayout otherwise
     * stays visible.
     */
    private void initOtherData() {
        if(filter == null){
            filter = new InsuranceFilter();
        }
        initCompanyGrid();
        if (isUserLoggedIn()) {
            loadInsuranceItemCount();
        }
    }

    /**
     * Public hook that resets the choice strip; it does nothing before initFragments has created
     * it.
     */
    public void refreshChoiceFragment() {
        if (choiceFragment != null) {
            choiceFragment.resetAll();
        }
    }

    /**
     * Turning it on clears every grid check and redraws so no company shows as chosen; turning it
     * off leaves the grid empty for fresh picks.
     */
    private void toggleUnlimited() {
        unlimitedSelected = !unlimitedSelected;

        if (unlimitedSelected) {
            companyGrid.clearChoices();
            companyAdapter.notifyDataSetChanged();
            unlimitedImage.setImageResource(R.drawable.insurance_drawer_selected);
        } else {
            unlimitedImage.setImageResource(R.drawable.insurance_drawer_not_selected);
        }
    }

    private boolean isUnlimited() {
        return unlimitedSelected;
    }

    /**
     * Prepends a check mark to the current text, so calling it on an already-marked view yields
     * two marks; the restore methods guard against this.
     */
    private void markSelected(TextView textView) {
        StringBuilder sb = new StringBuilder("\u2713");
        sb.append(textView.getText());

        textView.setText(sb);
        textView.setTextColor(selectedColor);
        textView.setBackgroundResource(R.drawable.c_insurance_drawer_company_selected_bg);

    }

    /**
     * Strips the first character whenever the text contains a check mark, relying on markSelected
     * having put it at index 0; unmarked text is left as it is, so calling it twice changes
     * nothing more.
     */
    private void markUnselected(TextView textView) {
        StringBuilder sb = new StringBuilder(textView.getText());

        String aStr = sb.toString();

        if (aStr.contains("\u2713")) {
            textView.setText(sb.substring(1));
        }

        textView.setTextColor(unselectedColor);
        textView.setBackgroundResource(R.drawable.c_insurance_drawer_company_bg);
    }

    //min price text changed
    private void resetMinPriceMark(String feeText) {
        // Example: with the second tier active, editing the minimum box makes its text differ from
        // priceSecondUp, so feeType becomes -1 and the second section turns unselected while the
        // maximum box keeps its preset. With feeType -1 nothing happens.
        switch (feeType) {
            case PRICE_ZERO:
                //第一档
                if (!priceFirstUp.equals(feeText)) {
                    feeType = -1;
                    firstSection.setTextColor(unselectedColor);
                }
                break;
            case PRICE_ONE:
                //第二档
                if (!priceSecondUp.equals(feeText)) {
                    feeType = -1;
                    secondSection.setTextColor(unselectedColor);
                }
                break;
            case PRICE_TWO:
                //第三档
                if (!priceThirdUp.equals(feeText)) {
                    feeType = -1;
                    thirdSection.setTextColor(unselectedColor);
                }
                break;
            default:

                break;
        }
    }

    //max price changed
    private void resetMaxPriceMark(String feeText) {
        // Same check as resetMinPriceMark, made against the Down presets in the maximum box.
        switch (feeType) {
            case PRICE_ZERO:
                //第一档
                if (!priceFirstDown.equals(feeText)) {
                    feeType = -1;
                    firstSection.setTextColor(unselectedColor);
                }
                break;
            case PRICE_ONE:
                //第二档
                if (!priceSecondDown.equals(feeText)) {
                    feeType = -1;
                    secondSection.setTextColor(unselectedColor);
                }
                break;
            case PRICE_TWO:
                //第三档
                if (!priceThirdDown.equals(feeText)) {
                    feeType = -1;
                    thirdSection.setTextColor(unselectedColor);
                }
                break;
            default:

                break;
        }
    }

    /**
     * The filters are pushed to listFragment before the drawer closes and the list reloads, so the
     * reload sees the new company, cost and price filters.
     */
    private void confirmFilter() {
        // 应用筛选条件
        applyCompanyFilter();

        closeFilterDrawer();

        listFragment.reload();
    }

    // 公司 costly 和价格筛选
    private void applyCompanyFilter() {
        // The any-company option and an empty selection both clear the company filter instead of
        // filtering by an empty id list.
        if (isUnlimited()) {
            listFragment.clearCompanyFilter();
        } else {
            SparseArray<YGInsuranceCompany> filteredCompanies = companyAdapter.getCheckedCompanies();

            // Builds a comma-separated id list with no trailing comma: checked companies with ids
            // 3, 7 and 9 give "3,7,9".
            StringBuilder companyIds = new StringBuilder();
            int cnt = filteredCompanies.size();

            if (cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    if (i == cnt - 1) {
                        companyIds.append(filteredCompanies.valueAt(i).id);
                    } else {
                        companyIds.append(filteredCompanies.valueAt(i).id).append(",");
                    }
                }

                listFragment.filterByCompany(companyIds.toString());
            } else {
                listFragment.clearCompanyFilter();
            }
        }

        // Only coverType 0 and 1 filter by cost; 2 (hospitalUnlimitedTv) and -1 both fall to
        // default and clear the cost filter.
        switch (coverType) {
            case 0:
                listFragment.filterByCost(0);
                break;
            case 1:
                listFragment.filterByCost(1);
                break;
            default:
                listFragment.clearCostFilter();
                break;
        }

        // The raw box texts are passed on, so a range typed without a tier is applied as well.
        listFragment.filterByPriceRange(minPriceEdit.getText().toString(), maxPriceEdit.getText().toString());
    }

    /**
     * Each cover select method sets coverType first, then marks one view and unmarks the other
     * two, so one of the three carries the check mark.
     */
    private void selectCoverType() {
        coverType = 1;
        //add √
        markSelected(coverTv);

        //restore others
        markUnselected(notCoverTv);

        markUnselected(hospitalUnlimitedTv);
    }

    private void selectNotCover() {
        coverType = 0;
        markUnselected(coverTv);

        //add √
        markSelected(notCoverTv);

        markUnselected(hospitalUnlimitedTv);
    }

    private void selectHospitalUnlimitedType() {
        coverType = 2;
        markUnselected(coverTv);

        markUnselected(notCoverTv);

        //add √
        markSelected(hospitalUnlimitedTv);
    }

    /**
     * Unmarks all three; markUnselected leaves views without a mark unchanged.
     */
    private void clearCoverType() {
        coverType = -1;

        markUnselected(coverTv);

        markUnselected(notCoverTv);

        markUnselected(hospitalUnlimitedTv);
    }

    /**
     * feeType is set before the boxes are filled, so the watchers compare the new text against
     * this tier's presets. Moving from the second tier, feeType becomes PRICE_ZERO,
     * setText(priceFirstUp) fires resetMinPriceMark, the text matches, and the tier stays
     * selected.
     */
    private void selectFirstFee() {
        feeType = PRICE_ZERO;
        minPriceEdit.setText(priceFirstUp);
        maxPriceEdit.setText(priceFirstDown);

        //add
        firstSection.setTextColor(selectedColor);

        //reset others
        secondSection.setTextColor(unselectedColor);
        thirdSection.setTextColor(unselectedColor);
    }

    private void selectSecondFee() {
        feeType = PRICE_ONE;
        minPriceEdit.setText(priceSecondUp);
        maxPriceEdit.setText(priceSecondDown);

        //add
        secondSection.setTextColor(selectedColor);

        //reset others
        firstSection.setTextColor(unselectedColor);
        thirdSection.setTextColor(unselectedColor);
    }

    private void selectThirdFee() {
        feeType = PRICE_TWO;
        minPriceEdit.setText(priceThirdUp);
        maxPriceEdit.setText(priceThirdDown);

        //add
        thirdSection.setTextColor(selectedColor);

        //reset others
        firstSection.setTextColor(unselectedColor);
        secondSection.setTextColor(unselectedColor);
    }

    /**
     * feeType is reset first, so the watchers take their default branch while the boxes are
     * emptied.
     */
    private void clearFeeSelection() {
        feeType = -1;
        minPriceEdit.setText("");
        maxPriceEdit.setText("");

        firstSection.setTextColor(unselectedColor);
        secondSection.setTextColor(unselectedColor);
        thirdSection.setTextColor(unselectedColor);
    }

    /**
     * Runs after confirmFilter has already called closeFilterDrawer; the flag set here still comes
     * before onDrawerClosed, which DrawerLayout calls once the close animation ends.
     */
    private void saveFilter(){

        if(filter == null){
            filter = new InsuranceFilter();
        }

        filterDrawerClosing = true;

        // Previous entries are cleared, then the checked companies are copied key by key; the
        // restore methods pass these keys to setItemChecked as grid positions.
        SparseArray<YGInsuranceCompany> filteredCompanies = companyAdapter.getCheckedCompanies();
        int cnt = filteredCompanies.size();
        filter.companies.clear();
        for (int i = 0; i < cnt; i++) {
            filter.companies.append(filteredCompanies.keyAt(i), filteredCompanies.valueAt(i));
        }

        // Only flags and indexes are saved, not the box text, so a restored tier re-fills its
        // presets while a hand-typed range is not kept.
        filter.unLimited = isUnlimited();
        filter.costly = coverType;
        filter.currentFee = feeType;
    }

    /**
     * Used when the drawer closes without confirm: it reverts the widgets to the last confirmed
     * state, or clears them if nothing is saved.
     */
    private void restoreFilter(){
        if(filter != null){
            restoreFilterUi();
        } else {
            clearAllSelections();
        }
    }

    private void restoreFilterUi(){
        // Forces the flag false so toggleUnlimited turns it on, clearing grid checks and showing
        // the selected image.
        if (filter.unLimited) {
            unlimitedSelected = false;
            toggleUnlimited();

        } else {
            unlimitedSelected = false;
            unlimitedImage.setImageResource(R.drawable.insurance_drawer_not_selected);

            // 恢复公司选择
            int cnt = filter.companies.size();
            // Existing checks are cleared first so that only the saved positions end up checked.
            companyGrid.clearChoices();
            for (int i = 0; i < cnt; i++) {
                companyGrid.setItemChecked(filter.companies.keyAt(i), true);
            }

            companyAdapter.notifyDataSetChanged();
        }

        // 恢复医保类型
        if(filter.costly != coverType){
            switch (filter.costly) {
                case 0:
                    selectNotCover();
                    break;
                case 1:
                    selectCoverType();
                    break;
                case 2:
                    selectHospitalUnlimitedType();
                    break;
                default:
                    clearCoverType();
                    break;
            }
        }

        // 恢复费用档次
        if(filter.currentFee != feeType){
            switch (filter.currentFee) {
                case PRICE_ZERO:
                    selectFirstFee();
                    break;
                case PRICE_ONE:
                    selectSecondFee();
                    break;
                case PRICE_TWO:
                    selectThirdFee();
                    break;
                default:
                    clearFeeSelection();
                    break;
            }
        }
    }

    /**
     * Resets the drawer widgets only; the saved filter and listFragment's filters are untouched.
     * feeType is not assigned here, so any change to it comes from the watchers reacting to the
     * emptied boxes.
     */
    public void clearAllSelections() {
        if (isUnlimited()) {
            toggleUnlimited();
        }

        companyGrid.clearChoices();
        companyAdapter.notifyDataSetChanged();

        coverType = -1;

        markUnselected(coverTv);

        markUnselected(notCoverTv);

        markUnselected(hospitalUnlimitedTv);

        minPriceEdit.setText("");

        maxPriceEdit.setText("");

        firstSection.setTextColor(unselectedColor);
        secondSection.setTextColor(unselectedColor);
        thirdSection.setTextColor(unselectedColor);
    }

    /**
     * Drops the saved filter; the next drawer open or close then clears the widgets, and
     * initOtherData or saveFilter create a new one.
     */
    public void clearFilter(){
        filter = null;
    }

    /**
     * Called on drawer open, so widgets that onStop wiped show the last confirmed state again.
     */
    private void restoreDrawerState(){
        if(filter != null){
            restoreFilterUiAlt();
        } else {
            clearAllSelections();
        }
    }

    /**
     * Same restore as restoreFilterUi, except that the any-company state is set directly instead
     * of through toggleUnlimited.
     */
    private void restoreFilterUiAlt(){
        if (filter.unLimited) {
            unlimitedSelected = true;

            companyGrid.clearChoices();
            companyAdapter.notifyDataSetChanged();

            unlimitedImage.setImageResource(R.drawable.insurance_drawer_selected);
        } else {
            unlimitedSelected = false;
            unlimitedImage.setImageResource(R.drawable.insurance_drawer_not_selected);

            // 恢复公司选择
            int cnt = filter.companies.size();
            companyGrid.clearChoices();
            for (int i = 0; i < cnt; i++) {
                companyGrid.setItemChecked(filter.companies.keyAt(i), true);
            }

            companyAdapter.notifyDataSetChanged();
        }

        // 恢复医保类型
        if(filter.costly != coverType){
            switch (filter.costly) {
                case 0:
                    selectNotCover();
                    break;
                case 1:
                    selectCoverType();
                    break;
                case 2:
                    selectHospitalUnlimitedType();
                    break;
                default:
                    clearCoverType();
                    break;
            }
        }

        // 恢复费用档次
        if(filter.currentFee != feeType){
            switch (filter.currentFee) {
                case PRICE_ZERO:
                    selectFirstFee();
                    break;
                case PRICE_ONE:
                    selectSecondFee();
                    break;
                case PRICE_TWO:
                    selectThirdFee();
                    break;
                default:
                    clearFeeSelection();
                    break;
            }
        }
    }

    /**
     * Null-checked so it can be called before initDrawer has found the drawer.
     */
    public boolean isFilterDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END);
    }

    public void closeFilterDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * Called from initOtherData on every onStart, so each start gets a new list, a new adapter and
     * a new load task.
     */
    private void initCompanyGrid() {
        companies = new ArrayList<>();

        companyAdapter = new InsuranceCompanyAdapter2(companyGrid, activity);
        companyGrid.setAdapter(companyAdapter);
        // The grid keeps the checked positions itself; the adapter, which is given the grid, is
        // redrawn after each change.
        companyGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

        companyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on any company turns the any-company option off, so after a tap the two
                // are not on together.
                companyAdapter.notifyDataSetChanged();

                if (isUnlimited()) {
                    toggleUnlimited();
                }
            }
        });

        // Companies appear once the background read finishes; until then the adapter has none.
        new LoadCompaniesTask().execute();
    }

    /**
     * 查询用户的保险条目数量，有记录时隐藏添加入口
     */
    private void loadInsuranceItemCount() {
        // The response nests JSON under "data": {"data":{"count":2}} yields the string
        // {"count":2}, which is parsed again to count 2 and hides addLayout. An empty response
        // returns early, and a parse failure leaves the layout visible.
        RequestParams requestParams = new RequestParams();
        new ApiRequest("/user/insuranceItems/count", requestParams, new HttpResponseHandler<String>() {
            @Override
            public void handleData(String data) {
                int count;
                if (StringUtils2.isNullOrEmpty(data))
                    return;

                try {
                    data = new JSONObject(data).getString("data");
                    count = new JSONObject(data).getInt("count");
                    if (count > 0 && addLayout != null) {
                        addLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears only the widgets; since filterDrawerClosing stays false, onDrawerClosed then
            // restores them from the saved filter, and the list is not reloaded.
            case R.id.left_tv:
                clearAllSelections();
                closeFilterDrawer();
                break;
            case R.id.right_tv:
                // Applies and reloads, then saves; the flag set in saveFilter makes the coming
                // onDrawerClosed keep these choices.
                confirmFilter();
                //保存筛选
                saveFilter();
                break;
            case R.id.add_btn:
                // With the switch off only a toast is shown; otherwise the tap is sent to both
                // analytics services and, with no user, goes through login carrying the target
                // activity's class name.
                if (!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.insurance_binding_photo))) {
                    SwitchConfigUtils.showSwitchClosedToast(activity);
                } else {
                    eventParams.clear();
                    eventParams.put("Add_Insure", "Add_Insure");

                    MobclickAgent.onEvent(activity, "Insure_Mine", eventParams);
                    StatService.onEvent(activity, "Insure_Mine", "添加保险");
                    if (isUserLoggedIn()) {
                        navigateTo(AddInsuranceActivity.class);
                    } else {
                        loginAndNavigateTo(AddInsuranceActivity.class.getName());
                    }
                }
                break;
            case R.id.hospital_unlimited_tv:
                // Tapping the selected cover option sets it back to -1 and removes its mark;
                // tapping another one moves the mark.
                if (coverType != 2) {
                    selectHospitalUnlimitedType();
                } else {
                    coverType = -1;
                    markUnselected(hospitalUnlimitedTv);
                }
                break;
            // Clears the widgets, then onReset empties the saved filter and the list's filters and
            // reloads, then the drawer closes; onDrawerClosed then restores from the emptied
            // filter.
            case R.id.clear_choice_btn:
                clearAllSelections();
                choiceListener.onReset();
                closeFilterDrawer();
                break;
            case R.id.third_section:
                selectThirdFee();
                break;
            case R.id.second_section:
                selectSecondFee();
                break;
            case R.id.first_section:
                selectFirstFee();
                break;
            case R.id.not_cover_tv:
                if (coverType != 0) {
                    selectNotCover();
                } else {
                    coverType = -1;
                    markUnselected(notCoverTv);
                }
                break;
            case R.id.cover_tv:
                if (coverType != 1) {
                    selectCoverType();
                } else {
                    coverType = -1;
                    markUnselected(coverTv);
                }
                break;
            case R.id.insurance_company_unlimited_ll:
                toggleUnlimited();
                break;
            case R.id.drawer_head_rl:
                hideKeyboard();
                break;
            // Opens the card-adding screen with request code 1, which onActivityResult checks.
            case R.id.clear_choice_iv:
                //添加保险团单
                eventParams.clear();
                eventParams.put("Add_Group_Insure", "Add_Group_Insure");

                MobclickAgent.onEvent(activity, "Insure_Mine", eventParams);
                StatService.onEvent(activity, "Insure_Mine", "添加团单");
                startActivityForResult(new Intent(activity, AddInsuranceCardActivity.class), 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from request 1 sets the host activity's own result to OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    activity.setResult(Activity.RESULT_OK);
                    break;
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Rebuilds the widgets from the saved filter each time the drawer opens.
        restoreDrawerState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {

        // Any close not preceded by confirm leaves the flag false, so unconfirmed edits are
        // reverted here.
        if(!filterDrawerClosing){
            //未点击确定就关闭时，恢复上次保存的筛选
            restoreFilter();
        }

        // Reset on every close so that the next close without confirm reverts again.
        filterDrawerClosing = false;
        hideKeyboard();
    }

    @Override
    public void onDrawerStateChanged(int i) {

    }

    @Override
    public void onResume() {
        LogUtils.error("ShowInsuranceFragment-YL",System.currentTimeMillis()+"<--onResume");
        super.onResume();
        // Page tracking pairs with the end calls in onPause; the page is reported under the name
        // AddInsuranceActivity and under the add-insurance title string.
        MobclickAgent.onPageStart("AddInsuranceActivity");
        MobclickAgent.onResume(activity);
        StatService.onPageStart(activity, activity.getResources().getString(R.string.nav_title_add_insurance));
        refreshNoticeState();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddInsuranceActivity");
        MobclickAgent.onPause(activity);
        StatService.onPageEnd(activity, activity.getResources().getString(R.string.nav_title_add_insurance));
    }

    @Override
    public void onStop() {
        // Wipes the widgets on each stop but keeps the saved filter, which the next drawer open
        // restores.
        clearAllSelections();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Drops the saved filter together with the view, so a recreated view starts with no saved
        // filter.
        clearFilter();
        super.onDestroyView();
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when some view has focus; with no focused view nothing
        // happens.
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            KeyboardUtils.hideKeyboard(activity, focusView, true);
        }
    }

    private void refreshNoticeState() {
        // Called on every resume, so the dot follows the current setting.
        if (ChatNoticeUtils.isCustomerServiceNoticeEnabled()) {
            showNoticeDot();
        } else {
            hideNoticeDot();
        }
    }

    public void showNoticeDot() {
        // Posted to the UI thread so it can be called from any thread; navigationBar is null until
        // initFragments has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (navigationBar != null) {
                    navigationBar.showRightNotice();
                }
            }
        });
    }

    public void hideNoticeDot() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (navigationBar != null) {
                    navigationBar.hideRightNotice();
                }
            }
        });
    }

    /**
     * Reads companies off the main thread and hands them to the adapter in onPostExecute on the
     * main thread.
     */
    class LoadCompaniesTask extends AsyncTask<Void, Void, List<YGInsuranceCompany>> {
        @Override
        protected List<YGInsuranceCompany> doInBackground(Void... params) {
            List<YGInsuranceCompany> cps = new ArrayList<>();

            try {
                // A null result or a DbException leaves the list empty, so onPostExecute always
                // receives a non-null list.
                List<YGInsuranceCompany> cpsInDb = SwordfishHelper.getClient((short) 1).queryList(YGInsuranceCompany.class);

                if (cpsInDb != null) {
                    cps.addAll(cpsInDb);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            return cps;
        }

        @Override
        protected void onPostExecute(List<YGInsuranceCompany> ygInsuranceCompanies) {
            // Appends to the list created in initCompanyGrid, then gives that list to the adapter.
            companies.addAll(ygInsuranceCompanies);

            companyAdapter.setCompanies(companies);

            super.onPostExecute(ygInsuranceCompanies);
        }
    }

    /**
     * Fetches the application singleton lazily and refreshes the inherited currentUser field as a
     * side effect; the user counts as logged in when that field is non-null.
     */
    @Override
	protected boolean isUserLoggedIn() {
		if (application == null) {
			application = ValmevexApplication.getInstance();
		}

		currentUser = application.getCurrentUser();

		if (currentUser != null) {
			return true;
		}

		return false;
	}
}
