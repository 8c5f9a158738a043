// Stand-in for Mob's page base (not served): a page that MobUIShell hosts; show() starts the shell for it.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FakeActivity {
    protected Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getContext() {
        return activity;
    }

    public void onCreate() {
    }

    public void show(Context context, Intent intent) {
        MobUIShell.start(context, this, intent);
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }
}
