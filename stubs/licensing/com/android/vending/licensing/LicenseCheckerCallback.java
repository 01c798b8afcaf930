// Stand-in for the Play licensing library's LicenseCheckerCallback (com.android.vending.licensing),
// which is not served. The stand-in LicenseChecker only ever calls dontAllow.
package com.android.vending.licensing;

/**
 * Receives the answer of LicenseChecker.checkAccess, on the main thread.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void applicationError(int errorCode);

    void dontAllow(int reason);
}
