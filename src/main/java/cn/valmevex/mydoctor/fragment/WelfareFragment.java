/*
 * Builds the welfare home tab: a pager whose tabs come from a shop category request, plus one
 * coupon tab after them, under a header that shows the user's card when one exists. When the
 * category request returns, addCategoryTabs fills the adapter and attaches it. offsetPosition
 * records the category count, which is also the coupon tab's index, and the tab-select,
 * page-scroll and reset logic all read it. Moving onto the coupon tab is gated by hasCardNumber. A
 * "system_out_action" broadcast, registered in onCreate and unregistered in onDestroy, can send
 * the strip back to tab 0, and onResume reloads the card and the notice dot.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.activity.search.SearchWelfareActivity;
import cn.valmevex.mydoctor.adapter.ViewPagerFragmentAdapter;
import cn.valmevex.mydoctor.framework.BaseViewPagerFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.listener.DataChangeListener;
import cn.valmevex.mydoctor.model.YGCard;
import cn.valmevex.mydoctor.model.YGShopCategory;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.ChatNoticeUtils;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.List;

/**
 * 首页_福利Fragment
 */
public class WelfareFragment extends BaseViewPagerFragment implements
        DataChangeListener {
    /** 卡信息头部控件 */
    private LinearLayout cardHeadLayout;
    /** 老卡图标 */
    private ImageView vipIcon;
    /** 卡号 */
    private TextView cardNumberText;
    /** 重新加载数据 */
    private Button refreshButton;
    /** 卡信息 */
    private YGCard card;
    /** 重置状态 */
    private boolean resetPending = false;
    /** 兑换券标签位置（即分类数量） */
    private int offsetPosition = -1;
    private int pageIndex = 0;
    /** 后台广播接收器 */
    private BroadcastReceiver systemOutReceiver;

    /**
     * The receiver is created once here so that onCreate registers, and onDestroy unregisters, the
     * same instance.
     */
    public WelfareFragment() {
        systemOutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this action leads to resetToFirstTab; any other action received is ignored.
                if (intent.getAction().equals("system_out_action"))
                    resetToFirstTab();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the host activity, so onDestroy must unregister it through
        // getActivity as well.
        IntentFilter systemOutFilter = new IntentFilter();
        systemOutFilter.addAction("system_out_action");
        systemOutFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(systemOutReceiver, systemOutFilter);
    }

    @Override
    protected void addPages(ViewPagerFragmentAdapter adapter) {
        // Pages are added only when the category request answers, so the adapter may still be
        // empty when this returns.
        addCategoryTabs(adapter);
    }

    @Override
    protected void findHeaderViews() {
        super.findHeaderViews();
        cardHeadLayout = (LinearLayout) findViewById(R.id.ll_head_welfare);
        vipIcon = (ImageView) findViewById(R.id.iv_is_vip);
        cardNumberText = (TextView) findViewById(R.id.tv_card_num);
    }

    /**
     * 得到福利标题
     * 
     * @param adapter
     * 
     */
    protected void addCategoryTabs(final ViewPagerFragmentAdapter adapter) {
        // With a null adapter no request is sent and the empty view state is left unchanged.
        if (adapter != null) {
            RequestParams params = new RequestParams();
            new ApiRequest("/shopCategories",
                    params, new HttpResponseHandler<List<YGShopCategory>>() {

                        @Override
                        public void handleData(List<YGShopCategory> response) {
                            if (response != null && response.size() > 0) {
                                // The count doubles as the coupon tab index: with 3 categories
                                // they take positions 0, 1 and 2 and the coupon tab takes 3. Until
                                // a non-empty response arrives the value stays -1, which no real
                                // position matches.
                                offsetPosition = response.size();
                                for (int i = 0; i < response.size(); i++) {
                                    YGShopCategory category = response.get(i);
                                    // Each category page gets its id, name and its index i as the
                                    // "position" argument.
                                    adapter.addPage(
                                            category.name,
                                            category.id,
                                            ValmeVexWelfareFragment.class,
                                            createArguments(category.id,
                                                    category.name, i));
                                }
                                // 兑换券
                                String pageTitle = WelfareFragment.this.activity
                                        .getResources().getString(
                                                R.string.welfare_category_coupon);
                                // Empty id and name make createArguments leave those keys out, so
                                // the coupon page's bundle holds only "position" equal to
                                // offsetPosition.
                                adapter.addPage(
                                        pageTitle,
                                        "coupon",
                                        RedeemsExpiredFragment.class,
                                        createArguments("", "", offsetPosition));
                            }
                            // The adapter's count is tested, not the response, so an empty
                            // response still attaches and hides the empty view if the adapter
                            // already holds pages.
                            if (adapter.getCount() > 0) {
                                adapter.attachToViewPager();
                                adapter.notifyDataSetChanged();
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }
                        }

                        @Override
                        public void showNetworkError() {
                            // Network failures and error responses both show the empty view, whose
                            // refresh button can call addCategoryTabs again.
                            super.showNetworkError();
                            showEmptyView(true);
                        }

                        @Override
                        public void onErrorResponse(HttpError error) {
                            super.onErrorResponse(error);
                            showEmptyView(true);
                        }
                    });
        }
    }

    /**
     * 获取卡信息
     * 
     */
    public void loadCard() {
        // Without a card number no request is made and the header is hidden at once.
        if (!hasCardNumber()) {
            hideCard();
            return;
        }
        // 加载卡号
        RequestParams params = new RequestParams();
        new ApiRequest("/card", params,
                new HttpResponseHandler<YGCard>() {

                    @Override
                    public void handleData(YGCard response) {
                        // A null card or a network error hides the header. Other error callbacks
                        // are not overridden here, so the header keeps its last state in those
                        // cases.
                        if (response != null) {
                            showCard(response);
                        } else {
                            hideCard();
                        }
                    }

                    @Override
                    public void showNetworkError() {
                        hideCard();
                    }
                });
    }

    // 显示卡信息
    private void showCard(YGCard card) {
        // The stored card marks a legacy card with the VIP icon; any other card hides the icon.
        this.card = card;
        if (this.card.legacy)
            vipIcon.setVisibility(View.VISIBLE);
        else
            vipIcon.setVisibility(View.GONE);
        cardNumberText.setText(this.card.getDisplayNumber());
        cardHeadLayout.setVisibility(View.VISIBLE);
    }

    // 隐藏卡信息
    private void hideCard() {
        // Clearing the text along with the field keeps a previous card number from showing when
        // the header is made visible again.
        card = null;
        cardHeadLayout.setVisibility(View.GONE);
        vipIcon.setVisibility(View.GONE);
        cardNumberText.setText("");
    }

    /**
     * 创建参数
     *
     * @param shopCategoryIdentifier 分类ID
     * @param shopCategoryName 分类名
     * @param index 所在位置
     * @return bundle
     */
    private Bundle createArguments(String shopCategoryIdentifier,
            String shopCategoryName, int index) {
        // Keys are added only for non-empty strings and a non-negative index. For example, ("",
        // "", 3) yields a bundle holding just "position" = 3.
        Bundle bundle = new Bundle();
        if (!StringUtils2.isNullOrEmpty((CharSequence) shopCategoryIdentifier))
            bundle.putString("id", shopCategoryIdentifier);
        if (!StringUtils2.isNullOrEmpty((CharSequence) shopCategoryName))
            bundle.putString("name", shopCategoryName);
        if (index >= 0)
            bundle.putInt("position", index);
        return bundle;
    }

    @Override
    protected void setupTitleBar() {
        // The left icon opens customer service, and the right icons are the notice dot and search.
        navigationBar.setTitle(activity.getResources().getString(
                R.string.main_welfare_fragment_title));
        navigationBar.setLeftIcon(R.drawable.welfare_nav_customer_service);
        navigationBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host is not a BaseEaseMobActivity, the click does nothing.
                if (activity instanceof BaseEaseMobActivity) {
                    // When the feature switch is off, a tip is shown. When it is on, the click
                    // is tracked and customer service is opened.
                    if (!SwitchConfigUtils.isSwitchOn(getResources().getString(
                            R.string.custom_service))) {
                        SwitchConfigUtils.showSwitchClosedToast(activity);
                    } else {
                        // 福利_联系客服点击事件
                        ServiceEventTracker.trackHomeEvent(activity,
                                "\u798f\u5229_\u8054\u7cfb\u5ba2\u670d");
                    }
                }
            }
        });

        navigationBar.setRightNoticeIcon(R.drawable.home_notice);
        // The notice dot starts hidden. showNoticeDot and hideNoticeDot decide whether it appears.
        navigationBar.hideRightNotice();
        navigationBar.setRightIcon(R.drawable.f_search_welfare);
        // The share click listener is the one that handles the right search icon; it opens the
        // search screen with type "welfare".
        navigationBar.setShareClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchWelfareActivity.class);
                intent.putExtra("extra_search_type", "welfare");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setupHeaderActions() {
    }

    @Override
    protected View createEmptyView() {
        // The layout is inflated with no parent; the base class decides where the empty view is
        // placed.
        View layout = inflater.inflate(R.layout.empty_view_welfare, null);
        refreshButton = (Button) layout.findViewById(R.id.btn_refresh_welfare);
        // The refresh listener is set only when the layout contains the button.
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Offline, a toast is shown and the empty view stays. Online, the categories
                    // are requested again.
                    if (PermissionUtils.isOnline()) {
                        // A null contentView means the pager is not ready yet, so the empty view
                        // is kept instead of requesting.
                        if (contentView != null)
                            addCategoryTabs(pagerAdapter);
                        else
                            showEmptyView(true);
                    } else {
                        ToastUtils.showNetFailToast(activity);
                        showEmptyView(true);
                    }
                }
            });
        }
        return layout;
    }

    @Override
    public void onResume() {
        // The card is requested before the base onResume runs. The notice dot is updated after it,
        // once the title bar set up by the base class may exist.
        loadCard();
        super.onResume();
        // The notice dot's visibility follows the customer service notice switch each time the
        // fragment resumes.
        refreshNoticeState();
    }

    /**
     * Both branches post to the UI thread, so this can run from any thread.
     */
    private void refreshNoticeState() {
        if (ChatNoticeUtils.isCustomerServiceNoticeEnabled())
            showNoticeDot();
        else
            hideNoticeDot();
    }

	/**
	 * Shows the title bar notice dot. It runs on the UI thread so it can be called from any
	 * thread, and it does nothing if the title bar is not set.
	 */
	public void showNoticeDot() {
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (WelfareFragment.this.navigationBar != null) {
					WelfareFragment.this.navigationBar.showRightNotice();
				}
			}
		});
	}

	/**
	 * Hides the title bar notice dot, on the UI thread, and does nothing if the title bar is not
	 * set.
	 */
	public void hideNoticeDot() {
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (WelfareFragment.this.navigationBar != null) {
					WelfareFragment.this.navigationBar.hideRightNotice();
				}
			}
		});
	}

    @Override
    public void refreshChildren(boolean loadError) {
        // Forwards the refresh to each child fragment that is itself a DataChangeListener. A
        // NullPointerException raised while forwarding ends the loop without surfacing.
        try {
            int count = 0;
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                count = fragments.size();
            }
            for (int i = 0; i < count; i++) {
                Fragment fragment = fragments.get(i);
                // A null entry also fails the instanceof test, so null children are skipped.
                if (fragment != null && fragment instanceof DataChangeListener) {
                    ((DataChangeListener) fragment).refreshChildren(loadError);
                }
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    protected PagerSlidingTabStrip.TabSelectListener createTabSelectListener() {
        return new PagerSlidingTabStrip.TabSelectListener() {
            @Override
            public boolean canSelectTab(int position) {
                // Only a tap on the coupon tab is checked against the card number; other tabs
                // can always be selected.
                if (position != offsetPosition)
                    return true;
                // Passing offsetPosition as the offset makes the check run the coupon branch. With
                // the coupon tab at 3, a tap on 3 calls (3, 3.0), shows the prompt when there is
                // no card, and returns hasCardNumber.
                return shouldAllowPageChange(position, offsetPosition);
            }
        };
    }

    @Override
    protected ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                if (viewPager == null)
                    return;
                // ViewPager reports the fraction from 0 to 1 here. On the last category page
                // (offsetPosition - 1) every call, including offset 0 at rest, runs the card
                // check; on the coupon page the fraction never equals offsetPosition, so the
                // change is allowed.
                if (!shouldAllowPageChange(position, positionOffset)) {
                    // When the change is refused, the strip stays on the current position instead
                    // of following the swipe.
                    tabStrip.setCurrentPosition(position);
                } else {
                    // A reset requested by the broadcast is used up by the first scroll callback
                    // on the coupon page, which moves the strip to 0 and clears the flag.
                    if (resetPending && position == offsetPosition) {
                        resetPending = false;
                        tabStrip.setCurrentPosition(0);
                    } else {
                        tabStrip.setSelectedPosition(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    /**
     * 判断是否允许切换到兑换券标签
     * 
     * @param position 位置
     * @param positionOffset 偏移量
     * @return 是否允许切换，未满足条件时显示提示
     */
    private boolean shouldAllowPageChange(int position, float positionOffset) {
        // Decides whether the pager may move onto the coupon tab. Positions other than the coupon
        // tab and the one before it are always allowed. Those two are checked against
        // hasCardNumber, and the card prompt is shown whenever the check fails.
        boolean result = true;
        boolean hasCardNumber = hasCardNumber();
        if (position == offsetPosition - 1) {
            // A negative offset skips the check and allows the change.
            if (positionOffset < 0)
                return result;
            if (!hasCardNumber) {
                showCardPrompt();
            }
            result = hasCardNumber;
        } else if (position == offsetPosition) {
            if (positionOffset != offsetPosition)
                return result;
            if (!hasCardNumber) {
                showCardPrompt();
            }
            result = hasCardNumber;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // After unregistering, the field is cleared so it is not used again.
        if (systemOutReceiver != null)
            getActivity().unregisterReceiver(systemOutReceiver);
        systemOutReceiver = null;
        super.onDestroy();
    }

    private void resetToFirstTab() {
        // Without an activity there is no UI thread to post to, so the broadcast is ignored.
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only when there is no card and the pager is on the coupon tab is the strip set
                // to 0 and the reset marked pending; the pager's current item itself is left as it
                // is.
                if (!hasCardNumber() && viewPager.getCurrentItem() == offsetPosition) {
                    resetPending = true;
                    tabStrip.setCurrentPosition(0);
                }
            }
        });
    }

}
