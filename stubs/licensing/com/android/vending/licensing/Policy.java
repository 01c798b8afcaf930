// Stand-in for the Play licensing library's Policy type (com.android.vending.licensing), which is
// not served. There is no licence server here: see LicenseChecker.
package com.android.vending.licensing;

/**
 * The policy a LicenseChecker is built with. The stand-in's checker never asks it anything; it
 * only gives the reason code that a refusal carries.
 */
public interface Policy {

    // Reason code of a "not licensed" answer
    int NOT_LICENSED = 0x0231;
}
