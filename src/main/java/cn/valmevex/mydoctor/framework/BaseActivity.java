/*
 * Base for the app's screens. onCreate records the context, registers with ActivityHolder, sets
 * the layout from getLayoutId and looks up the navigation bar fragment. It then colours the status
 * bar and runs initComponents, which calls the subclass hooks in a fixed order. A single
 * progressDialog field is shared by all the loading helpers, so each one closes the previous
 * dialog first. The lifecycle callbacks log each call, add the activity to the application's list
 * on resume and remove it on destroy, and pair page start and end statistics between onResume and
 * onPause.
 */
package cn.valmevex.mydoctor.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.callback.ActionCallback;
import cn.valmevex.mydoctor.fragment.NavigationBar;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.KeyboardUtils;
import cn.valmevex.mydoctor.utils.LogUtil;
import cn.valmevex.mydoctor.utils.stats.PageStatTracker;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.valmevex.yuguolibrary.text.PermissionUtil;

public abstract class BaseActivity extends FragmentActivity {

    protected LayoutInflater layoutInflater;

    protected NavigationBar navigationBar;
    protected ValmevexApplication application;
    protected YGUser currentUser;
    
    protected ProgressDialog progressDialog;
    protected View moreActionsView;
    public Context context;

    /**
     * Length in milliseconds of the fade used by animateHide.
     */
    protected int animationDuration = 200;

    static int instanceCount = 1;
    
    /**
     * Subclasses return the layout resource that onCreate passes to setContentView.
     */
    protected abstract int getLayoutId();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logLifecycle("onCreate");
        super.onCreate(savedInstanceState);

        // Set before initComponents, so the hooks and the loading helpers that read
        // context.getResources() can rely on it.
        context = this;
        layoutInflater = getLayoutInflater();
        ActivityHolder.INSTANCE.setActivity(this);
        setContentView(getLayoutId());

        // Layouts without a nav_bar fragment leave navigationBar null, so initNavigation is
        // skipped; a cast failure is caught and printed instead of ending onCreate.
        try {
            navigationBar = (NavigationBar) getSupportFragmentManager()
                    .findFragmentById(R.id.nav_bar);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Opaque white in ARGB.
        setTitleColor(0xFFFFFFFF);

        setStatusBarColor(R.color.other_tint_color);

        LogUtil.logActivityCall(this,"onCreate");

        // Runs last, after setContentView and the navigation bar lookup, so the hooks can find
        // views and use navigationBar.
        initComponents();
    }

    /**
     * Order is navigation (only if a bar was found), then views, then data, then listeners;
     * initData may therefore assume the views from initViews exist.
     */
    protected void initComponents(){
        if (navigationBar != null) {
            initNavigation();
        }
        initViews();
        initData();
        initListeners();
    }

    /**
     * Sets up the navigation bar (title, buttons); runs before initViews when the layout has one.
     */
    protected void initNavigation(){

    }

    protected void initViews(){

    }

    protected void initData(){

    }

    protected void initListeners(){

    }
    
    protected ViewGroup findRootLayout() {
        return (ViewGroup) findViewById(R.id.root_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result; subclasses that override this should still call super.
        logDebug("onActivityResult " + requestCode + " resultCode "
                + resultCode + " intent " + data);
    }

    public void logDebug(final String msg) {
        // The tag is "Valmevex_" plus the runtime class name, so a subclass named FooActivity logs
        // under "Valmevex_FooActivity".
        Log.d("Valmevex_" + getClass().getSimpleName(), msg);
    }


    public void logLifecycle(final String msg) {
        logDebug(msg);
    }

    /**
     * 导航页面
     * @param targetActivityClass 目标页面类型
     */
    public void navigateTo(Class<? extends Activity> targetActivityClass) {
        startActivity(new Intent(this, targetActivityClass));
    }

    //隐藏键盘
    public void hideSoftKeyboard() {
        // Hides only when some view has focus, since KeyboardUtils needs that view.
        if(getCurrentFocus() != null) {
            KeyboardUtils.hideKeyboard(context,getCurrentFocus(), true);
        }
    }

    public void toggleSoftKeyboard(int flag) {

        View target = getCurrentFocus();
        if (target != null) {

            Context context = target.getContext();
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(INPUT_METHOD_SERVICE);
            // The caller's flag sets how the keyboard is shown, and HIDE_NOT_ALWAYS sets how it is
            // hidden.
            imm.toggleSoftInput(flag, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showView(final View target) {
        if(target != null) {
            target.setVisibility(View.VISIBLE);
        }
    }
    protected void showViewById(int targetId) {
        View view = findViewById(targetId);
        showView(view);
    }

    protected void hideView(View target) {
        if(target != null) {
            target.setVisibility(View.GONE);
        }
    }
    protected void hideViewById(int targetId) {
        View view = findViewById(targetId);
        hideView(view);
    }

    protected Context getActivityContext() {
        return this;
    }
    
    /**
     * Shows the view at full opacity, then fades it out over animationDuration. When the fade
     * ends, the view becomes INVISIBLE if keepLayoutSpace is true (it keeps its space) or GONE
     * otherwise (it gives up its space). A null target does nothing.
     */
    protected void animateHide(final View target, final boolean keepLayoutSpace) {
        if(target != null) {
            target.setVisibility(View.VISIBLE);

            // A 1-to-1 alpha animation with fillAfter holds the view fully opaque until the fade
            // below replaces it.
            AlphaAnimation holdAnimation = new AlphaAnimation(1.0F, 1.0F);
            holdAnimation.setFillAfter(true);
            target.startAnimation(holdAnimation);

            Animation hideAnimation = new AlphaAnimation(1.0F, 0.0F);
            hideAnimation.setDuration(animationDuration);
            hideAnimation.setInterpolator(new LinearInterpolator());

            hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only after the fade, so the view stays on screen while it
                    // fades.
                    target.setVisibility(keepLayoutSpace ? View.INVISIBLE : View.GONE);
                }
            });
            target.startAnimation(hideAnimation);
        }
    }
    
    protected void hideWithAnimation(final View target) {
        animateHide(target, false);
    }

    protected void onLayoutReady(){
    }

    /**
     * After a configuration change, waits for the next global layout of root_layout and calls
     * onLayoutReady once. Removing the listener inside the callback stops it firing on every later
     * layout pass. Nothing happens if the layout has no root_layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.findRootLayout() != null) {
            final ViewTreeObserver observer = findRootLayout().getViewTreeObserver();
            assert observer != null;
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onLayoutReady();
                    observer.removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Any earlier dialog is dismissed before being replaced, so no dialog is left on screen
     * without a reference. This one cannot be cancelled with back.
     */
    public void showLoading(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, null,  context.getResources().getString(R.string.framework_please_later),true);
        progressDialog.setCancelable(false);
    }

    public void showLoadingMessage(int msgId){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Unlike showLoading, it shows a message from the given string resource and has no title
        // argument.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(context.getResources().getString(msgId));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showCancelableLoading(boolean cancelable){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, null,  context.getResources().getString(R.string.framework_please_later),true);
        // With cancelable false this behaves like showLoading.
        progressDialog.setCancelable(cancelable);
    }

    public void dismissLoading(){
        // The field is cleared only when the dialog is showing; a dialog that is not showing stays
        // referenced until the next show call replaces it.
        if (progressDialog != null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog=null;
        }
    }

    /**
     * Takes a View so it can be used as a layout onClick handler; it fades moreActionsView out to
     * GONE.
     */
    public void onCloseMoreActionsDialog(View v) {
        hideWithAnimation(moreActionsView);
    }

    public void hideKeyBoard(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Unlike hideSoftKeyboard, this uses the window token of the given view rather than the
        // focused view.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
    }

    @Override
    protected void onPause() {
        // Closes the keyboard and the loading dialog before the screen goes to the background, and
        // ends the page statistics that onResume started.
        hideSoftKeyboard();
        dismissLoading();
        PageStatTracker.pageEnd(this, this.getClass());
        LogUtil.logActivityCall(this,"onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it does not outlive the activity, and removes the activity from
        // the application list it joined in onResume.
        dismissLoading();
        ValmevexApplication.instance.removeActivity(this);
        LogUtil.logActivityCall(this,"onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every resume; removal happens only in onDestroy.
        ValmevexApplication.instance.addActivity(this);
        PageStatTracker.pageStart(this, this.getClass());
        LogUtil.logActivityCall(this,"onResume");
        super.onResume();
    }

    protected void onTitleColorSet(int color){

    }

    /**
     * Fetches the application lazily, caches the user in currentUser and returns true only when a
     * user is present.
     */
    protected boolean loadCurrentUser(){
        if (application == null) {
            application = ValmevexApplication.getInstance();
        }
        currentUser = application.getCurrentUser();
        return currentUser != null;
    }

    /**
     * Static check that caches nothing; it is false if either the application or its current user
     * is null.
     */
    protected static boolean isUserLoggedIn(){
        ValmevexApplication application = ValmevexApplication.getInstance();
        return application !=null && application.getCurrentUser() !=null;
    }

    protected void navigateToLogin(){
        navigateTo(LoginActivity.class);
    }

    protected void setStatusBarColor(int colorResource){
        // Does nothing below Lollipop. The translucent flag is cleared and system bar backgrounds
        // are enabled because the window needs both for setStatusBarColor to take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorResource));
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the loading dialog before the default back handling runs.
        dismissLoading();
        LogUtil.logActivityCall(this,"onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        LogUtil.logActivityCall(this,"onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.logActivityCall(this,"onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        LogUtil.logActivityCall(this,"onRestart");
        super.onRestart();
    }

    /**
     * Shows the dialog only when permissions is non-empty; the array is not otherwise read.
     * Choosing action 1 opens this app's settings page.
     */
    public void showPermissionDialog(final String[] permissions , String msg,boolean cancelable) {
        BaseActivity activity = this;
        if(permissions!=null&&permissions.length>0){
            DialogHelper.showOrdinaryDialog(this,
                    getString(R.string.permission_request_title),msg,"",
                    getString(R.string.permission_request_open_setting),cancelable, new DialogHelper.ActionListener() {
                        @Override
                        public void onAction(int which) {
                            if(which == 1){
                                PermissionUtil.openAppSettings(activity);
                            }
                        }
                    });
        }
    }

    /**
     * Same dialog as showPermissionDialog, but action 1 opens settings through
     * openAppSettingsKeepActivity and then calls the callback if one is given; other actions do
     * not call it.
     */
    public void showPermissionDialogWithCallback(final String[] permissions , String msg,boolean cancelable, final ActionCallback callback) {
        if(permissions!=null&&permissions.length>0){
            DialogHelper.showOrdinaryDialog(this,
                    getString(R.string.permission_request_title),msg,"",
                    getString(R.string.permission_request_open_setting),cancelable, new DialogHelper.ActionListener() {
                        @Override
                        public void onAction(int which) {
                            if(which == 1){
                                PermissionUtil.openAppSettingsKeepActivity(BaseActivity.this);
                                if(callback!=null){
                                    callback.onAction();
                                }
                            }
                        }
                    });
        }
    }

}
