// Stand-in for the Play licensing library's Obfuscator type (com.android.vending.licensing), which
// is not served. Nothing is stored by the stand-in, so nothing is obfuscated.
package com.android.vending.licensing;

/**
 * The type ServerManagedPolicy takes to protect what it stores.
 */
public interface Obfuscator {
}
