/*
 * Checks PreferenceStore defaults and persistence. Unset keys read as "", 0 and false. Values put
 * through one getInstance result are then read through a second getInstance call on the same
 * context, covering string, int and boolean.
 */
package com.valbelor.xtremeplay.prp.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unsetKeysReadAsEmptyZeroOrFalseAndSetOnesStay() {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        assertEquals("", prefs.getString("EPGTimeZone"));
        assertEquals(0, prefs.getInt("MovieSortMode"));
        assertFalse(prefs.getBoolean("EPGAuto"));

        prefs.putString("Host", "http://127.0.0.1:8080/");
        prefs.putInt("EPGSize", 1234);
        prefs.putBoolean("RememberMe", true);
        // The values are read through a second getInstance call, so the check holds whether that
        // call returns the same store or a new one over the same saved data.
        PreferenceStore again = PreferenceStore.getInstance(context);
        assertEquals("http://127.0.0.1:8080/", again.getString("Host"));
        assertEquals(1234, again.getInt("EPGSize"));
        assertTrue(again.getBoolean("RememberMe"));
    }
}
