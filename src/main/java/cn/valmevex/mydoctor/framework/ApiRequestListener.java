package cn.valmevex.mydoctor.framework;

import com.chinaway.framework.swordfish.network.http.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler that takes the whole response body as a JSON object instead of mapped entities. A body
 * that is not a JSON object, and every HTTP failure, go to onFailure with the body text.
 */
public abstract class ApiRequestListener extends HttpResponseHandler<Object> {

    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(Exception error, String content);

    @Override
    public void onResponse(Object response) {
        String content = String.valueOf(response);
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            onFailure(e, content);
            return;
        }
        onSuccess(json);
    }

    /**
     * Not reached: onResponse hands the body to onSuccess before any mapping.
     */
    @Override
    public void handleData(Object data) {
    }

    @Override
    public void onErrorResponse(HttpError error) {
        String content = null;
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            content = new String(error.networkResponse.data);
        }
        onFailure(error, content);
    }
}
