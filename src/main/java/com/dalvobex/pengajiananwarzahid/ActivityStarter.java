package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity from its parent when run; ActivityHelper.launch runs it.
 */
public class ActivityStarter implements Runnable {
    private final Activity parent;
    private final Intent intent;

    public ActivityStarter(Activity parent, Intent intent) {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The intent is started exactly as it was passed in, with no flags added.
        parent.startActivity(intent);
    }
}
