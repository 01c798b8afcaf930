/*
 * Checks that PastLoginStorage reads "" before any write. It also checks that text written through
 * one instance is read back unchanged by a new instance, and that each write replaces the previous
 * text entirely, so an empty list "[]" stays as written.
 */
package com.valbelor.xtremeplay.prp.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PastLoginStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pastLoginsAreKeptUntilReplaced() {
        // A fresh instance is built for every call, so each check reads what was stored rather
        // than anything kept in the instance.
        assertEquals("", new PastLoginStorage(context).read());

        new PastLoginStorage(context).write("[{\"host\":\"http://a/\",\"username\":\"u\"}]");
        assertEquals("[{\"host\":\"http://a/\",\"username\":\"u\"}]", new PastLoginStorage(context).read());

        new PastLoginStorage(context).write("[]");
        assertEquals("[]", new PastLoginStorage(context).read());
    }
}
