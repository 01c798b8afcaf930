// Stand-in for the Play licensing library's ServerManagedPolicy (com.android.vending.licensing),
// which is not served. There is no licence server here: see LicenseChecker.
package com.android.vending.licensing;

import android.content.Context;

/**
 * The policy the start screen builds its LicenseChecker with.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
