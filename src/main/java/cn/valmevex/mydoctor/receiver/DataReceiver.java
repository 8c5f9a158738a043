package cn.valmevex.mydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "data_refresh_action" broadcast that a screen sends after it has fetched or changed
 * an entity (a doctor, a hospital, a message, a scan order...), so other screens can update the
 * rows showing it. The broadcast carries the entity's type under "intent_entity_key" (e.g.
 * "Doctor") and the entity as JSON under "intent_json_key"; both reach onReceive(String, String).
 *
 * onSuccess and onFailure are told of a broadcast of the same action that carries a status code
 * under "intent_status_key" instead of an entity: a code from 200 to 299 is a success, any other a
 * failure. No screen sends one at present.
 */
public abstract class DataReceiver extends BroadcastReceiver {

    public static final String ACTION_DATA_REFRESH = "data_refresh_action";
    public static final String KEY_ENTITY = "intent_entity_key";
    public static final String KEY_JSON = "intent_json_key";
    public static final String KEY_STATUS = "intent_status_key";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_DATA_REFRESH.equals(intent.getAction())) {
            return;
        }
        String entityType = intent.getStringExtra(KEY_ENTITY);
        String json = intent.getStringExtra(KEY_JSON);
        if (intent.hasExtra(KEY_STATUS)) {
            int status = intent.getIntExtra(KEY_STATUS, 0);
            if (status >= 200 && status < 300) {
                onSuccess(status, entityType, json);
            } else {
                onFailure(status, entityType, json);
            }
            return;
        }
        if (entityType != null) {
            onReceive(entityType, json);
        }
    }

    /**
     * entityType is never null here; json may be, when the sender put none.
     */
    public abstract void onReceive(String entityType, String json);

    protected void onSuccess(int status, String entityType, String data) {
    }

    protected void onFailure(int status, String entityType, String message) {
    }
}
