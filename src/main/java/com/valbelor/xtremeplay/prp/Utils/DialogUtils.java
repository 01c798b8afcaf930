package com.valbelor.xtremeplay.prp.Utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The guide download's progress dialog. Apart from showProgressDialog, these are called from the
 * download thread: they post to the UI thread and do nothing while the dialog is still null.
 */
public class DialogUtils {

    // Called on the UI thread.
    public static ProgressDialog showProgressDialog(Activity activity, String title, int max) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(max);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismiss(Activity activity, final ProgressDialog dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        });
    }

    public static void setProgress(Activity activity, final ProgressDialog dialog, final int progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) dialog.setProgress(progress);
            }
        });
    }

    public static void setMessage(Activity activity, final ProgressDialog dialog, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) dialog.setMessage(message);
            }
        });
    }
}
