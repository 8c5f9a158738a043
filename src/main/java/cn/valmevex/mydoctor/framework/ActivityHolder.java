/*
 * Enum singleton whose only instance holds the Activity last passed to setActivity.
 */
package cn.valmevex.mydoctor.framework;

import android.app.Activity;

public enum ActivityHolder {
    INSTANCE;

    private Activity activity;

    ActivityHolder() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
