// Stand-in for the Play licensing library's LicenseChecker (com.android.vending.licensing), which
// is not served. It stands for a licence server that cannot be reached or had here, so it always
// refuses: every check answers dontAllow, and nothing can make it allow.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks the app's licence. The answer is posted to the main looper, as a real check answers
 * later and on the main thread.
 */
public class LicenseChecker {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    // Drops the answers not yet delivered
    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
