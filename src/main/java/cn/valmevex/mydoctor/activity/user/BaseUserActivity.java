/*
 * Shared base for the user account screens. It finds the login form views, clears them and lets a
 * subclass fill in defaults. It then wires click listeners and creates a UserLoginUtils bound to
 * the error view. The same instance handles clicks for submit, password visibility and (in
 * subclasses) the code button. Pressing Enter also submits, and tapping outside the focused text
 * field hides the keyboard. Subclasses supply loadDefaults and onSubmit, and can override
 * setupWindow, initSubViews and initListeners2.
 */
package cn.valmevex.mydoctor.activity.user;

import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;

import com.valmevex.yuguolibrary.text.StringUtils2;

public abstract class BaseUserActivity extends BaseActivity implements View.OnClickListener {
    protected LinearLayout passwordLayout,codeLayout;
    protected EditText accountInput,phoneInput,resetPasswordInput;
    public EditText codeInput;
    protected EditText passwordInput;
    protected TextView titleView, passwordToggle,errorView,codeButton;
    protected Button confirmButton;
    protected boolean passwordVisible;
    protected UserLoginUtils loginUtils;
    protected boolean clickPending;

    @Override
    protected void initComponents() {
        // Each step is timed and logged. The order matters: views must be found in initData before
        // listeners are attached and before initLoginUtils uses errorView and context.
        long startTime = System.currentTimeMillis();
        // Every log line reports the milliseconds since the previous timestamp, so each figure
        // covers just the step run before it.
        LogUtils.warn("BaseUserActivity", " start ActivityInit at " + startTime);
        initViews();
        long timeInitView = System.currentTimeMillis();
        LogUtils.warn("BaseUserActivity", " ActivityInit run initTitleBar cost " + (timeInitView - startTime));
        initData();
        long timeInitData = System.currentTimeMillis();
        LogUtils.warn("BaseUserActivity", " ActivityInit run initView cost " + (timeInitData - timeInitView));
        initListeners2();
        long timeInitListener2 = System.currentTimeMillis();
        LogUtils.warn("BaseUserActivity", " ActivityInit run initListener cost " + (timeInitListener2 - timeInitData));
        initLoginUtils();
        long timeInitLoginUtils = System.currentTimeMillis();
        LogUtils.warn("BaseUserActivity", " ActivityInit run initUserLoginUtils cost " + (timeInitLoginUtils - timeInitListener2));
        initListeners();

        long timeEnd = System.currentTimeMillis();
        LogUtils.warn("BaseUserActivity", " ActivityInit run initData cost " + (timeEnd - timeInitLoginUtils));
    }

    protected void setFullScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void setupWindow() {
        // A hook that subclasses can override to change the window setup; by default it only makes
        // the window full screen.
        setFullScreen();
    }

    @Override
    protected void initViews() {
        setupWindow();
        navigationBar.setBarBackground(R.drawable.a_login_nav_bar_background);
        initNavBar();
        initSubViews();
    }

    protected void initSubViews() {
    }

    protected void initNavBar() {
        navigationBar.setLeftLabelWithColor(getString(R.string.a_login_nav_cancel),getResources().getColor(R.color.a_login_nav_bar));
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // context is set here because initLoginUtils and subclasses use it later.
        context = this;
        titleView = (TextView) findViewById(R.id.tv_title);
        errorView = (TextView) findViewById(R.id.tv_error_message);
        phoneInput = (EditText) findViewById(R.id.et_phone_num);
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordToggle = (TextView) findViewById(R.id.tv_password_show);
        codeLayout = (LinearLayout) findViewById(R.id.ll_code);
        codeInput = (EditText) findViewById(R.id.et_code);
        codeButton = (TextView) findViewById(R.id.tv_code);
        resetPasswordInput = (EditText) findViewById(R.id.et_reset_password);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Every id looked up above must exist in each subclass layout, since these calls
        // dereference the views without a null check.
        passwordInput.setFilters(new InputFilter[]{new EmojiInputFilter()});
        phoneInput.setText("");
        accountInput.setText("");
        passwordInput.setText("");
        codeInput.setText("");
        resetPasswordInput.setText("");
        // Runs after the fields are cleared, so any values a subclass loads are not wiped.
        loadDefaults();
    }

    protected abstract void loadDefaults();

    @Override
    protected void onResume() {
        // Clears any error left from an earlier visit before the screen is shown again.
        hideError();
        super.onResume();
    }

    protected void initListeners2() {
        passwordToggle.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    protected void initLoginUtils() {
        loginUtils = UserLoginUtils.create(context, errorView);
    }

    @Override
    public void onClick(View v) {
        // Marks a click as being handled. Each branch that handles its view resets the flag, and
        // subclasses reset it for their own ids.
        clickPending = true;
        switch (v.getId()) {
            case R.id.btn_confirm:
                onSubmit();
                clickPending = false;
            default:
                if (!clickPending) {
                }
                break;
            case R.id.tv_password_show:
                togglePasswordVisibility();
                clickPending = false;
                break;
        }
    }

    protected abstract void onSubmit();

    protected void togglePasswordVisibility() {
        if (passwordVisible) {
            // passwordVisible starts as false, so the first toggle reveals the password.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 掩藏密码
            passwordToggle.setText(getString(R.string.a_login_include_password_tv_show));
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 显示密码
            passwordToggle.setText(getString(R.string.a_login_include_password_tv_hide));
        }
        // Moves the cursor back to the end of the text after the input type changes.
        passwordInput.setSelection(passwordInput.getText().length());
        passwordVisible = !passwordVisible;
    }

    protected void showError(String msg) {
        // Null or empty messages are ignored, so an existing error stays on screen.
        if (errorView != null && !StringUtils2.isNullOrEmpty(msg)) {
            errorView.setText(msg);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideError() {
        if (errorView != null) {
            // INVISIBLE rather than GONE keeps the error view's space, so the form does not shift.
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Submits once per physical press: auto-repeated key-downs have a repeat count above 0.
        // The event is still dispatched normally afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getRepeatCount() == 0) {
            onSubmit();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                hideKeyBoard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutside(View view, MotionEvent ev) {
        // Only a focused EditText can count as touched outside. Any other view, or no focus, gives
        // false, so the keyboard is left alone.
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            // Example: a field at (40,200) that is 300 by 50 spans x 40 to 340 and y 200 to 250. A
            // touch at (100,220) is inside, and one at (100,300) is outside. Because the
            // comparisons are strict, a touch exactly on an edge counts as outside.
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
