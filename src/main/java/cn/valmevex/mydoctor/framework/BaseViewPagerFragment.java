package cn.valmevex.mydoctor.framework;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.ViewPagerFragmentAdapter;
import cn.valmevex.mydoctor.fragment.NavigationBar;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

/**
 * Fragment whose pages sit in a ViewPager under a tab strip, with its own navigation bar on top.
 * The layout f_view_pager holds the bar (fragment R.id.nav_bar, kept in navigationBar), the content
 * (R.id.ll_content) with the tabs (R.id.psts_tabs) and the pager (R.id.vp_data), and the container
 * of the empty view (R.id.fl_empty).
 *
 * initViews binds the views, then runs findHeaderViews, setupTitleBar, setupHeaderActions and
 * addPages; the subclass attaches the adapter once its pages are added.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    protected NavigationBar navigationBar;
    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    protected View contentView;
    protected View emptyView;
    protected ViewPagerFragmentAdapter pagerAdapter;

    public BaseViewPagerFragment() {
        super(R.layout.f_view_pager);
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) getChildFragmentManager().findFragmentById(R.id.nav_bar);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.psts_tabs);
        viewPager = (ViewPager) findView(R.id.vp_data);
        contentView = findView(R.id.ll_content);

        findHeaderViews();
        if (navigationBar != null) {
            setupTitleBar();
        }
        setupHeaderActions();

        emptyView = createEmptyView();
        ViewGroup emptyContainer = (ViewGroup) findView(R.id.fl_empty);
        if (emptyView != null && emptyContainer != null) {
            emptyContainer.addView(emptyView);
        }
        showEmptyView(false);

        // Both listeners go on the strip before the subclass binds it to the pager.
        ViewPager.OnPageChangeListener pageChangeListener = createPageChangeListener();
        if (pageChangeListener != null) {
            tabStrip.setOnPageChangeListener(pageChangeListener);
        }
        PagerSlidingTabStrip.TabSelectListener tabSelectListener = createTabSelectListener();
        if (tabSelectListener != null) {
            tabStrip.setTabSelectListener(tabSelectListener);
        }

        pagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), tabStrip, viewPager);
        addPages(pagerAdapter);
    }

    protected abstract void addPages(ViewPagerFragmentAdapter adapter);

    protected void findHeaderViews() {
    }

    protected void setupTitleBar() {
    }

    protected void setupHeaderActions() {
    }

    protected View createEmptyView() {
        return null;
    }

    protected PagerSlidingTabStrip.TabSelectListener createTabSelectListener() {
        return null;
    }

    protected ViewPager.OnPageChangeListener createPageChangeListener() {
        return null;
    }

    protected View findViewById(int id) {
        return findView(id);
    }

    /**
     * True shows the empty view in place of the pages.
     */
    protected void showEmptyView(boolean show) {
        if (show) {
            hideView(contentView);
            showView(findView(R.id.fl_empty));
        } else {
            hideView(findView(R.id.fl_empty));
            showView(contentView);
        }
    }

    /**
     * The pages behind the member card need a logged-in user.
     */
    protected boolean hasCardNumber() {
        return isLoggedIn();
    }

    /**
     * Asks the user to log in for the pages behind the member card.
     */
    protected void showCardPrompt() {
        gotoLogin();
    }
}
