/*
 * A vertical LinearLayout that builds its own menu button and, when that button is tapped, slides
 * and fades every FloatingActionButton child in or out. The constructor reads the styled
 * attributes first and then builds the views from them. The button's wrapper layout is appended as
 * the last child during the first measure, so children declared in XML stack above it. The shared
 * expanded flag still holds the pre-tap state while the rotation and child animations read it, and
 * is flipped only afterwards. While the menu is expanded, a touch outside its bounds collapses it.
 */
package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * A layout with a menu button that shows or hides the FloatingActionButton
 * children laid out vertically above it.
 */
public class FloatingActionMenu extends LinearLayout {
    /**
     * Label text from famLabel or setTitle; children whose title equals the button's text are
     * marked selected.
     */
    private String title;
    private TextView button;
    /**
     * -1 means no menu button resource was given; only then does setTitle change the text, and
     * only otherwise does the button rotate.
     */
    private int buttonBackgroundRes;
    private Drawable background;
    private LinearLayout parentLayout;

    /**
     * True while the children are shown; it is flipped after each tap's animations are started.
     */
    private boolean expanded;
    /**
     * Guards the one-time add of parentLayout in onMeasure.
     */
    private boolean parentAdded;

    /**
     * loadAttributes must run first because initViews reads title, buttonBackgroundRes and
     * background.
     */
    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        initViews(context);
    }


    private void loadAttributes(Context context, AttributeSet attributeSet) {
        expanded = false;
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FloatingActionMenu);
        {
            title = a.getString(R.styleable.FloatingActionMenu_famLabel);
            buttonBackgroundRes = a.getResourceId(R.styleable.FloatingActionMenu_famMenuButton, -1);
            background = a.getDrawable(R.styleable.FloatingActionMenu_famPanelBackground);
        }
        a.recycle();
    }


    private void initViews(Context context) {
        parentLayout = new LinearLayout(context);
        {
            LayoutParams parentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            {
                parentLayout.setLayoutParams(parentLayoutParams);
                parentLayout.setBackgroundDrawable(background);
            }

            // Inflated with a null root so it is not attached yet; it is added to parentLayout
            // just below.
            button = (TextView) inflate(context, R.layout.floating_action_menu_button, null);
            {
                // A non-empty label takes precedence, and the background resource is then not
                // applied to the button.
                if (!StringUtils2.isNullOrEmpty(title)) {
                    button.setText(title);
                } else if (buttonBackgroundRes != -1) {
                    button.setBackgroundResource(buttonBackgroundRes);
                }

                LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                parentLayout.addView(button, buttonParams);
            }
            parentLayout.setGravity(Gravity.CENTER);

            final FloatingActionMenu menu = this;
            {
                // The listener sits on the wrapper, not on the button; toggle() reaches it through
                // performClick.
                parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menu.buttonBackgroundRes != -1) {
                            menu.rotateButton();
                        }
                        menu.updateChildren();
                        // Flipping last means updateChildren and rotateButton both see the state
                        // from before the tap.
                        menu.expanded = !menu.expanded;
                    }
                });
            }
        }

        this.setGravity(Gravity.END);
        this.setOrientation(LinearLayout.VERTICAL);
        // Each FloatingActionButton is hidden as it is added, so the menu starts collapsed;
        // INVISIBLE keeps its space, so the layout does not shift when it is shown.
        this.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View view, View view2) {
                if (view2 instanceof FloatingActionButton) {
                    view2.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void onChildViewRemoved(View view, View view2) {

            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adding here rather than in the constructor puts the wrapper after the XML children, as
        // the bottom entry of the vertical stack.
        if (!parentAdded) {
            this.addView(parentLayout);
            parentAdded = true;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    /**
     * Collapsing turns the button back from 90 to 0 degrees, and expanding turns it from 0 to 90,
     * each over 300 ms.
     */
    private void rotateButton() {
        if (expanded) {
            ObjectAnimator.ofFloat(button, "rotation", 90.0f, 0.0f)
                          .setDuration(300)
                          .start();
        } else {
            ObjectAnimator.ofFloat(button, "rotation", 0.0f, 90.0f).setDuration(300)
                          .start();
        }
    }


    private void updateChildren() {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            if (this.getChildAt(i) instanceof FloatingActionButton) {
                FloatingActionButton child = (FloatingActionButton) this.getChildAt(i);
                if (child.getVisibility() == View.INVISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
                if (expanded) {
                    // count includes the wrapper, so count - i - 1 is the distance from the
                    // bottom: with three buttons plus the wrapper, i=0 gets 3 and i=2 gets 1.
                    hideChild(count - i - 1, child);
                } else {
                    showChild(count - i - 1, child);
                }
                if (child.getTitle().equals(button.getText())) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
        }
    }


    /**
     * The child starts position heights lower and slides to its place: height 100 at position 2
     * starts 200 px down. Translation (300 ms) and alpha (200 ms) run as separate animators.
     */
    public void showChild(int position, View child) {
        PropertyValuesHolder top = PropertyValuesHolder.ofFloat("translationY", child.getHeight() * position, 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(child, top).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(child, alpha).setDuration(200).start();
    }


    /**
     * Mirror of showChild: the child stays VISIBLE but ends fully transparent and shifted down
     * toward the button.
     */
    public void hideChild(int position, View child) {
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0, child.getHeight() * position);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator.ofPropertyValuesHolder(child, translationY).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(child, alpha).setDuration(200).start();
    }


    public void toggle() {
        parentLayout.performClick();
    }


    /**
     * Built from getLeft/getTop/getRight/getBottom, so the rectangle is in the parent's
     * coordinates.
     */
    private RectF getBoundsRect() {
        return new RectF((float) getLeft(), (float) getTop(), (float) getRight(), (float) getBottom());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While expanded, a touch outside collapses the menu and consumes the event.
        if (expanded && !getBoundsRect().contains(event.getRawX(), event.getRawY())) {
            toggle();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


    public String getTitle() {
        return title;
    }


    /**
     * Ignored when a menu button resource was given.
     */
    public void setTitle(String title) {
        if (buttonBackgroundRes == -1) {
            this.title = title;
            button.setText(title);
        }
    }


    public View getParentView() {
        return parentLayout;
    }
}
