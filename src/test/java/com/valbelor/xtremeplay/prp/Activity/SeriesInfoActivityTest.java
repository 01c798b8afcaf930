/*
 * Tests the series detail screen against the server. open() launches series 301 and waits until
 * its season tabs, first-season episodes and name are all shown. The tests then check the texts,
 * switching seasons, playing an episode, downloading one after a confirmation, and that the
 * backdrop dots stop being redrawn once the screen is destroyed. A separate test opens series 303,
 * whose seasons are numbered 2 and 4, to check that tabs are labelled by season number. The
 * controller field lets a test destroy the activity, and screen texts are read through static
 * fields of SeriesInfoActivity.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class SeriesInfoActivityTest extends ServerBackedTest {

    /**
     * Set only by open(); the test that builds its own activity leaves it untouched and never
     * destroys it.
     */
    private ActivityController<SeriesInfoActivity> controller;
    private SeriesInfoActivity info;

    private RecyclerView episodes() {
        // Robolectric does not lay out the recycler by itself; measuring and laying out into 1000
        // by 2000 creates the episode rows that getChildAt reads.
        RecyclerView list = info.findViewById(R.id.episode_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String title(int row) {
        // Each call re-lays out the list, so it can be polled inside waitFor while a season's
        // episodes are still arriving.
        return ((TextView) episodes().getChildAt(row).findViewById(R.id.episode_title)).getText().toString();
    }

    // Taps an episode and chooses an entry of its dialog (0 play, 1 download).
    private void choose(int row, int which) {
        episodes().getChildAt(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick at index which picks that entry of the episode dialog, and idling the
        // main looper lets the resulting start or next dialog be posted.
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() throws InterruptedException {
        Intent intent = new Intent().putExtra("id", 301).putExtra("name", "Harbour Lights");
        controller = Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup();
        info = controller.get();
        // The wait covers tabs, episode rows and the name together, since the checks that follow
        // read all three.
        waitFor(() -> SeriesInfoActivity.tabLayout.getTabCount() == 2 && episodes().getAdapter().getItemCount() == 2
                && SeriesInfoActivity.nameView.getText().length() > 0);
    }

    @Test
    public void showsTheSeriesATabPerSeasonTheFirstSeasonsEpisodesAndPlaysOne() throws InterruptedException {
        open();
        assertEquals("Harbour Lights", SeriesInfoActivity.nameView.getText().toString());
        assertEquals("Director: Ines Moor", SeriesInfoActivity.directorView.getText().toString());
        assertEquals("A fishing town keeps its secrets.", SeriesInfoActivity.plotView.getText().toString());
        assertEquals("1. Season", SeriesInfoActivity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("2. Season", SeriesInfoActivity.tabLayout.getTabAt(1).getText().toString());
        assertEquals("1. Harbour Lights S01E01", title(0));
        assertEquals("2. Harbour Lights S01E02", title(1));

        choose(1, 0);
        Intent play = shadowOf(info).getNextStartedActivity();
        // The expected address is the server URL, then the series path with the saved user and
        // password, then episode 402 with its own extension.
        String url = server.url() + "series/demo/demo/402.mkv";
        // The address is accepted either as the intent's data or as its "url" extra, so the check
        // holds whichever way the player is handed it.
        assertEquals(url, play.getData() != null ? play.getDataString() : play.getStringExtra("url"));

        // A dot a backdrop, redrawn every 500 ms until the screen is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, SeriesInfoActivity.backdropDots.getChildCount());
        controller.destroy();
        // After destroy, the dots are cleared by hand. If advancing another 500 ms leaves none,
        // the repeating redraw was removed along with the screen.
        SeriesInfoActivity.backdropDots.removeAllViews();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, SeriesInfoActivity.backdropDots.getChildCount());
    }

    @Test
    public void seasonsTwoAndFourOnlyGetATabEachThatShowsItsEpisodes() throws InterruptedException {
        Intent intent = new Intent().putExtra("id", 303).putExtra("name", "Salt Roads");
        info = Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup().get();
        // Series 303 has one episode in its first tab, so the wait asks for a single row.
        waitFor(() -> SeriesInfoActivity.tabLayout.getTabCount() == 2 && episodes().getAdapter().getItemCount() == 1);
        assertEquals("2. Season", SeriesInfoActivity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("4. Season", SeriesInfoActivity.tabLayout.getTabAt(1).getText().toString());
        assertEquals("1. Salt Roads S02E01", title(0));

        // Selecting the second tab reloads the list; the wait ends only when its one row carries
        // the S04E01 title.
        SeriesInfoActivity.tabLayout.getTabAt(1).select();
        waitFor(() -> episodes().getAdapter().getItemCount() == 1 && title(0).endsWith("S04E01"));
    }

    @Test
    public void anotherSeasonsTabShowsItsEpisodesWhichDownload() throws InterruptedException {
        open();
        // The second tab of series 301 holds season 2, whose first episode must replace the season
        // 1 rows.
        SeriesInfoActivity.tabLayout.getTabAt(1).select();
        waitFor(() -> episodes().getAdapter().getItemCount() == 2 && title(0).endsWith("S02E01"));
        assertEquals("1. Harbour Lights S02E01", title(0));

        // Both storage permissions are granted so that the download entry goes straight to its
        // confirmation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Entry 1 asks to download the first season 2 episode; the positive button of the
        // following dialog confirms it.
        choose(0, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's download manager shadow records each enqueued request instead of
        // downloading.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) info.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(server.url() + "series/demo/demo/403.mp4", shadowOf(downloads.getRequest(0)).getUri().toString());
        // The request title is the series name, a dash, the episode title and the episode's
        // extension, here mp4 for episode 403.
        assertEquals("Harbour Lights - Harbour Lights S02E01.mp4", shadowOf(downloads.getRequest(0)).getTitle().toString());
    }
}
