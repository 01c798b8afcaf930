package com.valbelor.xtremeplay.prp.Utils;

/**
 * The salt that the licence check's obfuscator takes to scramble what it caches. It is no key
 * and passes no check.
 */
public class SaltConstants {

    public static final byte[] SALT = new byte[] {
            30, -70, 29, -124, 105, 44, -123, 0, -58, -92, 111, 99, 21, -85, -90, 9, -112, -7, 9, -82
    };
}
