// Stand-in for the Play licensing library's AESObfuscator (com.android.vending.licensing), which
// is not served. Nothing is stored by the stand-in, so nothing is obfuscated.
package com.android.vending.licensing;

/**
 * Built from a salt, the application id and the device id, as the start screen does.
 */
public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
