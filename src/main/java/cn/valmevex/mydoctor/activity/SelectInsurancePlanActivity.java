/*
 * Shows insurance companies in a list with a plan panel beside it, and lets the user pick one
 * plan. The plan panel slides between a closed and an open position. Tapping a company marks it in
 * the company adapter, slides the plan panel open and loads that company's plans on a background
 * task into the shared plans list. On first display, the saved company and plan ids are used to
 * reopen the previous choice. The initializing flag makes sure only the first plan load scrolls to
 * the saved plan. A broadcast toggles an enabled flag on both adapters and stores it. Choosing a
 * plan saves the company id and closes the screen if the device is online.
 */
package cn.valmevex.mydoctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.PaymentCompanyAdapter;
import cn.valmevex.mydoctor.adapter.PaymentPlanAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.model.YGInsuranceCompany;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.utils.InsurancePrefs;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;

import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectInsurancePlanActivity extends BaseActivity {
    private FrameLayout leftFrame;
    private FrameLayout rightFrame;
    private FrameLayout.LayoutParams leftParams;
    private FrameLayout leftParent;
    ListView rootList;
    private ListView planList;
    private List<YGInsuranceCompany> companies = new ArrayList<>();
    private List<Entity> plans = new ArrayList<>();
    private PaymentCompanyAdapter companyAdapter;
    /**
     * Position in companies whose plans are showing; the plan listener reads it to save the chosen
     * company's id.
     */
    private int selectedIndex;
    private FrameLayout.LayoutParams rightParams;
    private FrameLayout rightParent;
    /**
     * Left margin of the plan panel when open, a quarter of the screen width; on a 1080 px screen
     * that is 270.
     */
    private float collapsedMargin;
    /**
     * Width of the plan panel and also its left margin when closed; on a 1080 px screen it is 810,
     * so the closed panel starts at 810 and only its first 270 px show.
     */
    private float rightWidth;
    /**
     * True while a slide runs; every tap handler ignores input then, so two slides never overlap.
     */
    private boolean animating = false;
    private PaymentPlanAdapter planAdapter;
    /**
     * The company id is saved only when the company list is non-empty, because selectedIndex
     * indexes into it.
     */
    private PaymentPlanAdapter.PlanSelectListener planListener = new PaymentPlanAdapter.PlanSelectListener() {

        @Override
        public void onPlanSelected(String id, String planName) {
            if (companies != null && companies.size() > 0) {
                YGInsuranceCompany company = companies.get(selectedIndex);
                InsurancePrefs.saveInsuranceCompanyId(context, company.id);
            }
            if (PermissionUtils.checkOnlineOrWarn()) {
                SelectInsurancePlanActivity.this.finish();
            }else {
                ToastUtils.showNetFailToast(context);
            }
        }

        @Override
        public void onUnknownClick() {
        }
    };
    /**
     * Stays true from initListeners until the first plan load finishes, so only that load scrolls
     * to the saved plan.
     */
    private boolean initializing = true;
    private String selectedPlanId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.a_select_insurance_plan;
    }

    @Override
    protected void initComponents() {
        // The order matters: initAdapters creates companyAdapter before initData attaches it to
        // rootList, loadShowNotice calls setEnabled on both adapters, and initListeners needs
        // rootList and companies.
        initViews();
        initAdapters();
        initData();
        //检查当前用户是否需要显示通知
        loadShowNotice();
        initListeners();
    }

    @Override
    protected void initViews() {
        navigationBar.hideRightLayout();
        navigationBar.setTitle(getString(R.string.nav_title_choose_payment_method));

    }

    @Override
    protected void initData() {
        rightFrame = (FrameLayout) findViewById(R.id.fl_right);
        leftParent = (FrameLayout) findViewById(R.id.fl_left_parent);
        leftFrame = (FrameLayout) findViewById(R.id.fl_left);
        rightParent = (FrameLayout) findViewById(R.id.fl_right_parent);
        leftParams = (FrameLayout.LayoutParams) leftParent.getLayoutParams();
        rightParams = (FrameLayout.LayoutParams) rightParent.getLayoutParams();
        // For a 1080 px screen: collapsedMargin 270 and rightWidth 810.
        collapsedMargin = ScreenUtil.getWidthPixels() * 0.25f;
        rightWidth = ScreenUtil.getWidthPixels() * 0.75f;
        rightParams.width = (int) rightWidth;
        // Starts in the closed state, with the left margin equal to the panel width.
        rightParams.setMargins((int) rightWidth, 0, 0, 0);
        rightParent.setLayoutParams(rightParams);
        // rightFrame is made visible only in the closed state and leftFrame only in the open
        // state, at the end of each slide, so these taps open and close the panel.
        rightFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!animating)
                    showLeftPanel();
            }
        });
        leftFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!animating)
                    showRightPanel();
            }
        });
        rootList = (ListView) findViewById(R.id.lv_root);
        planList = (ListView) findViewById(R.id.lv_child);
        planList.setItemsCanFocus(false);
        rootList.setAdapter(companyAdapter);
        companyAdapter.notifyDataSetChanged();
        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!animating) {
                    selectedIndex = i;
                    companyAdapter.selectCompany(selectedIndex);
                    companyAdapter.notifyDataSetChanged();
                    showLeftPanel();
                    showPlansFor(i);
                }
            }
        });
    }

    private void showLeftPanel() {
        animating = true;

        // Slides by collapsedMargin minus rightWidth, e.g. 270 - 810 = -540 px, moving the panel
        // from the closed to the open position.
        TranslateAnimation translateAnim = new TranslateAnimation(0, collapsedMargin - rightWidth, 0, 0);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                animating = false;
                leftFrame.setVisibility(View.VISIBLE);
                leftParent.setLayoutParams(leftParams);

                rightFrame.setVisibility(View.GONE);
                rightParams.setMargins((int) collapsedMargin, 0, 0, 0);
                rightParams.width = (int) rightWidth;
                rightParent.setLayoutParams(rightParams);
                TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, 0);
                rightParent.setAnimation(translateAnim);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        translateAnim.setDuration(500);
        rightParent.startAnimation(translateAnim);
        translateAnim.startNow();
    }


    private void showRightPanel() {
        animating = true;
        // The opposite slide, e.g. 810 - 270 = +540 px, from the open back to the closed position.
        TranslateAnimation translateAnim = new TranslateAnimation(0, rightWidth - collapsedMargin, 0, 0);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                animating = false;
                rightFrame.setVisibility(View.VISIBLE);

                leftFrame.setVisibility(View.GONE);
                leftParent.setLayoutParams(leftParams);

                // Restores the closed margin, matching the starting layout set in initData.
                rightParams.setMargins((int) rightWidth, 0, 0, 0);
                rightParams.width = (int) rightWidth;
                rightParent.setLayoutParams(rightParams);
                TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, 0);
                rightParent.setAnimation(translateAnim);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        translateAnim.setDuration(500);
        rightParent.startAnimation(translateAnim);
        translateAnim.startNow();
    }

    private void initAdapters() {
        registerNoticeReceiver();
        companies = StaticDataLoader2.getInstance().getLocalInsuranceCompanies();
        companyAdapter = new PaymentCompanyAdapter(context, companies);
        // The stored insurance type is passed to the plan adapter once, when it is built.
        String type = InsurancePrefs.getPaymentValue(context, "select_insurance_type");
        planAdapter = new PaymentPlanAdapter(context, plans, type);
        planAdapter.setListener(planListener);
    }

    @Override
    protected void initListeners() {
        initializing = true;
        // Saved plan id, which the first plan load uses to scroll to that plan.
        selectedPlanId = InsurancePrefs.getPaymentValue(context, "select_insurance_id");
        int index = 0;
        // index stays 0 if no company id matches this saved id.
        String cityCompanyId = InsurancePrefs.getInsuranceCompanyId(context);
        if (companies != null && companies.size() > 0) {
            for (int i = 0; i < companies.size(); i++) {
                if (cityCompanyId.equals(companies.get(i).id)) {
                    index = i;
                    break;
                }
            }
        } else {
            // With no local companies, a data load is started; this screen's companies list stays
            // as read in initAdapters.
            StaticDataLoader.getInstance().startLoadWithoutCityPartial(context);
        }
        selectedIndex = index;
        rootList.smoothScrollToPosition(index);
        // Only a match past the first position opens the panel automatically; a match at 0, or no
        // match, leaves it closed and clears initializing at once.
        if (index > 0) {
            showLeftPanel();
            showPlansFor(index);
        } else {
            initializing = false;
        }
    }

    SelectInsurancePlanActivity.NoticeReceiver noticeReceiver;

    private void registerNoticeReceiver() {
        if (noticeReceiver == null) {
            noticeReceiver = new SelectInsurancePlanActivity.NoticeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // The filter takes the highest priority value, with one action.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("pay_method_notice_action");
        registerReceiver(noticeReceiver, filter);
    }


    private void showPlansFor(int index) {
        // The mode is set before each load, since the same adapter is reused for every company.
        planAdapter.setMode("select_insurance_company_type_plan");
        loadPlans(companies.get(index).getId());
        planList.setAdapter(planAdapter);
    }

    private boolean showNotice;

    /**
     * Fetches the plans on a background thread; onPostExecute runs on the main thread, where the
     * shared plans list and adapter are updated.
     */
    public void loadPlans(final String companyId) {
        new AsyncTask<Void, Void, List<YGInsurancePlan>>() {

            @Override
            protected List<YGInsurancePlan> doInBackground(Void... params) {
                return StaticDataLoader2.getInstance().getInsurancePlans(companyId);
            }

            @Override
            protected void onPostExecute(List<YGInsurancePlan> plans) {
                updatePlanList(plans);
                super.onPostExecute(plans);

            }


            protected void updatePlanList(List<YGInsurancePlan> plans) {
                // A null or empty result still clears the list, so the previous company's plans
                // never stay on screen.
                if (plans != null && plans.size() > 0) {
                    SelectInsurancePlanActivity.this.plans.clear();
                    SelectInsurancePlanActivity.this.plans.addAll(plans);
                    planAdapter.notifyDataSetChanged();
                } else {
                    SelectInsurancePlanActivity.this.plans.clear();
                    planAdapter.notifyDataSetChanged();
                }
                // If the saved id is not found, planIndex stays 0 and the list scrolls to the top.
                if (initializing && !StringUtils2.isNullOrEmpty(selectedPlanId)) {
                    int planIndex = 0;
                    for (int i = 0; i < SelectInsurancePlanActivity.this.plans.size(); i++) {
                        // This cast holds because updatePlanList is the only place that fills
                        // plans, and it adds only YGInsurancePlan results.
                        YGInsurancePlan p = (YGInsurancePlan) SelectInsurancePlanActivity.this.plans.get(i);
                        if (p.id.equals(selectedPlanId)) {
                            planIndex = i;
                            break;
                        }
                    }
                    planList.smoothScrollToPosition(planIndex);
                }
                // Cleared after every load, so later company taps never jump to the saved plan.
                initializing = false;
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset mean the receiver is unregistered at most once.
        if (noticeReceiver != null) {
            unregisterReceiver(noticeReceiver);
            noticeReceiver = null;
        }
    }


    private void loadShowNotice() {
        // Defaults to true when nothing has been stored yet.
        showNotice = SpUtils.getConfigBoolean(context, "need_show_notice", true);
        applyShowNotice(showNotice);
    }

    /**
     * Applies the flag to both adapters and stores it, so the next visit starts with the last
     * value received.
     */
    private void applyShowNotice(boolean needShowNormalNotice) {
        showNotice = needShowNormalNotice;
        companyAdapter.setEnabled(showNotice);
        planAdapter.setEnabled(showNotice);
        SpUtils.putConfigBoolean(context, "need_show_notice",
                showNotice);
    }

    public class NoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("pay_method_notice_action")) {
                // A broadcast without this extra counts as true.
                boolean show = intent.getBooleanExtra("need_show_notice", true);
                applyShowNotice(show);
            }
        }
    }
}
