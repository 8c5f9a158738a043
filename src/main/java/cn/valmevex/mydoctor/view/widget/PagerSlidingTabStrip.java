package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * A row of tabs over a ViewPager, one per page, with a sliding indicator line under the current
 * page. Tabs are plain titles, unless the pager's adapter gives icons (IconTabProvider) or its own
 * tab views with a normal and a selected background (TabViewProvider, TabStyleProvider).
 *
 * Tapping a tab moves the pager to it, unless a TabSelectListener or OnTabClickListener refuses.
 * Page changes reach the listener given to setOnPageChangeListener after the strip has followed
 * them, so that listener may still pin the indicator with setCurrentPosition.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Icon tabs: a resource id above 0 shows that icon, other values the page title. */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    /**
     * Custom tabs: the view of each tab, its background when not selected
     * (getPageNormalBackground) and when selected (getPageSelectedBackground).
     */
    public interface TabViewProvider {
        View getPageView(int position);

        int getPageNormalBackground(int position);

        int getPageSelectedBackground(int position);
    }

    /** Custom tabs with their normal and selected backgrounds. */
    public interface TabStyleProvider {
        View getTabView(int position);

        int getTabNormalBackground(int position);

        int getTabSelectedBackground(int position);
    }

    /** Asked before a tapped tab is selected; false keeps the current page. */
    public interface TabSelectListener {
        boolean canSelectTab(int position);
    }

    /** Told of a tab tap; false keeps the current page. */
    public interface OnTabClickListener {
        boolean onTabClick(int index);
    }

    private static final int DEFAULT_TEXT_COLOR = 0xFF666666;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF2DB7B5;
    private static final int BADGE_COLOR = 0xFFFF3B30;

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private ViewPager.OnPageChangeListener delegatePageListener;
    private TabSelectListener tabSelectListener;
    private OnTabClickListener onTabClickListener;

    private ViewPager pager;
    private int tabCount;

    // Page the indicator is on, and how far it has slid towards the next one (0..1).
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    // Tab drawn as selected.
    private int selectedPosition = 0;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int indicatorColor = DEFAULT_INDICATOR_COLOR;
    private int underlineColor = 0x1A000000;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int selectedTextColor = DEFAULT_INDICATOR_COLOR;
    private boolean shouldExpand = false;
    private boolean textAllCaps = false;

    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private int tabTextSize;
    private int badgeRadius;
    private int lastScrollX = 0;

    private final Set<Integer> badgePositions = new HashSet<Integer>();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        tabPadding = dp(16);
        badgeRadius = dp(3);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        rectPaint.setStyle(Paint.Style.FILL);
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(BADGE_COLOR);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Binds the strip to the pager, whose adapter must be set already.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setTabSelectListener(TabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            tabCount = 0;
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab;
            if (adapter instanceof TabStyleProvider) {
                tab = ((TabStyleProvider) adapter).getTabView(i);
            } else if (adapter instanceof TabViewProvider) {
                tab = ((TabViewProvider) adapter).getPageView(i);
            } else if (adapter instanceof IconTabProvider
                    && ((IconTabProvider) adapter).getPageIconResId(i) > 0) {
                ImageButton button = new ImageButton(getContext());
                button.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                button.setBackgroundColor(Color.TRANSPARENT);
                tab = button;
            } else {
                TextView text = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                text.setText(title == null ? "" : (textAllCaps ? title.toString().toUpperCase() : title));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            addTab(i, tab);
        }
        if (currentPosition >= tabCount) {
            currentPosition = Math.max(0, tabCount - 1);
        }
        if (selectedPosition >= tabCount) {
            selectedPosition = Math.max(0, tabCount - 1);
        }
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabSelectListener != null && !tabSelectListener.canSelectTab(position)) {
                    return;
                }
                if (onTabClickListener != null && !onTabClickListener.onTabClick(position)) {
                    return;
                }
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });
        if (tab instanceof TextView || tab instanceof ImageButton) {
            tab.setPadding(tabPadding, 0, tabPadding, 0);
        }
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setSelected(selected);
            if (adapter instanceof TabStyleProvider) {
                TabStyleProvider provider = (TabStyleProvider) adapter;
                tab.setBackgroundResource(selected ? provider.getTabSelectedBackground(i) : provider.getTabNormalBackground(i));
            } else if (adapter instanceof TabViewProvider) {
                TabViewProvider provider = (TabViewProvider) adapter;
                tab.setBackgroundResource(selected ? provider.getPageSelectedBackground(i) : provider.getPageNormalBackground(i));
            }
            if (tab instanceof TextView && !(adapter instanceof TabStyleProvider) && !(adapter instanceof TabViewProvider)) {
                TextView text = (TextView) tab;
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                text.setTextColor(selected ? selectedTextColor : textColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= getWidth() / 3;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();

        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        for (Integer position : badgePositions) {
            if (position >= 0 && position < tabsContainer.getChildCount()) {
                View tab = tabsContainer.getChildAt(position);
                canvas.drawCircle(tab.getRight() - tabPadding / 2f, tab.getTop() + badgeRadius * 3, badgeRadius, badgePaint);
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Puts the indicator on a page without moving the pager or changing the selected tab.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        currentPositionOffset = 0f;
        invalidate();
    }

    /**
     * Draws the tab at position as selected, with the indicator under it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        currentPosition = position;
        currentPositionOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Shows a small red dot on the tab at position. */
    public void showUnreadBadge(int position) {
        badgePositions.add(position);
        invalidate();
    }

    public void hideUnreadBadge(int position) {
        badgePositions.remove(position);
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        this.selectedTextColor = indicatorColor;
        updateTabStyles();
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(getResources().getColor(resId));
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
    }

    /**
     * True gives all tabs the same share of the strip's width; set it before setViewPager.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }
}
