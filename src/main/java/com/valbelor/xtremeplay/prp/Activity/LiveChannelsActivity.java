/*
 * Lists the live channels of one category in a linear or grid layout. When the category id is -1,
 * it lists the user's favourite channels instead. The channel list, the adapter and the views are
 * static, so static methods such as setChannelCountText, playChannel and hideProgressBar can
 * update the latest screen. Each of those needs onCreate to have assigned the views first. On
 * large screens a mini player previews a channel in place, and a tap on its frame opens full
 * playback through AppUtils.playStream. Submitted searches filter the adapter by name. Back
 * presses first step the floating DisplayFloat player down before leaving the screen.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import app.data.FavoriteStores;
import app.imagecache.PlayerApiClient;
import app.ui.adapter.ChannelAdapter;

import com.valbelor.xtremeplay.prp.Fragments.DisplayFloat;
import com.valbelor.xtremeplay.prp.Models.Channel;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.FullScreenVideoView;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tcking.github.com.giraffeplayer2.VideoView;

public class LiveChannelsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {


    /**
     * Comes from the "id" extra. The value -1 selects the favourites list instead of a server
     * category.
     */
    int categoryId;

    private RecyclerView recyclerView;
    public static List<Channel> channels;
    public static ChannelAdapter channelAdapter;
    private PreferenceStore prefs;
    /**
     * Mirrors the "LiveLayoutMode" preference: 0 is linear and 1 is grid. It is re-read on every
     * loadChannels.
     */
    private int layoutMode;
    private MenuItem linearMenuItem, gridMenuItem;
    /**
     * Grid column count. It is 2 by default, 4 on large screens from onCreate, and after a
     * rotation 2 in portrait or 4 in landscape.
     */
    int spanCount = 2;

    /**
     * The three mini player views are assigned only on large screens. playChannel does nothing
     * while miniVideoView is null.
     */
    public static ProgressBar miniProgressBar;
    public static FullScreenVideoView miniVideoView;
    public static TextView totalLiveTextView;
    public static FrameLayout miniPlayerFrame;
    public static ProgressBar liveProgressBar;

    /**
     * True only for the favourites list, which is already in memory. It is passed to the adapter.
     */
    private boolean fromCache = false;

    public static void setChannelCountText(Context context, int channelCount){
        // Set the total channels retrieved to the TextView
        String totalTxt = String.valueOf(channelCount) + " " + context.getString(R.string.title_channel);
        totalLiveTextView.setText(totalTxt);

        if (AppUtils.isLargeScreen(context)) {
            totalLiveTextView.setTextSize(20);
        }
    }

    public static void playChannel(final Context context, final String name, final String url) {
        // The preview runs only where the mini player exists, meaning a large screen after
        // onCreate. Otherwise the call is a no-op.
        if (miniVideoView != null) {
            miniVideoView.setVisibility(View.VISIBLE);
            miniProgressBar.setVisibility(View.VISIBLE);

            Uri uri = Uri.parse(url);
            miniVideoView.setVideoURI(uri);
            miniVideoView.requestFocus();

            miniVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The spinner follows buffering events. It shows when buffering starts and
                    // hides when buffering ends or the first frame renders. Returning true marks
                    // those events as handled, and other events return false.
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    miniProgressBar.setVisibility(View.VISIBLE);
                                    return true;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    miniProgressBar.setVisibility(View.GONE);
                                    return true;
                            }
                            return false;
                        }
                    });
                }
            });

            miniVideoView.start();
            miniPlayerFrame.setFocusable(true);

            // The listener is replaced on every call and captures this call's name and url, so a
            // tap always opens the channel last previewed.
            miniPlayerFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playStream(context, name, url);
                }
            });
        }
    }

    public static void hideProgressBar() {
        liveProgressBar.setVisibility(View.GONE);
    }

    private void loadChannels() {
        // Rebuilds the list from scratch. It is called from onCreate, from the layout toggle and
        // after a configuration change.
        liveProgressBar.setVisibility(View.VISIBLE);
        channels = new ArrayList<>();

        fromCache = false;
        PlayerApiClient channelLoader = new PlayerApiClient();

        recyclerView = findViewById(R.id.live_channels);
        recyclerView.setHasFixedSize(false);

        // Only the values 0 and 1 install a layout manager. The grid uses the current spanCount.
        layoutMode = prefs.getInt("LiveLayoutMode");
        if (layoutMode == 0) recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext())); //Linear layout
        if (layoutMode == 1) recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), spanCount)); //Grid layout

        // Favourites come straight from the shared store. The count is shown and the spinner
        // hidden at once because no network load follows.
        if (categoryId == -1) {
            channels = FavoriteStores.favoriteChannels.getAll();
            setChannelCountText(this, FavoriteStores.favoriteChannels.size());
            hideProgressBar();

            fromCache = true;
        }

        channelAdapter = new ChannelAdapter(recyclerView, this, channels, fromCache);

        // Only a real category is fetched, and the loader fills the adapter it is given.
        if (categoryId != -1) channelLoader.loadLiveStreams(getApplicationContext(), categoryId, channelAdapter);

        recyclerView.setAdapter(channelAdapter);
    }

    private void toggleLayoutMode(){
        // Stores the other mode. loadChannels then reads it back into layoutMode, and that must
        // happen before updateMenuVisibility so the menu reflects the new mode.
        if (layoutMode == 0) prefs.putInt("LiveLayoutMode", 1); //Grid layout
        if (layoutMode == 1) prefs.putInt("LiveLayoutMode", 0); //Linear layout
        loadChannels();
        updateMenuVisibility();
    }

    private void updateMenuVisibility(){
        // Update visibility
        if (layoutMode == 0) {
            linearMenuItem.setVisible(false);
            gridMenuItem.setVisible(true);
        }
        if (layoutMode == 1) {
            linearMenuItem.setVisible(true);
            gridMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Do filtering here; offline there is no list to filter
        if (channelAdapter != null) channelAdapter.filterByName(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false leaves typing to the SearchView default, so filtering happens only when
        // the query is submitted.
        return false;
    }

    @Override
    public void onBackPressed() {

        try {
            // In the floating player, display model 1 is switched to 2, and model 2 stops
            // playback. Only other models leave the screen. Any exception, such as no floating
            // player existing yet, falls back to a normal back press.
            if (DisplayFloat.videoView.getPlayer().getDisplayModel() == 1) {
                DisplayFloat.videoView.getPlayer().setDisplayModel(2);
            }
            else if(DisplayFloat.videoView.getPlayer().getDisplayModel() == 2) {
                    DisplayFloat.stopPlayback();
            }
            else {
                super.onBackPressed();
            }
        } catch (Exception e){
            e.printStackTrace();
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This overrides the 4 set for large screens in onCreate, so a large screen rotated to
        // portrait gets 2 columns. The list is rebuilt so the grid picks up the new count.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) spanCount = 2;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) spanCount = 4;

        loadChannels();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Expects "name" and "id" extras. A missing "id" reads as 0, because getInt returns 0 when
        // the key is absent.
        String name = extras.getString("name");
        categoryId = extras.getInt("id");
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(name);

        setContentView(R.layout.activity_live_channels);

        FavoriteStores.epgStore.load(this, 0);

        prefs = PreferenceStore.getInstance(this);

        VideoView display = findViewById(R.id.display_float);
        liveProgressBar = findViewById(R.id.liveProgressBar);
        totalLiveTextView = findViewById(R.id.totalLiveTextView);

        if (AppUtils.isLargeScreen(this)) {
            miniProgressBar = findViewById(R.id.miniProgressBar);
            miniVideoView = findViewById(R.id.miniVideoView);
            miniPlayerFrame = findViewById(R.id.miniPlayerFrame);

            miniVideoView.setFocusable(false);
            miniVideoView.setFocusableInTouchMode(false);
            miniVideoView.setSelected(false);
            miniVideoView.setClickable(false);
            spanCount = 4;
        }

        // Before the list, which shows the favourites when the category is -1
        String username = prefs.getString("Username");

        try {
            // Loaded before loadChannels so that a favourites list (id -1) reads a filled store.
            // It loads only while the store is empty.
            if (FavoriteStores.favoriteChannels.size() == 0) {
                FavoriteStores.favoriteChannels.load(this, username);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (AppUtils.isNetworkAvailable(this)) {
            loadChannels();
        }
        else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_live, menu);
        linearMenuItem = menu.findItem(R.id.action_linear);
        gridMenuItem = menu.findItem(R.id.action_grid);
        updateMenuVisibility();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both items run the same toggle because only one of them is visible at a time.
        if (id == R.id.action_linear) {
            toggleLayoutMode();
        }
        if (id == R.id.action_grid) {
            toggleLayoutMode();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Pause the video player
            if(miniVideoView != null) miniVideoView.pause();
        }
        catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SearchView searchView = null;
        // Runs each time the menu is prepared, rebinding this activity as the query listener and
        // attaching its searchable configuration.
        SearchManager searchManager =(SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_live_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);


        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Start play
            if(miniVideoView != null) miniVideoView.start();
        }
        catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage());
        }
    }
}
