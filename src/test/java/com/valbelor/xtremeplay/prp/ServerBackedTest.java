package com.valbelor.xtremeplay.prp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import xtream.XtreamServer;

/**
 * Screens run against the stand-in server (stubs/xtream) on this machine, with the saved account
 * pointing at it, as Login would have saved it.
 */
public abstract class ServerBackedTest {

    protected static XtreamServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) server = XtreamServer.start(0, "stubs/xtream/sample.json");
    }

    @Before
    public void saveAccount() {
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("Host", server.url());
        prefs.putString("Username", "demo");
        prefs.putString("Password", "demo");
    }

    /**
     * Volley and the app's tasks deliver on the main looper: run it until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
