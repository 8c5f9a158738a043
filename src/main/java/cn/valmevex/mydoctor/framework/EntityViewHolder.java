/*
 * Binds one entity to an inflated view and gives subclasses helpers to fill, show and hide its
 * child views. bind stores the entity and root view and then calls the subclass's updateView, so
 * every helper that looks up ids through rootView needs bind to have run first. Clicks and rating
 * changes are routed by reflection: bindClick records an action name per view id, and onClick or
 * onRatingChanged turns that name into a public method on the concrete subclass and invokes it.
 * The class also wraps login checks, request starts and one shared progress dialog.
 */
package cn.valmevex.mydoctor.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class EntityViewHolder<T extends Entity> implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    public interface ActionListener {
        void onAction();
    }

    protected ProgressDialog progressDialog;
    protected Context context;
    protected T entity;
    protected View rootView;
    public ActionListener actionListener;
    /**
     * Maps view id to the action name given to bindClick; binding the same id again replaces the
     * earlier name.
     */
    private HashMap<Integer, String> viewActions = new HashMap<Integer, String>();

    protected int timeoutMs = 200;

    public EntityViewHolder(Context context) {
        this.context = context;
    }

    /**
     * The fields are set before updateView so the subclass reads the new entity and root, not the
     * previous ones.
     */
    public void bind(T entity, View rootView) {
        this.entity = entity;
        this.rootView = rootView;
        updateView();
    }

    public abstract void updateView();

    protected View findView(int id) {

        return rootView.findViewById(id);
    }

    protected void startIntent(Intent intent) {

        context.startActivity(intent);
    }

    protected void showView(View view) {

        if (view != null) {

            view.setVisibility(android.view.View.VISIBLE);
        }
    }

    protected void showViewById(int id) {

        showView(rootView.findViewById(id));
    }

    protected void hideView(View view) {

        if (view != null) {

            view.setVisibility(android.view.View.GONE);
        }
    }

    protected void hideViewById(int id) {

        hideView(rootView.findViewById(id));
    }

    protected void invisibleView(View view) {

        if (view != null) {

            view.setVisibility(android.view.View.INVISIBLE);
        }
    }

    protected void invisibleViewById(int id) {

        invisibleView(rootView.findViewById(id));
    }

    protected void setNumberText(int id, int number) {

        setText2(id, number + "");
    }

    /**
     * A null or empty url falls back to defaultImageId when it is positive and otherwise hides the
     * view; a non-empty url is handed to ImageLoader.
     */
    protected void loadImage(int id, String url, int defaultImageId) {

        ImageView imageView = (ImageView) findView(id);
        if (StringUtils2.isNullOrEmpty(url)) {
            if (defaultImageId > 0) {
                imageView.setImageResource(defaultImageId);
            } else {
                hideViewById(id);
            }
        } else {
            ImageLoader.INSTANCE.display(url,imageView);
        }
    }

    protected void setFloatText(int id, float number) {

        setText2(id, number + "");
    }

    public void setText2(int id, String text) {
        setViewValue(rootView.findViewById(id), text);
    }

    /**
     * Picks the setter by view type: plain text for a TextView, an image url for an ImageView, a
     * float rating for a RatingBar, and for a ProgressBar a fraction scaled to 0..100, so "0.35"
     * gives progress 35. A text that is not a number makes Float.valueOf throw
     * NumberFormatException. The root view is made visible in every case.
     */
    public void setViewValue(View view, String text) {

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(text);
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            ImageLoader.INSTANCE.display(text,imageView);
        } else if (view instanceof RatingBar) {
            RatingBar ratingBar = (RatingBar) view;
            ratingBar.setRating(Float.valueOf(text));
        } else if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            float temp = Float.valueOf(text);
            progressBar.setMax(100);
            progressBar.setProgress((int) (temp * 100));
        }

        showView(rootView);
    }

    /**
     * A RatingBar gets a rating-change listener instead of a click listener, so its action
     * resolves to an onChange method. The name is recorded even when no view with that id is
     * found.
     */
    protected void bindClick(int id, String action) {

        viewActions.put(id, action);
        View view = rootView.findViewById(id);
        if (view != null) {
            if (view instanceof RatingBar) {
                ((RatingBar) view).setOnRatingBarChangeListener(this);
            } else {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Example: bindClick(id, "submit") makes a click call onClickSubmit(View), while a name
        // already starting with onClick is used unchanged. getMethod finds only public methods.
        // Any failure, such as an id with no recorded action or no matching method, is caught and
        // printed, so the click does nothing.
        int id = view.getId();
        try {
            String action = viewActions.get(id);
            // 加上 onClick 前缀并将原名称的第一个字符改成大写
            if (!action.startsWith("onClick")) {
                action = "onClick" + action.substring(0, 1).toUpperCase() + action.substring(1);
            }
            Method method = getClass().getMethod(action, View.class);
            method.invoke(this, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float count, boolean fromUser) {
        // Resolved like onClick but with the onChange prefix and a RatingBar parameter, so "score"
        // becomes onChangeScore(RatingBar); count and fromUser are not passed on.
        int id = ratingBar.getId();
        try {
            String action = viewActions.get(id);
            if (!action.startsWith("onChange")) {
                action = "onChange" + action.substring(0, 1).toUpperCase() + action.substring(1);
            }
            Method method = getClass().getMethod(action, RatingBar.class);
            method.invoke(this, ratingBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    protected boolean isLoggedIn() {
        return ValmevexApplication.getInstance().getCurrentUser() != null;
    }

    /**
     * Constructing ApiRequest3 is what starts the request; the object is not kept.
     */
    protected void sendRequest(String url, RequestParams params, Map<String, Object> bodyParams, HttpResponseHandler listener) {
        new ApiRequest3(url, params, bodyParams, listener);
    }

    /**
     * Same as sendRequest: a POST with the params and the body map.
     */
    protected void postData(String url, RequestParams params, Map<String, Object> bodyParams, HttpResponseHandler listener) {
        new ApiRequest3(url, params, bodyParams, listener);
    }

    protected void showRatingDialog(boolean praise, String title, DialogHelper.CommentListener listener) {
        DialogHelper.showCommentStarsDialog(context, praise, title, false, context.getResources().getString(R.string.hos_and_doc_detail_score), listener);
    }

    /**
     * A dialog already held is dismissed first so only one stays referenced; this one is
     * indeterminate and cannot be cancelled by the user.
     */
    public void showProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.framework_please_later), true);
        progressDialog.setCancelable(false);
    }

    public void showCancelableProgress(boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.framework_please_later), true);
        progressDialog.setCancelable(cancelable);
    }

    /**
     * The reference is cleared only when the dialog is showing; one that is not showing stays
     * referenced until the next show call replaces it.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Posts a network-failure toast onto the UI thread; when context is not an Activity nothing is
     * shown.
     */
    public void refreshUi() {
        if (context instanceof Activity) {
            final EntityViewHolder holder = this;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showNetFailToast(holder.context);
                }
            });
        }
    }

    /**
     * Screen y of the view's bottom edge: the top from getLocationOnScreen plus the measured
     * height, so a top of 300 and a height of 48 give 348.
     */
    protected int getBottomY(int viewId) {

        View view = findView(viewId);
        int[] location = getScreenLocation(view);
        int y = location[1];
        y += view.getMeasuredHeight();
        return y;
    }

    protected int[] getScreenLocation(View view) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }
}
