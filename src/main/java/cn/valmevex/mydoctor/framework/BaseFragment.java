package cn.valmevex.mydoctor.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGUser;

/**
 * Base of the app's fragments. The layout given to the constructor is inflated in onCreateView,
 * then setupViews runs the set-up hooks in a fixed order: initViews, initData, init, initAll,
 * initFragment, initLayout, viewDidLoad. Each hook does nothing here.
 */
public abstract class BaseFragment extends Fragment {

    protected int layoutId;
    protected View rootView;
    protected LayoutInflater layoutInflater;
    protected LayoutInflater inflater;

    protected Activity activity;
    protected Activity hostActivity;
    protected Context context;
    protected ValmevexApplication application;
    protected YGUser currentUser;

    protected ProgressDialog progressDialog;

    public BaseFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.hostActivity = activity;
        this.context = activity;
        this.application = ValmevexApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.inflater = inflater;
        // Attached to the container only for its layout params; the fragment manager adds it.
        rootView = inflater.inflate(layoutId, container, false);
        setupViews();
        return rootView;
    }

    /**
     * Runs after inflation. List fragments bind their list here before the hooks run.
     */
    protected void setupViews() {
        runSetupHooks();
    }

    /**
     * The set-up hooks, in their fixed order.
     */
    void runSetupHooks() {
        initViews();
        initData();
        init();
        initAll();
        initFragment();
        initLayout();
        viewDidLoad();
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void init() {
    }

    protected void initAll() {
    }

    protected void initFragment() {
    }

    protected void initLayout() {
    }

    protected void viewDidLoad() {
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void showViewById(int id) {
        showView(rootView.findViewById(id));
    }

    protected void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void hideViewById(int id) {
        hideView(rootView.findViewById(id));
    }

    /**
     * Replaces any dialog shown before, so only one is held.
     */
    public void showLoading(boolean cancelable) {
        if (activity == null) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(activity, null,
                activity.getResources().getString(R.string.framework_please_later), true);
        progressDialog.setCancelable(cancelable);
    }

    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reads the current user again, so currentUser is up to date after the call.
     */
    protected boolean isLoggedIn() {
        if (application == null) {
            application = ValmevexApplication.getInstance();
        }
        currentUser = application.getCurrentUser();
        return currentUser != null;
    }

    protected boolean isUserLoggedIn() {
        if (application == null) {
            application = ValmevexApplication.getInstance();
        }
        currentUser = application.getCurrentUser();
        return currentUser != null;
    }

    public void navigateTo(Class<? extends Activity> targetActivityClass) {
        startActivity(new Intent(getActivity(), targetActivityClass));
    }

    public void gotoLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Opens the login screen, which goes on to the named activity once the user is logged in.
     */
    public void navigateToName(String targetClassName) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("key_target_key", targetClassName);
        startActivity(intent);
    }

    public void loginAndNavigateTo(String targetClassName) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("key_target_key", targetClassName);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
