/*
 * HTTP callback that stores a fetched YGActivity in the fragment's ygActivity field, or sets it to
 * null when the response has no data or the request fails. In each of the three cases it then
 * posts a Runnable to the UI thread, and all three Runnables make the same calls on the fragment.
 */
package cn.valmevex.mydoctor.fragment;

import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGActivity;

import com.chinaway.framework.swordfish.network.http.HttpError;

class HomeFragment$7 extends HttpResponseHandler<YGActivity> {
    final HomeFragment fragment;

    HomeFragment$7(final HomeFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public void handleData(final YGActivity activity) {
        fragment.ygActivity = activity;
        // When the fragment's activity is null, ygActivity is still updated but no UI refresh is
        // posted, so the icon and popup keep their previous state.
        if (fragment.activity != null) {
            fragment.activity.runOnUiThread(new HomeFragment$7$1(this));
        }
    }

    @Override
    public void showNoDataToast() {
        fragment.ygActivity = null;
        if (fragment.activity != null) {
            fragment.activity.runOnUiThread(new HomeFragment$7$2(this));
        }
    }

    @Override
    public void onErrorResponse(final HttpError httpError) {
        fragment.ygActivity = null;
        if (fragment.activity != null) {
            fragment.activity.runOnUiThread(new HomeFragment$7$3(this));
        }
    }
}
