/*
 * Shows one insurance product, fetched by the "id" intent extra, with its cover, title, sales
 * count, plan chips, the price of the chosen plan, a quantity stepper and a pager of web tab pages
 * under a tab strip in the app bar. Once the item arrives, showItem fills the views and starts the
 * cover load, plan layout and tab setup, each of which sets its own readiness flag. When all flags
 * and the first window focus are in, tryLayoutTabs computes the tab scroll offset one time and
 * hands it to the pager adapter. Confirm opens a claim dialog that leads to login or to the holder
 * form with the chosen plan and count.
 */
package cn.valmevex.mydoctor.activity.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.adapter.InsuranceSaleDetailPagerSlidingTabStripAdapter;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.fragment.insurance.InsuranceSaleDetailWebFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGInsItem;
import cn.valmevex.mydoctor.model.YGInsPlan;
import cn.valmevex.mydoctor.model.YGInsTab;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.FlowLayout;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

public class InsuranceSaleDetailActivity extends BaseEaseMobActivity implements View.OnClickListener {

    ImageView coverImage;
    private SmoothAppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TextView titleView, priceIntegerView, priceDecimalView, soldCountView, descView;

    private TextView minusButton, countView, plusButton, confirmButton;
    private LinearLayout countLayout;

    private FlowLayout planLayout;
    /**
     * Chip views in the same index order as item.plan; selectPlanAt relies on that order to pair a
     * view with its plan.
     */
    private List<TextView> planViews = new ArrayList<TextView>();

    YGInsItem item;
    YGInsPlan selectedPlan;
    /**
     * Chosen quantity: 0 when the item has no stock, otherwise kept between 1 and item.count by
     * the stepper.
     */
    private int count;

    InsuranceSaleDetailPagerSlidingTabStripAdapter pagerAdapter;

    // Used by the cover image target
    static boolean setCoverMeasured(InsuranceSaleDetailActivity activity, boolean coverMeasured) {
        // Writes the private flag on the given instance and returns the same value.
        activity.coverMeasured = coverMeasured;
        return coverMeasured;
    }

    /**
     * Also used by the cover image target; the offset is the scaled cover height added back in
     * computeTabHeight.
     */
    static int setPendingOffset(InsuranceSaleDetailActivity activity, int offset) {
        activity.pendingOffset = offset;
        return offset;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_insurance_sale_detail;
    }

    /**
     * Kept so setupTabFragments, which runs only after the async item load, can pass the saved
     * state to the pager adapter.
     */
    private Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already in place for anything the base class
        // runs during creation.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initComponents() {
        // Arms the one-time tab layout; computeTabHeight clears it, so later tryLayoutTabs calls
        // do nothing.
        pendingLayout = true;
        initViews();
        initData();
        initCountListeners();
        initTabStrip();
        initListeners();
    }

    @Override
    protected void initViews() {
        navigationBar.applyDefaultStyle();
        navigationBar.setTitle(getString(R.string.nav_title_insurance_sale_detail));
        navigationBar.showLeftArrow();
        navigationBar.setRightIcon(R.drawable.customer_service_gray);
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceEventTracker.trackHomeEvent(InsuranceSaleDetailActivity.this, "保险详情_联系客服");
            }
        });
    }

    @Override
    protected void initData() {
        viewPager = (ViewPager) findViewById(R.id.vp_data);
        // 4dp turned into pixels for the current screen, e.g. 8px at density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(margin);

        appBarLayout = (SmoothAppBarLayout) findViewById(R.id.sabl_insurance_sale_detail);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ctl_insurance_sale_top);
        coverImage = (ImageView) findViewById(R.id.iv_show);
        titleView = (TextView) findViewById(R.id.tv_title);
        priceIntegerView = (TextView) findViewById(R.id.tv_price_integer);
        priceDecimalView = (TextView) findViewById(R.id.tv_price_decimal);
        soldCountView = (TextView) findViewById(R.id.tv_sold_count);
        descView = (TextView) findViewById(R.id.tv_desc);

        planLayout = (FlowLayout) findViewById(R.id.fl_plan);
        countLayout = (LinearLayout) findViewById(R.id.ll_count);

        minusButton = (TextView) findViewById(R.id.tv_count_minus);
        countView = (TextView) findViewById(R.id.tv_count);
        plusButton = (TextView) findViewById(R.id.tv_count_plus);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.bringToFront();
    }

    protected void initCountListeners() {
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    protected void initTabStrip() {
        // Inflated without a parent and then added to the app bar, so the strip sits in the
        // collapsing header rather than in the page content.
        View group = View.inflate(context, R.layout.a_insurance_sale_detail_web_pager_sliding_tab_strip_inflate, null);
        tabStrip = (PagerSlidingTabStrip) group.findViewById(R.id.psts_tabs);
        tabStrip.setShouldExpand(true);
        appBarLayout.addView(group);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the index of the leftmost visible page.
                pagerAdapter.notifyPageSelected(position);
            }

            @Override
            public void onPageSelected(int position) {
                // tabHeight is 0 until computeTabHeight has run, so a page chosen before then gets
                // a zero offset.
                pagerAdapter.setScrollOffset(tabHeight, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initListeners() {
        // The login starts here independently of the item request below; neither waits for the
        // other.
        loginWithDefaultAccount();

        Intent intent = getIntent();
        if (intent != null) {
            String id = intent.getStringExtra("id");
            requestItem(id);
        }
    }

    // ================================= Login ====================================================
    private void loginWithDefaultAccount() {
        initLoginCallback();
        loginEaseMob();
    }

    private void requestItem(String id) {
        final InsuranceSaleDetailActivity activity = this;
        // The item is stored before the null check, so a null response clears any earlier item;
        // only non-null data is shown. runOnUiThread keeps the view work on the main thread
        // whichever thread delivers the response.
        new ApiRequest("/insitems/:id", id, new HttpResponseHandler<YGInsItem>() {
            @Override
            public void handleData(final YGInsItem data) {
                activity.item = data;
                if (data != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showItem();
                        }
                    });
                }
            }
        });
    }


    private boolean coverMeasured;

    final void showItem() {
        countLayout.setVisibility(View.VISIBLE);
        if (!StringUtils2.isNullOrEmpty(item.cover)) {
            final InsuranceSaleDetailActivity activity = this;
            ImageLoader.INSTANCE.loadImage(item.cover, new GlideDrawableImageViewTarget(coverImage) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                    InsuranceSaleDetailActivity.setCoverMeasured(activity, true);
                    int height = resource.getMinimumHeight();
                    int width = resource.getMinimumWidth();
                    // Scales the drawable height to the view's measured width to keep the aspect
                    // ratio, e.g. a 600x300 image in a 1080px-wide view gives 300 * 1080 / 600 =
                    // 540; multiplying before dividing keeps integer precision.
                    height = height * activity.coverImage.getMeasuredWidth() / width;
                    activity.coverImage.setMinimumHeight(height);
                    // The superclass call puts the drawable into the ImageView; the scaled height
                    // is then stored as the offset computeTabHeight adds.
                    super.onResourceReady(resource, anim);
                    InsuranceSaleDetailActivity.setPendingOffset(activity, height);
                    activity.tryLayoutTabs();
                }
            });
        } else {
            // With no cover, the cover flag is set at once with a zero offset so the tab layout is
            // not held back.
            coverMeasured = true;
            pendingOffset = 0;
            tryLayoutTabs();
        }

        titleView.setText(item.title);
        descView.setText(item.desc);
        soldCountView.setText(getString(R.string.a_insurance_sale_detail_sold, item.sold));
        // Only the status "SELL" enables the button; every other status gets the grey background
        // and the stopped-sale text.
        confirmButton.setEnabled(item.status.equals("SELL"));
        confirmButton.setBackgroundResource(item.status.equals("SELL") ? R.color.red : R.color.color_normal_9);
        confirmButton.setText(context.getResources().getString(item.status.equals("SELL") ? R.string.a_insurance_sale_detail_now_insurance : R.string.a_insurance_sale_detail_now_insurance_stop));
        // renderPlans runs before updateCount, and both read item; updateCount then resets the
        // stepper for the new item.
        renderPlans();
        updateCount();

        setupTabFragments();
    }


    private void updateCount() {

        // Starts at 1 when stock exists, else 0; minus always starts disabled. E.g. item.count 3
        // gives count 1 with plus enabled, item.count 1 gives count 1 with plus disabled.
        count = item.count > 0 ? 1 : 0;
        countView.setText(String.valueOf(count));

        disableView(minusButton);
        if (item.count > count) {
            enableView(plusButton);
        } else {
            disableView(plusButton);
        }
    }

    private int pendingOffset;

    private void setupTabFragments() {
        // Without tabs, tabsReady stays false, so tryLayoutTabs never gets past its checks.
        if (item.tabs == null || item.tabs.size() <= 0) {
            return;
        }

        pagerAdapter = new InsuranceSaleDetailPagerSlidingTabStripAdapter(
                getSupportFragmentManager(), context);
        pagerAdapter.setFragmentState(savedState);
        for (int i = 0; i < item.tabs.size(); i++) {
            YGInsTab tab = item.tabs.get(i);
            // Skips a tab that has no title or has neither content nor a URL.
            if (StringUtils2.isNullOrEmpty(tab.text)
                    || (StringUtils2.isNullOrEmpty(tab.content)
                    && StringUtils2.isNullOrEmpty(tab.url))) {
                continue;
            }
            String title = tab.text;
            InsuranceSaleDetailWebFragment fragment = InsuranceSaleDetailWebFragment.newInstance(tab.url, tab.content);
            pagerAdapter.addTab(title, fragment);
        }
        viewPager.setAdapter(pagerAdapter);
        // Uses the full tab list size, which is at least the number of pages added, so every page
        // stays alive off screen.
        viewPager.setOffscreenPageLimit(item.tabs.size());
        tabStrip.setViewPager(viewPager);
        // Marks the tabs as ready only after the adapter and strip are both attached.
        tabsReady = true;
        tryLayoutTabs();
    }


    /**
     * Readiness flags checked together by tryLayoutTabs; each is set by a different step.
     */
    private boolean headerMeasured, tabsReady, focusHandled, pendingLayout;
    private int headerOffset, tabHeight;
    /**
     * Window position of the tab strip, captured on the first focus.
     */
    private int[] tabLocation;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The strip position is read only on the first focus; later focus changes just retry the
        // layout.
        if (!focusHandled) {
            tabLocation = new int[2];
            tabStrip.getLocationInWindow(tabLocation);
            if (coverMeasured) {
                // If the cover is already loaded, its height is taken out here because
                // computeTabHeight adds pendingOffset back, so it counts once whether the cover
                // loaded before or after focus.
                tabLocation[1] -= pendingOffset;
            }
        }
        focusHandled = true;
        tryLayoutTabs();
    }

    // Computes the tab offset once, after the cover, plans, tabs and window focus are all ready
    final void tryLayoutTabs() {
        // Runs only when the layout is still pending, focus was seen, tabs are set, the cover is
        // measured and the plan layout height is known.
        if (!pendingLayout || !focusHandled || !tabsReady || !coverMeasured || !headerMeasured) {
            return;
        }
        computeTabHeight();
    }

    private void computeTabHeight() {
        // Sums plan growth, tab title height, strip position and cover offset, less the navigation
        // bar height, e.g. 60 + (120.0 + 900) + 540 - 150 = 1470; the dimension and position are
        // added as floats and truncated before the rest.
        tabHeight = headerOffset + (int) (context.getResources().getDimension(R.dimen.a_insurance_sale_detail_tab_title) + tabLocation[1]) + pendingOffset - navigationBar.getView().getHeight();
        // Applied to page 0 here; other pages get it through onPageSelected.
        pagerAdapter.setScrollOffset(tabHeight, 0);
        pendingLayout = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_count_minus:
                decreaseCount();
                break;
            case R.id.tv_count_plus:
                increaseCount();
                break;
            case R.id.tv_confirm:
                showClaimDialog();
                break;
        }
    }

    // ========================== Plans  ====================================

    private void renderPlans() {
        if (item.plan == null || item.plan.size() == 0) {
            return;
        }
        planViews.clear();
        planLayout.removeAllViews();

        // Read right after the old chips are removed and before a new layout pass, so it is the
        // height from before these chips; the pre-draw check below subtracts it to get how much
        // the chips added.
        final int headerHeight = planLayout.getMeasuredHeight();
        planLayout.setHorizontalSpacing(10);

        int size = item.plan.size();
        for (int i = 0; i < size; i++) {
            View view = layoutInflater.inflate(R.layout.i_insurance_sale_detail_plan, null);
            final TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            // Tags are unique per index; updateSelection compares them to find the clicked chip.
            titleView.setTag("plan_tag_key:" + i);
            final YGInsPlan plan = item.plan.get(i);
            titleView.setText(plan.title);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPlan(titleView, plan);
                    // Choosing a plan resets the quantity to 1, or 0 without stock.
                    updateCount();
                }
            });
            planLayout.addView(view);
            planViews.add(titleView);
        }

        // The listener stays registered, but headerMeasured lets it record the offset only once;
        // returning true lets the draw continue.
        planLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!headerMeasured) {
                    int height = planLayout.getMeasuredHeight();
                    headerOffset = height - headerHeight;
                    headerMeasured = true;
                    tryLayoutTabs();
                }
                return true;
            }
        });

        // Preselects the first plan so a price is shown and selectedPlan is set before any click.
        selectPlanAt(0);
    }

    private void selectPlanAt(int position) {
        if (position < 0 || position >= planViews.size())
            return;
        TextView view = planViews.get(position);
        YGInsPlan plan = item.plan.get(position);
        view.setSelected(false);
        updateSelection(view, plan);
    }

    private void selectPlan(TextView selectView, YGInsPlan plan) {
        updateSelection(selectView, plan);
    }

    private void updateSelection(TextView selectView, YGInsPlan plan) {
        if (planViews == null || planViews.size() <= 0) {
            return;
        }

        // Restyles every chip each time, so exactly the chip whose tag matches is shown selected
        // and the rest are reset.
        for (int i = 0; i < planViews.size(); i++) {
            TextView titleView = planViews.get(i);
            if (titleView.getTag().equals(selectView.getTag())) {
                titleView.setSelected(true);
                showPrice(plan);
                selectedPlan = plan;
            } else {
                titleView.setSelected(false);
            }

            titleView.setBackgroundResource(titleView.isSelected() ? R.drawable.a_insurance_detail_plan_bg_select : R.drawable.a_insurance_detail_plan_bg_normal);
            titleView.setTextColor(context.getResources().getColor(titleView.isSelected() ? R.color.red : R.color.color_normal_6));
        }
    }

    private void showPrice(YGInsPlan plan) {
        // Divides the stored price by 100.0, e.g. 12345 becomes 123.45, then NumberFormatUtils
        // splits it into the part after the fullwidth yen sign and the decimal part shown beside
        // it.
        double price = plan.price / 100.0;
        String money = "\uffe5" + NumberFormatUtils.getIntegerPart(price);
        String decimal = NumberFormatUtils.getDecimalPart(price);
        priceIntegerView.setText(money);
        priceDecimalView.setText(decimal);
    }

    // ========================== Count stepper  ====================================

    private void decreaseCount() {
        // Lowers the count only while above 1, e.g. stock 3 and count 2 gives 1, which disables
        // minus and enables plus.
        if (count > 1 && count <= item.count) {
            count--;
        }
        if (count <= 1) {
            disableView(minusButton);
        }
        if (count < item.count) {
            enableView(plusButton);
        }
        countView.setText(String.valueOf(count));
    }

    private void increaseCount() {
        // Raises the count only from 1 up to below the stock, e.g. count 2 and stock 3 gives 3,
        // enabling minus and disabling plus; a count of 0 never changes.
        if (count >= 1 && count < item.count) {
            count++;
        }
        if (count > 1) {
            enableView(minusButton);
        }
        if (count >= item.count) {
            disableView(plusButton);
        }
        countView.setText(String.valueOf(count));
    }

    /**
     * The text colour changes along with the enabled state so the disabled look matches.
     */
    private void enableView(TextView view) {
        view.setEnabled(true);
        view.setTextColor(context.getResources().getColor(R.color.color_normal_6));
    }

    private void disableView(TextView view) {
        view.setEnabled(false);
        view.setTextColor(context.getResources().getColor(R.color.common_disable_color));
    }

    // ========================== Confirm  ====================================

    private void showClaimDialog() {
        String title = context.getResources().getString(R.string.a_insurance_sale_detail_claim_title);
        String confirm = context.getResources().getString(R.string.a_insurance_sale_detail_claim_confirm);
        String cancel = context.getResources().getString(R.string.a_insurance_sale_detail_claim_cancel);
        // The item's declaration is the warning text shown in the claim dialog.
        String warning = item.declaration;
        DialogHelper.showClaimDialog(context, title, confirm, cancel, warning, true, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int action) {
                // Action 0 shows the info dialog, action 1 goes to the form or to login depending
                // on the current user, and other actions are ignored.
                switch (action) {
                    case 0:
                        showInfoDialog();
                        break;
                    case 1:
                        if (loadCurrentUser()) {
                            goToHolderForm();
                        } else {
                            navigateToLogin();
                        }
                        break;
                }
            }
        });
    }

    private void goToHolderForm() {
        // With no plan chosen, which happens when the item has no plans, nothing opens.
        if (selectedPlan == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("insId", item.id);
        params.put("plan", selectedPlan.id);
        params.put("count", count);
        // The user is checked again so the token is added only when a current user is loaded.
        if (loadCurrentUser()) {
            params.put("token", currentUser.token);
        }

        // The form URL joins the insurance host with the plan's relative form path, and the
        // parameters go along with it.
        Bundle bundle = InsuranceSaleFormActivity.createArguments(params, ApiUrls.insHost + selectedPlan.formUrl, getString(R.string.nav_title_insurance_holder_info));
        InsuranceSaleFormActivity.start(context, bundle);
    }

    private void showInfoDialog() {
        String content = getString(R.string.a_insurance_sale_detail_info_dialog_content);
        String confirm = getString(R.string.common_info_i_know);
        // Empty title and cancel text give a dialog with only the acknowledge button; its action
        // is ignored.
        DialogHelper.showOrdinaryDialog(context, "", content, "", confirm, false, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int action) {
            }
        });
    }

}
