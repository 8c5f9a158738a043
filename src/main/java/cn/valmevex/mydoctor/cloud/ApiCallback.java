package cn.valmevex.mydoctor.cloud;

import android.app.Activity;
import android.widget.Toast;

import com.c.a.b.c;
import com.c.a.c.b_2;
import com.cloud.sdk.core.CloudException;

/**
 * Callback of a cloud-drive call made from a screen: the SDK's result and error reach onSuccess
 * and onFailure. By default a failure is shown as a toast on the screen.
 */
public abstract class ApiCallback<T> implements c<T> {

    protected final Activity activity;

    public ApiCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(T result) {
        onSuccess(result);
    }

    @Override
    public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(b_2 error) {
        onFailure(error);
    }

    public void onSuccess(T result) {
    }

    public void onFailure(b_2 error) {
        onFailure((CloudException) error);
    }

    public void onFailure(final CloudException error) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
