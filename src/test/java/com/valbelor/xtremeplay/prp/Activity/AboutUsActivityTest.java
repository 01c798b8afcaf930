/*
 * Checks where each entry of AboutUsActivity leads. Sharing and error reports go through a
 * chooser, the other links are sent as direct intents, and the update check ends in a dialog. The
 * later tests change the connectivity and package manager shadows to reach the branches where
 * there is no network or no matching app. In those branches an entry starts nothing and shows a
 * toast instead.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valbelor.xtremeplay.prp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own freshly
     * set-up activity.
     */
    private final AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

    // Taps an entry and returns what it started, or null.
    private Intent tap(int id) {
        about.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what it
        // started. It returns null when nothing was started.
        return shadowOf(about).getNextStartedActivity();
    }

    // The intent a chooser offers.
    private Intent chosen(int id) {
        Intent chooser = tap(id);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's real target is carried in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachEntryHandsOnToItsApp() throws InterruptedException {
        assertEquals("Version 1.4", about.<TextView>findViewById(R.id.aboutVersion).getText().toString());

        Intent share = chosen(R.id.aboutSuggestUs);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is checked: the store details link with the app's
        // package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.valbelor.xtremeplay.prp"));
        Intent mail = chosen(R.id.aboutReportError);
        assertEquals("message/rfc822", mail.getType());
        // The address is passed as a one-element array in EXTRA_EMAIL.
        assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertEquals("market://details?id=com.valbelor.xtremeplay.prp", tap(R.id.aboutRate).getDataString());
        assertEquals("https://files.example/translations", tap(R.id.aboutTranslate).getDataString());
        assertEquals("https://messenger.example/appdeveloper", tap(R.id.aboutFacebook).getDataString());
        assertEquals("skype:appdeveloper", tap(R.id.aboutSkype).getDataString());

        // No store can be reached here: the check ends in the store's error dialog.
        about.findViewById(R.id.aboutCheck).performClick();
        // Polls up to 1000 times. Each round idles the main looper, so a result posted by the
        // check can show its dialog, then sleeps 10 ms, for about ten seconds at most.
        for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The store could not be reached.",
                dialog.<TextView>findViewById(android.R.id.message).getText().toString());
    }

    @Test
    public void withoutANetworkLinksAndTheCheckOnlySaySo() {
        ConnectivityManager connectivity = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screen treats as being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // While offline, a link tap starts nothing and shows a toast instead.
        assertNull(tap(R.id.aboutTranslate));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.aboutCheck).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Two toasts, one from the link and one from the check, and no dialog.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAStoreAppRateOpensTheWebPageAndWithoutMailOrSkypeTheySaySo() {
        // With checkActivities on, starting an intent that nothing resolves fails, so the screen's
        // fallbacks run.
        shadowOf(about.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.valbelor.xtremeplay.prp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store URL resolves, to a made-up browser. The market scheme does not
        // resolve, so Rate must fall back to the web page.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(web, browser);

        assertEquals(web.getDataString(), tap(R.id.aboutRate).getDataString());
        // Neither mail nor the messaging scheme has a handler, so each tap shows its own toast.
        assertNull(tap(R.id.aboutReportError));
        assertEquals("No mail app found", ShadowToast.getTextOfLatestToast());
        assertNull(tap(R.id.aboutSkype));
        assertEquals("No app found to open this link", ShadowToast.getTextOfLatestToast());
    }
}
