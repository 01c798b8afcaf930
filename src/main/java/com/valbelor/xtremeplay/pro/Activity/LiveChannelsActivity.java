/*
 * Lists the live channels of one category, or the stored favourites when the category id is -1,
 * and on large screens previews a chosen channel in an embedded mini player. Views and the adapter
 * sit in static fields so the static helpers playStream, setChannelCount and hideProgress can
 * update the screen without a reference to the activity. setupList rereads the LiveLayoutMode
 * preference and spanCount on each call, so both a layout toggle and a rotation rebuild the list
 * and its adapter from scratch. Back presses step down the floating player's display mode before
 * the screen closes.
 */
package com.valbelor.xtremeplay.pro.Activity;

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
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.FullScreenVideoView;
import com.valbelor.xtremeplay.prp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveChannelsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
	public static List<Channel> channels;
	public static ChannelAdapter channelAdapter;
	public static ProgressBar progressBar, miniProgressBar;
	public static TextView totalTextView;
	public static FullScreenVideoView miniVideoView;
	public static FrameLayout miniPlayerFrame;
	int spanCount = 2, categoryId;
	private PreferenceStore prefs;
	private RecyclerView recyclerView;
	private MenuItem linearMenuItem, gridMenuItem;
	private int layoutMode;
	private boolean channelsLoaded = false;

	/**
	 * Puts the count before the localized title, so a size of 37 gives "37 " followed by the title
	 * string; large screens also get 20 sp text.
	 */
	public static void setChannelCount(Context context, int size) {
		String label = context.getString(R.string.title_channel);
		String totalLabel = String.valueOf(size) + " " + label;
		totalTextView.setText(totalLabel);
		if(AppUtils.isLargeScreen(context)) {
			totalTextView.setTextSize(20);
		}
	}

	/**
	 * Does nothing unless miniVideoView is set, which onCreate does only on large screens.
	 * Otherwise it shows the preview, plays the URL and makes the frame clickable so the same
	 * stream opens in full playback.
	 */
	public static void playStream(final Context context, final String name, final String url) {
		if (miniVideoView != null) {
			miniVideoView.setVisibility(View.VISIBLE);
			miniProgressBar.setVisibility(View.VISIBLE);
			Uri uri = Uri.parse(url);
			miniVideoView.setVideoURI(uri);
			miniVideoView.requestFocus();

			miniVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Add a listener to handle buffering
					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							// Rendering start and buffering end hide the mini spinner and
							// buffering start shows it; other codes return false and are left to
							// the player.
							switch (what) {
								case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
								case MediaPlayer.MEDIA_INFO_BUFFERING_END:
									LiveChannelsActivity.miniProgressBar.setVisibility(View.GONE);
									return true;
								case MediaPlayer.MEDIA_INFO_BUFFERING_START:
									LiveChannelsActivity.miniProgressBar.setVisibility(View.VISIBLE);
									return true;
							}
							return false;
						}
					});
				}
			});

			miniVideoView.start();
			miniPlayerFrame.setFocusable(true);
			miniPlayerFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.playStream(context, name, url);
				}
			});
		}
	}

	public static void hideProgress() {
		LiveChannelsActivity.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Each call starts over with a new channel list and resets channelsLoaded before a new adapter
	 * is built.
	 */
	private void setupList() {
		progressBar.setVisibility(View.VISIBLE);
		LiveChannelsActivity.channels = new ArrayList<Channel>();
		this.channelsLoaded = false;
		PlayerApiClient channelLoader = new PlayerApiClient();
		this.recyclerView = this.findViewById(R.id.live_channels);
		this.recyclerView.setHasFixedSize(false);

		// load layout mode
		layoutMode = prefs.getInt("LiveLayoutMode");

		// Mode 0 gives a single-column list and mode 1 a grid of spanCount columns.
		if (this.layoutMode == 0) {
			this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
		}

		if (this.layoutMode == 1) {
			this.recyclerView.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), this.spanCount));
		}

		// Category -1 shows the stored favourites instead of loading a category
		if (categoryId == -1) {
			LiveChannelsActivity.channels = FavoriteStores.favoriteChannels.getAll();
			setChannelCount(this, FavoriteStores.favoriteChannels.size());
			LiveChannelsActivity.hideProgress();
			this.channelsLoaded = true;
		}

		// channelsLoaded tells the adapter whether the list is already complete, which is true
		// only on the favourites path.
		LiveChannelsActivity.channelAdapter = new ChannelAdapter(recyclerView, this, LiveChannelsActivity.channels, channelsLoaded);
		if (categoryId != -1) {

			// For a real category the loader is handed the adapter and fills it with that
			// category's streams.
			channelLoader.loadLiveStreams(this.getApplicationContext(), this.categoryId, LiveChannelsActivity.channelAdapter);

		}


		this.recyclerView.setAdapter(LiveChannelsActivity.channelAdapter);

	}

	/**
	 * Writes the opposite mode first; setupList reads it back into layoutMode, so
	 * updateMenuVisibility then sees the new value.
	 */
	private void toggleLayoutMode() {

		if (layoutMode == 0) {
			prefs.putInt("LiveLayoutMode", 1);
		}
		if (layoutMode == 1) {
			prefs.putInt("LiveLayoutMode", 0);
		}
		setupList();
		updateMenuVisibility();
	}

	/**
	 * Shows only the item for the mode you can switch to: grid while in list mode, list while in
	 * grid mode.
	 */
	private void updateMenuVisibility() {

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
		LiveChannelsActivity.channelAdapter.filterByName(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Display model 1 becomes 2, model 2 stops playback, and only other values close the screen;
	 * any exception, such as no floating player yet, falls back to the normal back action.
	 */
	public void onBackPressed() {
		try {
			if (DisplayFloat.videoView.getPlayer().getDisplayModel() == 1)
				DisplayFloat.videoView.getPlayer().setDisplayModel(2);
			else if (DisplayFloat.videoView.getPlayer().getDisplayModel() == 2)
				DisplayFloat.stopPlayback();
			else
				super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
			super.onBackPressed();
		}

	}

	/**
	 * Portrait uses 2 columns and landscape 4, then setupList rebuilds the list, which reloads a
	 * real category's channels.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			spanCount = 2;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			spanCount = 4;
		setupList();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry "name" for the title and "id" for the category, where -1
		// means favourites.
		Bundle extras = this.getIntent().getExtras();
		String name = extras.getString("name");
		this.categoryId = extras.getInt("id");
		if (this.getSupportActionBar() != null)
			this.getSupportActionBar().setTitle(name);
		this.setContentView(R.layout.activity_live_channels);
		FavoriteStores.epgStore.load(this, 0);
		this.prefs = PreferenceStore.getInstance(this);
		tcking.github.com.giraffeplayer2.VideoView floatView = this.findViewById(R.id.display_float);
		LiveChannelsActivity.progressBar = this.findViewById(R.id.liveProgressBar);
		LiveChannelsActivity.totalTextView = this.findViewById(R.id.totalLiveTextView);

		if (AppUtils.isLargeScreen(this)) {
			LiveChannelsActivity.miniProgressBar = this.findViewById(R.id.miniProgressBar);
			LiveChannelsActivity.miniVideoView = this.findViewById(R.id.miniVideoView);
			LiveChannelsActivity.miniPlayerFrame = this.findViewById(R.id.miniPlayerFrame);
			LiveChannelsActivity.miniVideoView.setFocusable(false);
			LiveChannelsActivity.miniVideoView.setFocusableInTouchMode(false);
			LiveChannelsActivity.miniVideoView.setSelected(false);
			LiveChannelsActivity.miniVideoView.setClickable(false);
			// Large screens start with 4 grid columns instead of 2.
			this.spanCount = 4;
		}
		if (AppUtils.isNetworkAvailable(this))
			this.setupList();
		else
			AppUtils.showToast(this, this.getString(R.string.network_error));
		String username = this.prefs.getString("Username");
		try {
			// Loaded only while the shared store is empty; note that setupList has already run by
			// this point.
			if (FavoriteStores.favoriteChannels.size() == 0)
				FavoriteStores.favoriteChannels.load(this, username);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The toggle items exist only after inflation, so their visibility is set here by the same
	 * rule updateMenuVisibility uses.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_live, menu);

		linearMenuItem = menu.findItem(R.id.action_linear);
		gridMenuItem = menu.findItem(R.id.action_grid);

		if (layoutMode == 0) {
			linearMenuItem.setVisible(false);
			gridMenuItem.setVisible(true);
		}

		if (layoutMode == 1) {
			linearMenuItem.setVisible(true);
			gridMenuItem.setVisible(false);
		}

		return true;
	}

	/**
	 * Both items call the same method because it flips whichever mode is active.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_linear)
			toggleLayoutMode();

		if (id == R.id.action_grid)
			toggleLayoutMode();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The mini player is paused here and restarted in onResume; errors become a toast.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (miniVideoView != null) {
				miniVideoView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast(this, e.getMessage());
		}

	}

	/**
	 * Registers this activity as the query listener each time the menu is prepared.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_live_search));
		searchView.setOnQueryTextListener(this);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (miniVideoView != null) {
				miniVideoView.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast(this, e.getMessage());
		}
	}

}
