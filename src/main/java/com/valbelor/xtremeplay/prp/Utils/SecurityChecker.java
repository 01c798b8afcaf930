package com.valbelor.xtremeplay.prp.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's own integrity check. The first run records the digest of the app's signing
 * certificate; while a screen lives, the digest is compared with it every minute, and the screen
 * closes when they differ (the app was re-signed).
 */
public class SecurityChecker {

    private static final long PERIOD_MS = 60 * 1000;

    public static void startPeriodicCheck(final Activity activity) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                PreferenceStore prefs = PreferenceStore.getInstance(activity);
                String current = signatureDigest(activity);
                if (prefs.getString("AppSignature").isEmpty()) prefs.putString("AppSignature", current);
                if (!prefs.getString("AppSignature").equals(current)) {
                    activity.finish();
                    return;
                }
                handler.postDelayed(this, PERIOD_MS);
            }
        });
    }

    // SHA-256 of the first signing certificate, Base64; "" when the system gives none.
    @SuppressWarnings("deprecation")
    private static String signatureDigest(Activity activity) {
        try {
            Signature[] signatures = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
