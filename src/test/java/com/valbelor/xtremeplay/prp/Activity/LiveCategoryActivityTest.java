/*
 * Exercises the live category screen against the test server. It covers the category list with and
 * without the All switch and with a locked category, opening a category's channels, D-pad and
 * bottom navigation to other screens, and the guide download that epg_conf triggers. The favourite
 * stores are static and outlive a test, so each test empties them first. The names helper lays out
 * the RecyclerView by hand to read its rows, and start builds the screen with the epg_conf extra.
 * Preferences are written before start, so the screen finds them when it is built.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteStores;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveCategoryActivityTest extends ServerBackedTest {

    private PreferenceStore prefs;

    @Before
    public void forgetStores() {
        prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // Leftover categories from an earlier test would add entries or locks to the list these
        // tests compare exactly.
        FavoriteStores.favoriteCategories.clear();
        FavoriteStores.favoriteChannels.clear();
    }

    // The category names shown, once the server's reply is in.
    private static List<String> names(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        // A count above two is taken as the sign that the server's categories have arrived.
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        // The list is measured and laid out by hand so that its child views exist to be read. Only
        // rows that fit in the 1000 by 5000 px area become children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child is cast straight to TextView, so a row layout that wraps its label in a
            // container would fail here.
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static LiveCategoryActivity start(boolean epgConf) {
        Intent intent = new Intent().putExtra("epg_conf", epgConf);
        return Robolectric.buildActivity(LiveCategoryActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheCategoriesOpensOneAndNavigates() throws InterruptedException {
        // With ParentAllSwitch on, the list starts with All. The second test leaves it off and
        // expects no All entry.
        prefs.putBoolean("ParentAllSwitch", true);
        LiveCategoryActivity live = start(false);
        assertEquals(List.of("All", "Favorites", "News", "Sports", "Kids"), names(live));

        RecyclerView list = live.findViewById(R.id.card_recycler_view);
        // Child 2 is News (after All and Favorites). The server gives it id 1, and the started
        // intent must carry that id and the name.
        list.getChildAt(2).performClick();
        // The intent is read from the application's shadow, because the category click starts it
        // there rather than on the activity.
        Intent channels = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveChannelsActivity.class.getName(), channels.getComponent().getClassName());
        assertEquals(1, channels.getIntExtra("id", 0));
        assertEquals("News", channels.getStringExtra("name"));

        // The key goes straight to onKeyDown, without dispatch, and must start the movie
        // categories.
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(MovieCategoryActivity.class.getName(),
                shadowOf(live).getNextStartedActivity().getComponent().getClassName());

        int[] items = {R.id.action_movie, R.id.action_series, R.id.action_profile, R.id.action_options};
        Class<?>[] screens = {MovieCategoryActivity.class, SeriesCategoryActivity.class,
                ProfileActivity.class, OptionsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // A fresh screen for each item, because each selection finishes the screen it was made
            // on, as the isFinishing check shows.
            LiveCategoryActivity from = start(false);
            from.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(items[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(from).getNextStartedActivity().getComponent().getClassName());
            assertTrue(from.isFinishing());
        }
    }

    @Test
    public void aLockedCategoryIsHiddenAndWithoutTheAllSwitchNoAllEntry() throws Exception {
        // Parental control saved a lock on Kids for this user in an earlier run.
        FavoriteStores.favoriteCategories.add(new Category(3, "Kids", 0, "live"));
        // The lock is written to file for user demo and then emptied from memory. It can therefore
        // only come back through the screen reading that saved file.
        FavoriteStores.favoriteCategories.save(RuntimeEnvironment.getApplication(), "demo");
        FavoriteStores.favoriteCategories.clear();

        assertEquals(List.of("Favorites", "News", "Sports"), names(start(false)));

        // Nor do its channels show under All (id 0).
        Intent all = new Intent().putExtra("id", 0).putExtra("name", "All");
        Robolectric.buildActivity(LiveChannelsActivity.class, all).setup();
        // The count label reading 3 channels marks the reply as in. The loop then checks just
        // those three entries of the static channel list.
        waitFor(() -> LiveChannelsActivity.totalLiveTextView.getText().toString().equals("3 channels"));
        for (int i = 0; i < 3; i++) assertNotEquals("Kids Club", LiveChannelsActivity.channels.get(i).getName());
    }

    @Test
    public void downloadsTheGuideOnlyWhenItsSizeChanged() throws InterruptedException {
        prefs.putBoolean("EPGAuto", true);
        // The guide is stored as epg.xml in the app's files directory, and its length is compared
        // with the size saved under EPGSize.
        File guide = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epg.xml");

        // Without epg_conf (not straight from the login) nothing is fetched.
        start(false);
        // The condition is already true, so this wait returns at once, and the file must still be
        // absent.
        waitFor(() -> true);
        assertFalse(guide.exists());

        start(true);
        // The download counts as done when the file is non-empty and its length equals the size
        // the screen saved under EPGSize.
        waitFor(() -> guide.length() > 0 && guide.length() == prefs.getInt("EPGSize"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // All dialogs shown so far must be closed, not just the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        // EPGSize keeps the last size. With the file deleted, the next start can only recreate it
        // by fetching again.
        assertTrue(guide.delete());

        // Same size again: the loading dialog closes and the file is not fetched again.
        start(true);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(guide.exists());
    }

    @Test
    public void theGuideDownloadsDialogShowsItsProgressWhenItIsMadeLate() throws InterruptedException {
        prefs.putBoolean("EPGAuto", true);
        File guide = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epg.xml");
        start(true);
        // The size check's answer starts the download.
        while (prefs.getInt("EPGSize") == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The UI thread is busy until the whole guide is in, so it makes the dialog only then.
        for (int i = 0; i < 500 && guide.length() < prefs.getInt("EPGSize"); i++) Thread.sleep(10);
        // The extra pause and wait give the late-made dialog time to be created and updated before
        // it is read.
        Thread.sleep(200);
        waitFor(() -> true);
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Max and progress both equal the guide size, so the dialog reports a finished download
        // even though it was made after the bytes arrived.
        assertEquals(prefs.getInt("EPGSize"), download.getMax());
        assertEquals(download.getMax(), download.getProgress());
        assertFalse(download.isShowing());
    }
}
