package cn.valmevex.mydoctor.framework;

import com.chinaway.framework.swordfish.network.http.HttpError;

/**
 * Handler that reports the parsed data to onSuccess and an HTTP failure to onFailure. Unless
 * onFailure is overridden, a failure is shown as HttpResponseHandler shows it.
 */
public abstract class RequestCallback<T> extends HttpResponseHandler<T> {

    public abstract void onSuccess(T data);

    @Override
    public void handleData(T data) {
        onSuccess(data);
    }

    @Override
    public void onErrorResponse(HttpError error) {
        onFailure(error);
    }

    public void onFailure(HttpError error) {
        super.onErrorResponse(error);
    }
}
