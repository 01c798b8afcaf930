/*
 * Covers the main screen. It logs in with the saved account into the live categories with the
 * guide flag set, logs in with a password holding reserved characters on a server of its own, and
 * checks the licence dialog and its three buttons. It also checks the errors for an empty, refused
 * or unreachable account, and the about, help, login and back navigation. The account is read from
 * PreferenceStore, so login stores Host, Username and Password before starting the screen, then
 * presses Login and returns the toast shown.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import xtream.XtreamServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerBackedTest {

    // The version and account checks run at once, so their answers are in when the looper idles.
    @Before
    public void runTasksAtOnce() {
        // Runnable::run executes each submitted task immediately, on the thread that submits it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Saves the account, presses Login and gives the toast shown.
    private static String login(String host, String username, String password) throws InterruptedException {
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("Host", host);
        prefs.putString("Username", username);
        prefs.putString("Password", password);
        MainActivity main = start();
        // Reset after start, so only the toast caused by the Login press is returned.
        ShadowToast.reset();
        main.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // None of the error cases may close the screen.
        assertFalse(main.isFinishing());
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void loginWithTheSavedAccountOpensLiveCategoriesWithTheGuide() throws InterruptedException {
        MainActivity main = start();
        main.findViewById(R.id.loginButton).performClick();
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveCategoryActivity.class.getName(), next.getComponent().getClassName());
        // The flag tells the category screen to run its guide download.
        assertTrue(next.getBooleanExtra("epg_conf", false));
    }

    @Test
    public void aPasswordWithReservedCharactersLogsInAndListsTheCategories() throws Exception {
        // the demo account with such a password, on a server of its own
        Path data = Files.createTempFile("xtream", ".json");
        // The sample data is copied with the demo password replaced. The new one holds &, space, #
        // and +, which must be encoded in a query to reach the server intact.
        Files.writeString(data, Files.readString(Paths.get("stubs/xtream/sample.json"))
                .replace("\"password\": \"demo\"", "\"password\": \"a&b #+1\""));
        // Port 0 lets the server pick a free port; its url() becomes the saved Host.
        XtreamServer other = XtreamServer.start(0, data.toString());
        try {
            PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
            prefs.putString("Host", other.url());
            prefs.putString("Password", "a&b #+1");
            MainActivity main = start();
            main.findViewById(R.id.loginButton).performClick();
            waitFor(main::isFinishing);
            Intent next = shadowOf(main).getNextStartedActivity();
            // The flag is turned off, so the category screen only lists categories and skips the
            // guide download.
            next.putExtra("epg_conf", false);
            RecyclerView list = Robolectric.buildActivity(LiveCategoryActivity.class, next).setup().get()
                    .findViewById(R.id.card_recycler_view);
            // More than two categories shows that the account with reserved characters was
            // accepted and its data came back.
            waitFor(() -> list.getAdapter().getItemCount() > 2);
        } finally {
            // Runs even when a wait fails, so the extra server and temp file never outlive the
            // test.
            other.stop();
            Files.delete(data);
        }
    }

    @Test
    public void theRefusedLicenceShowsItsDialogAloneAndEachButtonLeaves() {
        String[] expected = {"Help", "Buy", "Exit"};
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < buttons.length; i++) {
            // The dialog record is reset, so the count below covers only this start.
            ShadowDialog.reset();
            MainActivity main = start();
            // The store can't be reached: no update prompt beside the licence dialog.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            Button button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(buttons[i]);
            assertEquals(expected[i], button.getText().toString());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing());
            Intent next = shadowOf(main).getNextStartedActivity();
            if (i == 0) assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
            // Buy opens a store link, checked only by its host; Exit finishes without starting
            // anything.
            if (i == 1) assertEquals("market.android.com", next.getData().getHost());
            if (i == 2) assertNull(next);
        }
    }

    @Test
    public void anEmptyOrRefusedAccountShowsItsError() throws Exception {
        String url = server.url();
        // An empty password is reported as no saved account.
        assertEquals("No account saved yet: log in first", login(url, "demo", ""));
        assertEquals("The server refused this account", login(url, "demo", "wrong"));
        assertEquals("The server refused this account", login(url, "late", "late"));
        int closedPort;
        // The socket closes at the end of the try, leaving a port with nothing listening. A login
        // there gets the same refused message.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("The server refused this account", login("http://127.0.0.1:" + closedPort + "/", "demo", "demo"));
    }

    @Test
    public void aboutMenuAndBackLeadOnwards() {
        MainActivity main = start();
        main.findViewById(R.id.mainAboutText).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back twice within 2 s exits; a press after an older one only warns again.
        AppUtils.lastBackPressTime = System.currentTimeMillis() - 2500;
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A new screen is needed because the previous one is already finishing.
        main = start();
        shadowOf(main).clickMenuItem(R.id.action_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
