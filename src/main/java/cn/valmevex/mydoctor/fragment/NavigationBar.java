/*
 * Builds a reusable top navigation bar on the f_nav_bar layout and lets its host screen configure
 * it through public setters. initViews looks up every child view once and caches it in a field.
 * After that, each method shows, hides, restyles or attaches listeners to those cached views. The
 * left arrow helpers wire clicks to goBack, which drives the host activity's back handling and a
 * slide animation. The title and the default style read resources through an application context
 * kept in a static field.
 */
package cn.valmevex.mydoctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseFragment;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class NavigationBar extends BaseFragment {

    private Activity activity;
    LinearLayout leftLayout;
    ImageButton searchButton;

    TextView titleLabel;
    ImageView rightNoticeIcon;
    View divider;
    RelativeLayout navLayout;
    private LinearLayout right2Layout;
    LinearLayout rightLayout;
    private ImageView right2Button;
    private TextView leftLabel;
    private LinearLayout hotSearchLayout;
    private EditText searchEdit;
    ImageView leftIcon;
    LinearLayout searchLayout;
    LinearLayout titleLayout;
    ImageView rightButton;

    private TextView searchCancelLabel;
    private ImageView clearIcon;
    TextView rightLabel;
    private ImageView noticeIcon;

    /**
     * Set in initViews and read by setTitleRes and applyDefaultStyle. Being static, it is shared
     * by every NavigationBar and holds the application context of the most recently initialized
     * one.
     */
    private static Context appContext;

    public NavigationBar() {
        super(R.layout.f_nav_bar);
    }

    @Override
    protected void initViews() {
        // View methods below dereference these cached fields, so they must be called only after
        // initViews has run; before that the fields are null.
        activity = getActivity();
        appContext = activity.getApplicationContext();
        navLayout = (RelativeLayout) findView(R.id.nav_rl);
        leftIcon = (ImageView) findView(R.id.left_iv);
        leftLayout = (LinearLayout) findView(R.id.left_ll);
        // Sets the left icon's background to the none_color resource. showLeftArrow,
        // showGrayLeftArrow and showCloseButton set it again each time they change the icon.
        leftIcon.setBackgroundColor(getResources().getColor(R.color.none_color));
        divider = findView(R.id.nav_divider);
        titleLayout = (LinearLayout) findView(R.id.ll_title);
        titleLabel = (TextView) findView(R.id.title_lbl);
        rightLayout = (LinearLayout) findView(R.id.right_ll);
        rightButton = (ImageView) findView(R.id.right_btn);
        rightNoticeIcon = (ImageView) findView(R.id.right_notice);
        rightLabel = (TextView) findView(R.id.right_lbl);
        hotSearchLayout = (LinearLayout) findView(R.id.hot_search_ll);
        searchEdit = (EditText) findView(R.id.search_key_edt);
        clearIcon = (ImageView) findView(R.id.iv_edit_clear);
        searchCancelLabel = (TextView) findView(R.id.search_key_cancle);
        noticeIcon = (ImageView) findView(R.id.iv_notice);

        searchButton = (ImageButton) findView(R.id.search_button);
        right2Layout = (LinearLayout) findView(R.id.right_2_ll);
        right2Button = (ImageView) findView(R.id.right_2_btn);

        leftLabel = (TextView) findView(R.id.left_lbl);

        searchLayout = (LinearLayout) findView(R.id.ll_search);
    }

    public void showLeftArrow() {

        leftIcon.setImageResource(R.drawable.arrow_left_title);
        leftIcon.setBackgroundColor(getResources().getColor(R.color.none_color));
        leftLayout.setVisibility(View.VISIBLE);
        // Captured so the anonymous listener can call goBack on this bar. The listener goes on the
        // whole left layout, so a tap anywhere in it, not only on the icon, goes back.
        final NavigationBar navigationBar = this;
        leftLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigationBar.goBack();
            }

        });
    }

    public void showGrayLeftArrow() {

        leftIcon.setImageResource(R.drawable.arrow_left_title_gray);
        leftIcon.setBackgroundColor(getResources().getColor(R.color.none_color));
        leftLayout.setVisibility(View.VISIBLE);

        final NavigationBar navigationBar = this;

        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                navigationBar.goBack();
            }

        });
        // Unlike showLeftArrow, the gray variant also shows the divider and paints it with the
        // gray divider color.
        divider.setVisibility(View.VISIBLE);
        divider.setBackgroundResource(R.color.nav_divider_line_gray);
    }

    /**
     * Shows the close icon on the left. Unlike showLeftArrow it sets no click listener; use
     * setLeftLayoutClickListener for that.
     */
    public void showCloseButton() {
        leftIcon.setImageResource(R.drawable.a_base_browser_close_gray);
        leftIcon.setBackgroundColor(getResources().getColor(R.color.none_color));
        leftLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts one background resource, a drawable or a color id, on the bar and on the left, left
     * label, right label, second right and right regions, so all of them show the same background.
     */
    public void setBarBackground(int resid) {
        navLayout.setBackgroundResource(resid);
        leftLayout.setBackgroundResource(resid);
        leftLabel.setBackgroundResource(resid);
        rightLabel.setBackgroundResource(resid);
        right2Layout.setBackgroundResource(resid);
        rightLayout.setBackgroundResource(resid);
    }

    public void showClearButton() {
        clearIcon.setVisibility(View.VISIBLE);
    }

    public void hideClearButton() {
        clearIcon.setVisibility(View.GONE);
    }

    public void setClearClickListener(View.OnClickListener listener) {
        clearIcon.setOnClickListener(listener);

    }

    /**
     * Replaces any listener installed by showLeftArrow and restores the standard arrow image. It
     * makes the left layout visible but does not touch the icon's own visibility or background.
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        leftIcon.setImageResource(R.drawable.arrow_left_title);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(listener);
    }

    public void showShareButton() {

        rightButton.setImageResource(R.drawable.share_share);
        rightLayout.setVisibility(View.VISIBLE);
    }

    public void showGrayShareButton() {
        rightButton.setImageResource(R.drawable.share_share_gray);
        rightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to setShareClickListener, which attaches the listener to the whole right layout.
     * The listener therefore fires for whatever icon is there, including one set with
     * setRightIcon.
     */
    public void bindShareClickListener(View.OnClickListener l) {
        setShareClickListener(l);
    }

    public void setTitle(String text) {
        // long titles are cut to 11 characters plus an ellipsis
        if (text.length() > 12) {
            text = text.subSequence(0, 12 - 1) + "...";
        }
        titleLabel.setText(text);
        titleLabel.getPaint().setFakeBoldText(true);
        titleLabel.setVisibility(View.VISIBLE);
    }

    public void setTitleRes(int textId) {
        // Resolves the string through the static application context. A null or empty result is
        // skipped, so the previous title stays. Otherwise setTitle applies the truncation, bold
        // and visibility.
        String title = this.appContext.getResources().getString(textId);
        if (!StringUtils2.isNullOrEmpty((CharSequence) title)) {
            this.setTitle(title);
        }
    }

    public void goBack() {

        // overridePendingTransition is called straight after onBackPressed, because Android
        // applies it to the activity transition that the preceding call starts, if any.
        getActivity().onBackPressed();
        getActivity().overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
    }

    public void setShareClickListener(View.OnClickListener l) {
        rightLayout.setOnClickListener(l);
    }

    public void setRight2LayoutClickListener(View.OnClickListener l) {
        right2Layout.setOnClickListener(l);
    }

    public void setRightIcon(int resourceId) {
        rightButton.setImageResource(resourceId);
        rightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Second right slot, independent of the first: it has its own icon and layout, and its clicks
     * are set with setRight2LayoutClickListener.
     */
    public void setRight2Icon(int resourceId) {
        right2Button.setImageResource(resourceId);
        right2Layout.setVisibility(View.VISIBLE);
    }

    public void setRightLabelText(String text) {
        this.rightLabel.setText(text);
        this.showRightLabel();
    }

    /**
     * Sets the text first, which also makes the label visible, then applies the color.
     */
    public void setRightText(String text, int color) {
        setRightLabelText(text);
        setRightLabelColor(color);
    }

    public void showRightLabel() {
        rightLabel.setVisibility(View.VISIBLE);
    }

    public void setRightLabelClickListener(View.OnClickListener l) {
        rightLabel.setOnClickListener(l);
    }

    public void setRightLabelEnabled(boolean b) {
        rightLabel.setEnabled(b);
    }

    // all drawables take the size of the right drawable, or their own size when it is null
    public void setRightLabelDrawables(Drawable leftDrawable, Drawable topDrawable, Drawable rightDrawable, Drawable bottomDrawable, int padding) {
        rightLabel.setCompoundDrawablePadding(padding);
        // setCompoundDrawables draws each drawable with the bounds it already has, so bounds are
        // set here first. Example: right drawable at least 24x24 and left at least 48x48 gives the
        // left bounds 0,0,24,24.
        if (leftDrawable != null)
            leftDrawable.setBounds(0, 0, (rightDrawable != null ? rightDrawable : leftDrawable).getMinimumWidth(), (rightDrawable != null ? rightDrawable : leftDrawable).getMinimumHeight());
        if (topDrawable != null)
            topDrawable.setBounds(0, 0, (rightDrawable != null ? rightDrawable : topDrawable).getMinimumWidth(), (rightDrawable != null ? rightDrawable : topDrawable).getMinimumHeight());
        if (rightDrawable != null)
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        if (bottomDrawable != null)
            bottomDrawable.setBounds(0, 0, (rightDrawable != null ? rightDrawable : bottomDrawable).getMinimumWidth(), (rightDrawable != null ? rightDrawable : bottomDrawable).getMinimumHeight());
        rightLabel.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }


    public void showHotSearch() {
        hotSearchLayout.setVisibility(View.VISIBLE);
    }

    public void showSearchButton() {
        searchButton.setVisibility(View.VISIBLE);
    }

    public void hideSearchButton() {
        searchButton.setVisibility(View.GONE);
    }

    public void setSearchButtonClickListener(View.OnClickListener l) {
        searchButton.setOnClickListener(l);
    }

    public void setCancelClickListener(View.OnClickListener l) {
        searchCancelLabel.setOnClickListener(l);
    }

    public void setSearchEditorActionListener(TextView.OnEditorActionListener l) {
        searchEdit.setOnEditorActionListener(l);
    }

    public void addSearchTextWatcher(TextWatcher listener) {
        searchEdit.addTextChangedListener(listener);
    }

    public Editable getSearchText() {
        return searchEdit.getText();
    }

    public void setSearchText(CharSequence text) {
        searchEdit.setText(text);
        // Moves the cursor to the end of the new text, for example to position 3 for "abc". A null
        // text would fail at length().
        searchEdit.setSelection(text.length());
    }

    public void setSearchHint(int resid) {
        searchEdit.setHint(resid);
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    /**
     * Shows the icon view itself but not the left layout. If the layout is hidden, the icon stays
     * hidden with it.
     */
    public void setLeftIcon(int resourceId) {

        leftIcon.setImageResource(resourceId);
        leftIcon.setVisibility(View.VISIBLE);
    }

    public void setLeftLayoutClickListener(View.OnClickListener l) {
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(l);
    }

    public TextView getRightLabel() {
        return rightLabel;
    }

    public LinearLayout getRight2Layout() {
        return right2Layout;

    }

    public void setRightLabelColor(int color) {
        rightLabel.setTextColor(color);
    }


    public void hideRightLabel() {
        rightLabel.setVisibility(View.GONE);
    }

    public void setLeftLabel(String text) {
        leftLabel.setVisibility(View.VISIBLE);
        leftLabel.setText(text);
    }

    public void setLeftLabelWithColor(String text, int color) {
        setLeftLabel(text);
        leftLabel.setTextColor(color);
    }

    public void setLeftLabelClickListener(View.OnClickListener l) {
        leftLabel.setOnClickListener(l);
    }

    // all drawables take the size of the right drawable, or their own size when it is null
    public void setLeftLabelDrawables(Drawable leftDrawable, Drawable topDrawable, Drawable rightDrawable, Drawable bottomDrawable, int padding) {
        // The padding is the gap between the label text and its drawables. With a null right
        // drawable, each non-null drawable keeps its own minimum size.
        leftLabel.setCompoundDrawablePadding(padding);
        if (leftDrawable != null)
            leftDrawable.setBounds(0, 0, (rightDrawable != null ? rightDrawable : leftDrawable).getMinimumWidth(), (rightDrawable != null ? rightDrawable : leftDrawable).getMinimumHeight());
        if (topDrawable != null)
            topDrawable.setBounds(0, 0, (rightDrawable != null ? rightDrawable : topDrawable).getMinimumWidth(), (rightDrawable != null ? rightDrawable : topDrawable).getMinimumHeight());
        if (rightDrawable != null)
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        if (bottomDrawable != null)
            bottomDrawable.setBounds(0, 0, (rightDrawable != null ? rightDrawable : bottomDrawable).getMinimumWidth(), (rightDrawable != null ? rightDrawable : bottomDrawable).getMinimumHeight());
        leftLabel.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    public void hideLeftLabel() {
        leftLabel.setVisibility(View.GONE);
    }

    public void hideLeftLayout() {
        leftLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the right button (icon or share) set with setRightIcon or showShareButton.
     */
    public void hideRightLayout() {
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the line under the bar, in its default color.
     */
    public void showDivider() {
        // Changes only visibility. A color set earlier by showGrayLeftArrow stays on the divider.
        divider.setVisibility(View.VISIBLE);
    }

    public void showRightNotice() {
        rightNoticeIcon.setVisibility(View.VISIBLE);
    }

    public void hideRightNotice() {
        rightNoticeIcon.setVisibility(View.GONE);
    }

    public void setRightNoticeIcon(int resid) {
        rightNoticeIcon.setImageResource(resid);
    }

    public int getBarBottomY() {
        int[] location = new int[2];
        navLayout.getLocationOnScreen(location);
        // Screen y of the bar's top plus its measured height. Example: top at 75 and height 144
        // give 219. Before the bar is measured the height is 0, so the result equals getBarTopY.
        return location[1] + navLayout.getMeasuredHeight();
    }

    public int getBarTopY() {
        int[] location = new int[2];
        navLayout.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Hides the text title and appends the view to the title layout. Each call adds another view,
     * and none is removed.
     */
    public void setCustomTitleView(View v) {
        titleLabel.setVisibility(View.GONE);
        titleLayout.addView(v);
    }

    public void setTitleColor(int color) {
        titleLabel.setTextColor(color);
    }

    public void setTitleVisible(boolean visible) {
        titleLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSearchLayoutView(View view) {
        // A null view is ignored. Otherwise the search layout is shown and the view is appended so
        // it fills the layout. Repeated calls stack views.
        if (view != null) {
            searchLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            searchLayout.addView(view, layoutParams);
        }
    }

    public void applyDefaultStyle() {
        // Uses a color resource as the bar background and resolves the title color through the
        // static application context.
        setBarBackground(R.color.a_doctor_detail_nav_bar_show_bg);
        setTitleColor(appContext.getResources().getColor(R.color.color_normal_3));
    }

}
