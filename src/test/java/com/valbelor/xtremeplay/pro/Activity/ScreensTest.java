/*
 * Drives the pro package's screens under Robolectric, against the Xtream server that
 * ServerBackedTest provides, or against a closed local port when a failure path is wanted. The
 * screens read account details from PreferenceStore, so tests write Host, Username, Password or
 * ParentPassword before building a screen. AsyncTask work is forced inline in @Before, so network
 * answers are in by the time the main looper is idled. Results are read from toasts, dialogs,
 * started intents and static fields of the screens.
 */
package com.valbelor.xtremeplay.pro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import xtream.XtreamServer;

/**
 * The pro copy's screens, which the manifest does not name: each is built straight from its class.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerBackedTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preference store the screens read their account and settings from. Writes to it must
     * come before the screen is built.
     */
    private final PreferenceStore prefs = PreferenceStore.getInstance(context);

    // The account checks run at once, so their answers are in when the looper idles.
    @Before
    public void runTasksAtOnce() {
        // Runs each AsyncTask body on the calling thread instead of a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Binds a free port and releases it when the try block ends. The returned URL then points at a
     * local port with nothing listening, so requests to it fail to connect.
     */
    private static String closedHost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    // Sets up a screen with the theme that the manifest gives its prp twin (a toolbar in place of
    // the action bar)
    private static <T extends Activity> ActivityController<T> noActionBar(Class<T> screen, Intent intent) {
        // Building without setup lets the theme be set before onCreate inflates the layout.
        // Setting it after setup would be too late.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        return controller.setup();
    }

    // Saves the account and presses Login on the start screen
    private MainActivity login(String host, String username, String password) {
        // Written before MainActivity is created, so the login that follows uses this account.
        prefs.putString("Host", host);
        prefs.putString("Username", username);
        prefs.putString("Password", password);
        MainActivity main = noActionBar(MainActivity.class, null).get();
        // Cleared so that a toast left by an earlier login or test is not mistaken for this
        // login's answer.
        ShadowToast.reset();
        main.findViewById(R.id.loginButton).performClick();
        return main;
    }

    @Test
    public void anExpiredAccountIsToldSoAndAPasswordWithReservedCharactersLogsIn() throws Exception {
        // The server refuses the "late" account. The screen stays open and only shows the toast.
        MainActivity main = login(server.url(), "late", "late");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The server refused this account", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // the demo account with a password of reserved characters, on a server of its own
        Path data = Files.createTempFile("xtream", ".json");
        // Copies the sample data with only the demo password changed to one containing &, space, #
        // and +, which must be escaped in a URL query.
        Files.writeString(data, Files.readString(Paths.get("stubs/xtream/sample.json"))
                .replace("\"password\": \"demo\"", "\"password\": \"a&b #+1\""));
        // Port 0 asks for any free port, and url() reports the port that was chosen.
        XtreamServer other = XtreamServer.start(0, data.toString());
        try {
            MainActivity main2 = login(other.url(), "demo", "a&b #+1");
            // A successful login finishes MainActivity and starts the live category list.
            waitFor(main2::isFinishing);
            assertEquals(LiveCategoryActivity.class.getName(),
                    shadowOf(main2).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The server is stopped and the temporary file deleted even when an assertion fails,
            // so later tests are not affected.
            other.stop();
            Files.delete(data);
        }
    }

    @Test
    public void theLinkDialogOpensWhenTheClipboardHoldsNoText() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://media/image/1")));
        login.findViewById(R.id.m3uButton).performClick();
        // The m3u button still opens its link dialog, even with nothing to paste.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aFailedCategoryLoadStopsTheSpinnerAndSaysSo() throws Exception {
        // With an unreachable host, the category load the screen starts on creation fails to
        // connect.
        prefs.putString("Host", closedHost());
        prefs.putString("ParentPassword", "1234");
        ParentalControlActivity parental = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // On failure the progress bar is hidden rather than left spinning.
        assertEquals(View.GONE, parental.findViewById(R.id.parental_progressbar).getVisibility());
    }

    // The backdrop dots are rebuilt every 500 ms while the screen lives, and no more once it is gone
    @Test
    public void theDotLoopOfTheInfoScreensEndsWithThem() throws Exception {
        prefs.putString("Host", closedHost());
        Intent movie = new Intent(context, MovieInfoActivity.class).putExtra("id", 201).putExtra("title", "The Long Road")
                .putExtra("format", "mp4").putExtra("icon", "");
        // Both screens are started before the clock moves, so both dot loops run during the same
        // idle periods.
        ActivityController<MovieInfoActivity> movieInfo = noActionBar(MovieInfoActivity.class, movie);
        Intent series = new Intent(context, SeriesInfoActivity.class).putExtra("id", 301).putExtra("name", "Harbour");
        ActivityController<SeriesInfoActivity> seriesInfo = noActionBar(SeriesInfoActivity.class, series);

        // Advancing the main looper's clock by one second runs the 500 ms rebuilds that are due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Object movieDots = MovieInfoActivity.dots;
        Object seriesDots = SeriesInfoActivity.backdropDotViews;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A different object in each static field shows that at least one rebuild ran during the
        // second idled second.
        assertNotSame(movieDots, MovieInfoActivity.dots);
        assertNotSame(seriesDots, SeriesInfoActivity.backdropDotViews);

        // After destroy, the fields must hold the same objects across two more idled seconds, so
        // no rebuild may remain scheduled.
        movieInfo.pause().stop().destroy();
        seriesInfo.pause().stop().destroy();
        movieDots = MovieInfoActivity.dots;
        seriesDots = SeriesInfoActivity.backdropDotViews;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(movieDots, MovieInfoActivity.dots);
        assertSame(seriesDots, SeriesInfoActivity.backdropDotViews);
    }
}
