// Stand-in for Mob's page host activity (not served): shows the FakeActivity it was started for.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class MobUIShell extends Activity {
    private static final String KEY_PAGE = "launch_time";
    private static final HashMap<String, FakeActivity> pages = new HashMap<>();

    static void start(Context context, FakeActivity page, Intent intent) {
        String key = String.valueOf(System.nanoTime());
        synchronized (pages) {
            pages.put(key, page);
        }
        Intent shell = intent == null ? new Intent() : new Intent(intent);
        shell.setClass(context, MobUIShell.class);
        shell.putExtra(KEY_PAGE, key);
        if (!(context instanceof Activity)) {
            shell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(shell);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FakeActivity page;
        synchronized (pages) {
            page = pages.remove(getIntent().getStringExtra(KEY_PAGE));
        }
        if (page == null) {
            finish();
            return;
        }
        page.setActivity(this);
        page.onCreate();
    }
}
