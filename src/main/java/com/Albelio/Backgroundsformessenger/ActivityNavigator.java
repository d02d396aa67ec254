/*
 * A single static entry point that asks the given activity to start the intent; the main screen
 * and the Up handling both go through it.
 */
package com.Albelio.Backgroundsformessenger;

import android.app.Activity;
import android.content.Intent;

/**
 * The one way the screens open another screen.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {}

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
