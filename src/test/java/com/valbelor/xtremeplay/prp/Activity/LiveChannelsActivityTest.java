/*
 * Drives the live channel list against the test server. It covers loading a category, the All list
 * or the favourites, searching, switching to a grid, and playing through a player screen, the
 * floating player or a large-screen mini player. It also covers favourites that persist in a
 * per-user file and the programme-on-now line of each row. open builds the screen and waits for
 * the adapter to hold the expected count. rows lays the RecyclerView out again on each call, so
 * row and text read the currently bound children. The total label, channel list, adapter, players
 * and guide fragment fields are static, so the tests read them through the class.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteStores;
import app.data.FavoritesFlags;
import app.imagecache.PlayerApiClient;

import com.valbelor.xtremeplay.prp.Fragments.DisplayFloat;
import com.valbelor.xtremeplay.prp.Fragments.EPGTable;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.UrlFetcher;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelsActivityTest extends ServerBackedTest {

    private PreferenceStore prefs;
    private ActivityController<LiveChannelsActivity> controller;
    private LiveChannelsActivity live;

    @Before
    public void forgetStores() {
        prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        FavoriteStores.favoriteCategories.clear();
        FavoriteStores.favoriteChannels.clear();
        // Points the favourites file and the guide file at the app's files directory. The guide
        // test below writes epg.xml there itself.
        FavoritesFlags.filesDir = RuntimeEnvironment.getApplication().getFilesDir().toString();
    }

    // The channels of category id, once the server's reply is in (at once for the favourites).
    private void open(int id, int count) throws InterruptedException {
        // Id -1 is used for the favourites, 0 for the All list and positive ids for a server
        // category.
        Intent intent = new Intent().putExtra("id", id).putExtra("name", "Test");
        controller = Robolectric.buildActivity(LiveChannelsActivity.class, intent).setup();
        live = controller.get();
        waitFor(() -> rows().getAdapter().getItemCount() == count);
        // The label is the count followed by " channels"; for example, 2 gives "2 channels".
        assertEquals(count + " channels", LiveChannelsActivity.totalLiveTextView.getText().toString());
    }

    private RecyclerView rows() {
        RecyclerView list = live.findViewById(R.id.live_channels);
        // Laid out again on each call, so rows rebound by a search, a layout switch or a reload
        // exist as children before they are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private View row(int i) {
        return rows().getChildAt(i);
    }

    private String text(int i, int view) {
        return row(i).<TextView>findViewById(view).getText().toString();
    }

    @Test
    public void listsACategorySearchesItTogglesTheLayoutAndPlays() throws InterruptedException {
        open(1, 2);
        assertEquals("News One", text(0, R.id.channel_name));
        assertEquals("2. channels", text(1, R.id.channel_number));

        // The query handler is called directly; "city" matches only City News of the two News
        // channels.
        live.onQueryTextSubmit("city");
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("City News", text(0, R.id.channel_name));

        shadowOf(live).clickMenuItem(R.id.action_grid);
        // Choosing the grid stores layout mode 1. The count then returns to 2, showing the search
        // filter is gone before the layout manager is checked.
        assertEquals(1, prefs.getInt("LiveLayoutMode"));
        waitFor(() -> rows().getAdapter().getItemCount() == 2);
        assertEquals(GridLayoutManager.class, rows().getLayoutManager().getClass());

        // Without the floating player the stream goes to a player screen or app.
        row(1).performClick();
        assertNotNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkItSaysSoAndASearchFindsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection, so it shows the toast instead
        // of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        live = Robolectric.buildActivity(LiveChannelsActivity.class, new Intent().putExtra("id", 1)).setup().get();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // With nothing loaded, the search still returns true.
        assertTrue(live.onQueryTextSubmit("city"));
    }

    @Test
    public void aFurtherBatchOfChannelsReplacesTheRowsShown() throws InterruptedException {
        open(1, 2);
        assertEquals(2, rows().getChildCount());
        // Sports' channels loaded into the same list.
        new PlayerApiClient().loadLiveStreams(live, 2, LiveChannelsActivity.channelAdapter);
        waitFor(() -> LiveChannelsActivity.totalLiveTextView.getText().toString().equals("1 channels"));
        assertEquals(1, rows().getChildCount());
        assertEquals("Sport Live", text(0, R.id.channel_name));
    }

    @Test
    public void theFloatingPlayerPlaysTheChannelAndBackClosesIt() throws InterruptedException {
        // PlayerMode on picks the floating player. StreamFormat is appended to the stream URL, so
        // channel 101 plays live/demo/demo/101.ts.
        prefs.putBoolean("PlayerMode", true);
        prefs.putString("StreamFormat", ".ts");
        open(1, 2);
        row(0).performClick();
        waitFor(() -> live.getSupportFragmentManager().findFragmentById(R.id.fragmentDisplayFloat) != null);

        // The URL is the server, then live, the account's username and password, and the stream id
        // followed by the format.
        assertEquals(server.url() + "live/demo/demo/101.ts", DisplayFloat.url);
        assertEquals(View.VISIBLE, DisplayFloat.videoView.getVisibility());
        assertTrue(DisplayFloat.videoView.getPlayer().isPlaying());
        assertEquals(2, DisplayFloat.videoView.getPlayer().getDisplayModel());

        // Back first closes the floating player, then leaves the screen.
        live.onBackPressed();
        // The first back press stops and hides the player but leaves the screen open.
        assertFalse(DisplayFloat.videoView.getPlayer().isPlaying());
        assertEquals(View.GONE, DisplayFloat.videoView.getVisibility());
        assertFalse(live.isFinishing());
        live.onBackPressed();
        assertTrue(live.isFinishing());
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenPlaysInTheMiniPlayerBesideTheGuide() throws InterruptedException {
        open(1, 2);
        row(1).performClick();
        assertEquals(View.VISIBLE, LiveChannelsActivity.miniVideoView.getVisibility());
        assertTrue(LiveChannelsActivity.miniVideoView.isPlaying());

        // The guide panel shows City News' three programmes, today's date first.
        waitFor(() -> live.getSupportFragmentManager().findFragmentById(R.id.fragmentEPGTable) != null
                && EPGTable.progressBar.getVisibility() == View.GONE);
        assertEquals(3, EPGTable.adapter.getGroupCount());
        // Group titles end with the programme name; the second entry is City Hall Live.
        assertTrue(EPGTable.adapter.getGroup(1).toString().endsWith("City Hall Live"));
        // Programmes that aired or are on now offer no reminder, so expanding them asks for nothing.
        EPGTable.expandableListView.expandGroup(0);
        EPGTable.expandableListView.expandGroup(1);
        // No permission request shows that neither expansion tried to set a reminder.
        assertNull(shadowOf(live).getLastRequestedPermission());

        // A tap on the mini player opens the stream full screen.
        live.findViewById(R.id.miniPlayerFrame).performClick();
        assertNotNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void aFavouriteSurvivesARestartAndTheFavouritesAreSearched() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(1, 2);
        row(0).findViewById(R.id.chFavorite).performClick();
        row(1).findViewById(R.id.chFavorite).performClick();
        // Each star click adds its row's channel, so both News channels are now favourites.
        assertEquals(2, FavoriteStores.favoriteChannels.size());

        // A new process: the favourites come back from this user's file.
        FavoriteStores.favoriteChannels.clear();
        // With memory cleared, opening id -1 can only show the two favourites by reading them back
        // from the saved file.
        open(-1, 2);
        assertEquals("News One", text(0, R.id.channel_name));
        live.onQueryTextSubmit("city");
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("City News", text(0, R.id.channel_name));

        // Toggled again, it leaves the favourites.
        row(0).findViewById(R.id.chFavorite).performClick();
        assertEquals(1, FavoriteStores.favoriteChannels.size());
        assertEquals("News One", FavoriteStores.favoriteChannels.getAll().get(0).getName());
    }

    @Test
    public void eachRowShowsTheProgrammeOnNowAndALongPressOffersTheGuide() throws Exception {
        // The guide as the category screen downloads it.
        try (FileWriter guide = new FileWriter(new File(FavoritesFlags.filesDir, "epg.xml"))) {
            // The guide is fetched from the server's xmltv.php with the demo account and written
            // where the screen looks for it.
            guide.write(UrlFetcher.fetch(server.url() + "xmltv.php?username=demo&password=demo"));
        }
        Intent intent = new Intent().putExtra("id", 0).putExtra("name", "All");
        live = Robolectric.buildActivity(LiveChannelsActivity.class, intent).setup().get();
        // epgLoaded is polled for up to 500 times 10 ms before the rows are checked.
        for (int i = 0; i < 500 && !FavoritesFlags.epgLoaded; i++) Thread.sleep(10);
        waitFor(() -> rows().getAdapter().getItemCount() == 4);
        // Each row's episode_duration view holds the programme on now; row 1 is City News.
        waitFor(() -> text(1, R.id.episode_duration).equals("City Hall Live"));
        // The fourth channel has no guide entries and shows the fallback text instead of a
        // programme.
        assertEquals("No programme information", text(3, R.id.episode_duration));

        // A channel with programmes: play, guide or favourite.
        row(1).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, options.getListView().getAdapter().getCount());
        // Item 1 is the guide entry. The intent it starts carries City News' stream id 102 as id
        // and the channel name as title.
        options.getListView().performItemClick(null, 1, 1);
        Intent guide = shadowOf(live).getNextStartedActivity();
        assertEquals(EPGTableActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(102, guide.getIntExtra("id", 0));
        assertEquals("City News", guide.getStringExtra("title"));

        // Without programmes a long press plays at once.
        row(3).performLongClick();
        assertNotNull(shadowOf(live).getNextStartedActivity());
    }
}
