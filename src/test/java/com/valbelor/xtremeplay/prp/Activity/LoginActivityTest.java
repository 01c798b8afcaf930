/*
 * Tests the login screen. It covers saving an account once the server accepts it, marking empty
 * fields, refusing bad accounts, filling the fields from a pasted M3U link, normalising the host,
 * and the help menu and back navigation. The input fields are static on LoginActivity and are set
 * by fill before each save. pasteM3u goes through the clipboard and the M3U dialog's positive
 * button, then idles the main looper so the fields are filled before the assertions. A successful
 * save must also reset the stored guide size and both favourite stores.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.data.FavoriteStores;

import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.Models.Channel;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;
import com.valbelor.xtremeplay.prp.Utils.PastLoginStorage;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerBackedTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(context);
    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String text(EditText field) {
        return field.getText().toString();
    }

    private void fill(String host, String username, String password) {
        LoginActivity.hostEditText.setText(host);
        LoginActivity.usernameEditText.setText(username);
        LoginActivity.passwordEditText.setText(password);
    }

    // Pastes the link through the M3U dialog, which starts with the clipboard's text.
    private void pasteM3u(String link) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("m3u", link));
        login.findViewById(R.id.m3uButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click, so the fields are set
        // when the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveChecksTheAccountAndStoresIt() throws InterruptedException {
        // The guide size and both favourite stores are seeded, so the save can be seen to clear
        // them for the new account.
        prefs.putInt("EPGSize", 1234);
        FavoriteStores.favoriteChannels.add(new Channel("News", 7, "", "news.uk"));
        FavoriteStores.favoriteCategories.add(new Category(3, "Kids", 0, "live"));
        // The saved host without its scheme and slash.
        fill(server.url().replaceAll("^http://|/$", ""), "demo", "demo");
        // The remember box is ticked, so RememberMe must be stored as true.
        login.<android.widget.CheckBox>findViewById(R.id.checkBox).setChecked(true);
        login.findViewById(R.id.saveButton).performClick();
        waitFor(login::isFinishing);

        assertEquals("Account saved", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.url(), prefs.getString("Host"));
        assertTrue(prefs.getBoolean("RememberMe"));
        assertEquals(0, prefs.getInt("EPGSize"));
        // The past logins are read as text and searched for a JSON host field holding the
        // normalised URL.
        assertTrue(new PastLoginStorage(context).read().contains("\"host\":\"" + server.url() + "\""));
        assertEquals(0, FavoriteStores.favoriteChannels.size());
        assertEquals(0, FavoriteStores.favoriteCategories.size());
    }

    @Test
    public void anEmptyFieldIsMarkedAndARefusedAccountIsNotSaved() throws InterruptedException {
        // Each field is emptied in turn while the other two are filled, so each error is tied to
        // its own field.
        EditText[] fields = {LoginActivity.hostEditText, LoginActivity.usernameEditText, LoginActivity.passwordEditText};
        for (EditText field : fields) {
            fill(server.url(), "demo", "demo");
            field.setText("");
            login.findViewById(R.id.saveButton).performClick();
            assertEquals("This field is empty", field.getError().toString());
        }

        // A different saved host shows that a refused save leaves Host untouched.
        prefs.putString("Host", "http://saved.example/");
        for (String user : new String[] {"wrong", "late"}) {
            // The toast is reset so that the wait sees the toast of this attempt, not the previous
            // one.
            ShadowToast.reset();
            fill(server.url(), user, user);
            login.findViewById(R.id.saveButton).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("The server refused this account", ShadowToast.getTextOfLatestToast().toString());
        }
        assertFalse(login.isFinishing());
        assertEquals("http://saved.example/", prefs.getString("Host"));
    }

    @Test
    public void anM3uLinkFillsTheFields() {
        // The host keeps scheme, host and port and gains a slash. Username and password are taken
        // from the query even with type and output after them.
        pasteM3u("http://tv.example:8080/get.php?username=anna&password=a1&type=m3u_plus&output=ts");
        assertEquals("http://tv.example:8080/", text(LoginActivity.hostEditText));
        assertEquals("anna", text(LoginActivity.usernameEditText));
        assertEquals("a1", text(LoginActivity.passwordEditText));
    }

    @Test
    public void m3uLinksEndingInAUsernameOrPasswordAndOtherLinks() {
        // The two parameters are given in either order, each one last in turn, and must parse the
        // same.
        pasteM3u("http://tv.example/get.php?type=m3u&password=b2&username=ben");
        assertEquals("ben", text(LoginActivity.usernameEditText));
        assertEquals("b2", text(LoginActivity.passwordEditText));
        pasteM3u("http://tv.example/get.php?type=m3u&username=cy&password=c3");
        assertEquals("cy", text(LoginActivity.usernameEditText));
        assertEquals("c3", text(LoginActivity.passwordEditText));

        // A link without credentials is refused, yet the host part is still filled in, cut back to
        // scheme and host with a slash.
        pasteM3u("http://tv.example/playlist.txt");
        assertEquals("The server refused this account", ShadowToast.getTextOfLatestToast().toString());
        assertEquals("http://tv.example/", text(LoginActivity.hostEditText));
    }

    @Test
    public void anHttpsHostKeepsItsSchemeAndGetsItsSlash() throws Exception {
        // normalizeHost is private and is reached by reflection, so renaming it or changing its
        // parameter type breaks this test.
        Method normalizeHost = LoginActivity.class.getDeclaredMethod("normalizeHost", String.class);
        normalizeHost.setAccessible(true);
        assertEquals("https://tv.example/", normalizeHost.invoke(login, "https://tv.example"));
        // A URL already ending in a slash is left as it is, port included.
        assertEquals("http://tv.example:80/", normalizeHost.invoke(login, "http://tv.example:80/"));
    }

    @Test
    public void helpMenuAndBack() {
        shadowOf(login).clickMenuItem(R.id.action_login_help);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Back starts MainActivity and finishes. The null read after it shows that no other screen
        // was started.
        login.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
