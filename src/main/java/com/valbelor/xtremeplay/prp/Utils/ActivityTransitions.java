package com.valbelor.xtremeplay.prp.Utils;

import android.app.Activity;
import android.content.Intent;

import com.valbelor.xtremeplay.prp.R;

/**
 * Screens slide in from the right going forward and back out to the right.
 */
public class ActivityTransitions {

    public static void startActivityWithTransition(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Called as a screen closes.
    public static void applyBackwardTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
