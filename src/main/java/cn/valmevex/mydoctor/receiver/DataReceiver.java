package cn.valmevex.mydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts a screen sends about an entity (a doctor, a hospital, a message, a scan
 * order...), so other screens can update the rows showing it. Each carries the entity's type under
 * "intent_entity_key" (e.g. "Doctor") and the entity as JSON under "intent_json_key".
 *
 * "data_refresh_action" (the entity was fetched or changed) reaches onReceive(String, String).
 * The detail screens' favourite star sends "data_remove_action" when the entity is un-starred and
 * "data_add_action" when it is starred, with the screen's count of star taps under
 * "intent_click_num_key": a removal reaches onRemoved, an addition onAdded, each with that
 * count first. A screen gets only the actions it registers for.
 */
public abstract class DataReceiver extends BroadcastReceiver {

    public static final String ACTION_DATA_REFRESH = "data_refresh_action";
    public static final String ACTION_DATA_ADD = "data_add_action";
    public static final String ACTION_DATA_REMOVE = "data_remove_action";
    public static final String KEY_ENTITY = "intent_entity_key";
    public static final String KEY_JSON = "intent_json_key";
    public static final String KEY_CLICK_NUM = "intent_click_num_key";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String entityType = intent.getStringExtra(KEY_ENTITY);
        String json = intent.getStringExtra(KEY_JSON);
        if (entityType == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_DATA_REFRESH:
                onReceive(entityType, json);
                break;
            case ACTION_DATA_REMOVE:
                onRemoved(intent.getIntExtra(KEY_CLICK_NUM, 0), entityType, json);
                break;
            case ACTION_DATA_ADD:
                onAdded(intent.getIntExtra(KEY_CLICK_NUM, 0), entityType, json);
                break;
            default:
                break;
        }
    }

    /**
     * entityType is never null here; json may be, when the sender put none.
     */
    public abstract void onReceive(String entityType, String json);

    /**
     * The entity was un-starred; clickNum is the sender's count of star taps.
     */
    protected void onRemoved(int clickNum, String entityType, String json) {
    }

    /**
     * The entity was starred; clickNum is the sender's count of star taps.
     */
    protected void onAdded(int clickNum, String entityType, String json) {
    }
}
