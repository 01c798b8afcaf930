/*
 * Shows the details of one series: info text, backdrop images, season tabs and an episode list
 * with play and download choices. Most views sit in static fields so that the static methods
 * addSeasonTab, showSeriesInfo, showBackdropDots and hideProgress work without an activity
 * reference; those fields must be assigned in onCreate and initViews before the methods run.
 * onCreate reads host, username and password from PreferenceStore, and only when a network is
 * available does initViews read the series id and name, start the season and info requests, wire
 * tab selection to episode loading, and start a 500 ms dot-refresh loop that onDestroy cancels.
 * Picking an episode calls accept, which offers playback or a confirmed download, both using a
 * stream URL built from the stored credentials.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.EpisodeCallback;
import app.imagecache.PlayerApiClient;
import app.imagecache.RequestManager;
import app.ui.adapter.EpisodeAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.tabs.TabLayout;
import com.valbelor.xtremeplay.prp.Activity.PastActivity;
import com.valbelor.xtremeplay.prp.Models.Episode;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.DownloadUtils;
import com.valbelor.xtremeplay.prp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SeriesInfoActivity extends AppCompatActivity implements EpisodeCallback {
    /**
     * seriesId comes from the intent in initViews, and backdropCount is set by showSeriesInfo and
     * read by the dot-refresh loop. Both are static, so every instance shares them.
     */
    public static int seriesId, backdropCount = 0;
    public static ProgressBar progressBar;
    public static EpisodeAdapter episodeAdapter;
    public static TabLayout tabLayout;
    /**
     * A single static loader, shared by every instance, is used for the seasons, info and episode
     * requests.
     */
    public static PlayerApiClient seriesLoader = new PlayerApiClient();
    public static NetworkImageView backdropImage;
    public static LinearLayout backdropDots;
    public static ViewFlipper coverFlipper;
    public static RatingBar ratingBar;
    public static TextView nameView;
    public static TextView ratingView;
    public static TextView releaseDateView;
    public static TextView genreView;
    public static TextView directorView;
    public static TextView castView;
    public static TextView plotView;
    public static Button trailerButton;
    public String seriesName;
    List<Episode> episodes;
    RecyclerView episodeRecyclerView;
    /**
     * Replaced with a new array on every showBackdropDots call.
     */
    public static TextView[] backdropDotViews;
    private Toolbar toolbar;
    public String host;
    public String username;
    public String password;
    private PreferenceStore preferences;
    private LinearLayout infoLayout;
    private RelativeLayout moreLayout;
    private TextView moreTextView, lessTextView;
    private ViewPager viewPager;
    // Created on the main thread, so the posted task can change views; onDestroy removes its posts.
    private final Handler handler = new Handler();

    /**
     * The label is the season number, ". " and the localized title; season 3 gives "3. " followed
     * by that title. New tabs are appended, so tab positions follow the order of the calls.
     */
    public static void addSeasonTab(Context context, int season) {
        String seasonTitle = String.valueOf(season) + ". " + context.getString(R.string.seriesinfo_season_title);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(seasonTitle);
        tabLayout.addTab(tab);
    }

    public static void showBackdropDots(Context context, int currentIndex, int length) {

        // New dot views are built on every call, and removeAllViews drops the old ones first. The
        // refresh loop calls this every 500 ms, so the whole row is rebuilt each time.
        backdropDotViews = new TextView[length];

        backdropDots.removeAllViews();

        for (int i = 0; i < backdropDotViews.length; i++) {
            backdropDotViews[i] = new TextView(context);
            backdropDotViews[i].setText(Html.fromHtml("&#8226"));
            // Larger dots on large screens: 36 instead of 24.
            if (AppUtils.isLargeScreen(context)) {
                backdropDotViews[i].setTextSize(36);
            } else {
                backdropDotViews[i].setTextSize(24);
            }
            backdropDotViews[i].setTextColor(Color.WHITE);
            backdropDots.addView(backdropDotViews[i]);
        }

        // Colours the dot at currentIndex with the accent colour; the guard skips this when length
        // is 0. currentIndex has to be below length.
        if (backdropDotViews.length > 0) {
            backdropDotViews[currentIndex].setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    @SuppressLint("SetTextI18n")
    public static void showSeriesInfo(final Context context, String name, String duration, JSONArray backdrop, String rating, String releaseDate, String genre, String director, String cast, String plot, final String trailerUrl) {

        // Copies the JSON strings. An entry whose getString throws is logged and skipped, so
        // backdrops can be shorter than the JSON array.
        List<String> backdrops = new ArrayList<>();

        if (backdrop != null) {
            for (int i = 0; i < backdrop.length(); i++) {
                try {
                    backdrops.add(backdrop.getString(i));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Stored for the refresh loop, which draws this many dots.
        backdropCount = backdrops.size();

        // Three cases, chosen by the JSON length rather than by backdrops.size(). With none, the
        // placeholder image is shown. With two or more, the images go to the slideshow and the
        // dots are shown. With exactly one, that URL is loaded into backdropImage.
        if (backdrop == null || backdrop.length() == 0) {
            backdropDots.setVisibility(View.GONE);
            backdropImage.setVisibility(View.VISIBLE);
            backdropImage.setDefaultImageResId(R.drawable.bg_backdrop_not);
        } else if (backdrop.length() >= 2) {
            backdropDots.setVisibility(View.VISIBLE);
            backdropImage.setVisibility(View.GONE);
            startBackdropSlideshow(context, backdrops);
        } else {
            backdropDots.setVisibility(View.GONE);
            backdropImage.setVisibility(View.VISIBLE);
            try {
                backdropImage.setImageUrl(backdrop.getString(0), RequestManager.getInstance(context).getImageLoader());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set in every case, so a failed URL load falls back to the same placeholder.
        backdropImage.setErrorImageResId(R.drawable.bg_backdrop_not);

        // The source value is halved for the bar, so "8.4" becomes 4.2 stars. Unparsable text
        // leaves 0. A null or empty rating leaves the bar untouched.
        if (rating != null && rating.length() > 0) {
            float ratingValue = 0;
            try {
                ratingValue = Float.parseFloat(rating) / 2;
            } catch (Exception ignored) {
            }
            ratingBar.setRating(ratingValue);
        }

        String unknow = context.getString(R.string.unknow_error);
        nameView.setText(name);
        // valueOrDefault fills gaps with defaults. The rating text shows the raw value, not the
        // halved one.
        ratingView.setText(context.getString(R.string.movieinfo_rating) + ": " + AppUtils.valueOrDefault(rating, "0.0"));
        releaseDateView.setText(AppUtils.valueOrDefault(releaseDate, "01/01/2023"));
        genreView.setText(AppUtils.valueOrDefault(genre, unknow));
        directorView.setText(context.getString(R.string.movieinfo_director) + ": " + AppUtils.valueOrDefault(director, unknow));
        castView.setText(context.getString(R.string.movieinfo_cast) + ": " + AppUtils.valueOrDefault(cast, unknow));
        plotView.setText(AppUtils.valueOrDefault(plot, unknow));

        // A trailer URL shorter than 2 characters counts as none, so the button is dimmed and
        // disabled. Otherwise a click passes the URL to MovieInfoActivity.openTrailer.
        if (trailerUrl.length() < 2) {
            trailerButton.setTextColor(context.getResources().getColor(R.color.colorNavTextDark));
            trailerButton.setEnabled(false);
        } else {
            trailerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MovieInfoActivity.openTrailer(context, trailerUrl);
                }
            });
        }

    }

    /**
     * Adds one centre-cropped NetworkImageView per URL to the flipper, which changes image every
     * 3000 ms. The flip settings are reapplied on each pass, and views are appended, so a second
     * call adds more children rather than replacing them.
     */
    public static void startBackdropSlideshow(Context context, List<String> images) {

        for (String image : images) {
            NetworkImageView imageView = new NetworkImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageUrl(image, RequestManager.getInstance(context).getImageLoader());
            coverFlipper.addView(imageView);
            coverFlipper.setFlipInterval(3000);
            coverFlipper.setAutoStart(true);
            coverFlipper.startFlipping();

            // Set animation
            coverFlipper.setInAnimation(context, android.R.anim.slide_in_left);
            coverFlipper.setOutAnimation(context, android.R.anim.slide_out_right);
        }
    }

    private void playEpisode(Episode episode, String episodeName) {
        // The host is joined without a separator, then "series/", username, password and
        // "<id>.<extension>"; for example, id 42 with extension mkv ends in "/42.mkv". The host
        // therefore has to end in a slash for the path to hold together.
        String streamUrl = this.host + "series/" + this.username + "/" + this.password + "/" + episode.getId() + "." + episode.getContainer_extension();
        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.playStream(SeriesInfoActivity.this, episodeName, streamUrl);
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
    }

    private void saveEpisode(Episode episode, String streamUrl, String episodeName) {
        // Below API 23 there are no runtime permissions, so the download starts directly. From 23
        // on, it starts only if PastActivity.hasStoragePermission is true; otherwise read and
        // write storage are requested with code 200, and this method downloads nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DownloadUtils.startDownload(SeriesInfoActivity.this, streamUrl, seriesName + " - " + episodeName + "." + episode.getContainer_extension());
        } else {
            if (PastActivity.hasStoragePermission(this)) {
                DownloadUtils.startDownload(SeriesInfoActivity.this, streamUrl, seriesName + " - " + episodeName + "." + episode.getContainer_extension());
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
        }
    }

    private void showDownloadDialog(final Episode episode) {

        // Built the same way as in playEpisode.
        final String streamUrl = this.host + "series/" + this.username + "/" + this.password + "/" + episode.getId() + "." + episode.getContainer_extension();

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(SeriesInfoActivity.this, R.style.DialogStyle);

        builder.setTitle(seriesName);

        // Drops everything up to and including the first ". ", so "3. Pilot" becomes "Pilot".
        // Without ". ", indexOf returns -1, and substring(1) removes only the first character.
        final String episodeName = episode.getTitle().substring(episode.getTitle().indexOf(". ") + 2);

        builder.setMessage(episodeName + " " + getString(R.string.dialog_download_message))
                .setPositiveButton(getString(R.string.movieinfo_download_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SeriesInfoActivity.this.saveEpisode(episode, streamUrl, episodeName);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    // Cancel has no action of its own; the dialog closes on any button click.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Assigns the static view fields that the static display methods use, so it must run before
     * any loader result is shown.
     */
    private void initViews() {
        nameView = findViewById(R.id.name);
        ratingBar = findViewById(R.id.ratingBar);
        ratingView = findViewById(R.id.rating);
        releaseDateView = findViewById(R.id.releasedate);
        genreView = findViewById(R.id.genre);
        TextView durationView = findViewById(R.id.duration);
        directorView = findViewById(R.id.director);
        castView = findViewById(R.id.cast);
        plotView = findViewById(R.id.plot);
        backdropImage = findViewById(R.id.backdrop);
        trailerButton = findViewById(R.id.trailer);
        backdropDots = findViewById(R.id.backdropDots);
        coverFlipper = findViewById(R.id.coverFlipper);
        infoLayout = findViewById(R.id.infoLayout);
        moreLayout = findViewById(R.id.moreLayout);
        moreTextView = findViewById(R.id.moreTextView);
        lessTextView = findViewById(R.id.lessTextView);

        // "More" and "less" swap which of infoLayout and moreLayout is visible.
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
            }
        });

        lessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
            }
        });

        Intent intent = getIntent();
        // A missing "id" extra gives 0.
        seriesId = intent.getIntExtra("id", 0);
        seriesName = intent.getStringExtra("name");
        setTitle(seriesName);

        // Both requests use the application context rather than this activity.
        seriesLoader.loadSeriesSeasons(getApplicationContext(), seriesId);
        seriesLoader.loadSeriesInfo(getApplicationContext(), seriesId);

        // Setup tab layout with view pager
        tabLayout.setupWithViewPager(viewPager);
        // Each selection builds a new empty adapter, replacing the static episodeAdapter, and
        // shows the progress bar before loading. The previous season's rows vanish at once, and
        // the loader fills the new adapter.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions start at 0, so the first tab loads the first season present. This
                // assumes tabs were added in season order.
                int selectedSeason = tab.getPosition() + 1;
                initEpisodeList();
                SeriesInfoActivity.progressBar.setVisibility(View.VISIBLE);
                seriesLoader.loadSeriesEpisodes(getApplicationContext(), seriesId, selectedSeason, episodeAdapter);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Redraws the backdrop dots for the currently shown cover every 500 ms
        Runnable refreshDots = new Runnable() {

            public void run() {

                // The flipper's current child index is also the index of the dot to highlight,
                // since children were added in backdrop order.
                int currentIndex = coverFlipper.getDisplayedChild();

                showBackdropDots(SeriesInfoActivity.this, currentIndex, backdropCount);

                // Re-posts itself, so it keeps running at this rate until onDestroy removes it.
                handler.postDelayed(this, 500);
            }
        };

        // The first run happens 500 ms after setup.
        handler.postDelayed(refreshDots, 500);
    }

    private void initEpisodeList() {
        this.episodeRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SeriesInfoActivity.this.getApplicationContext());
        this.episodeRecyclerView.setLayoutManager(layoutManager);
        // Starts empty; episodes arrive through the adapter that loadSeriesEpisodes receives.
        this.episodes = Collections.emptyList();
        // Passing this activity as the EpisodeCallback is how a tapped episode reaches accept.
        episodeAdapter = new EpisodeAdapter(SeriesInfoActivity.this, this.episodes, this);
        this.episodeRecyclerView.setAdapter(episodeAdapter);
    }

    /**
     * Uses the same title trimming as showDownloadDialog. The choices come from a string-array
     * resource: index 0 plays the episode, index 1 opens the download confirmation, and any other
     * index does nothing.
     */
    public void accept(final Episode episode) {
        final String episodeName = episode.getTitle().substring(episode.getTitle().indexOf(". ") + 2);
        AlertDialog.Builder builder = new AlertDialog.Builder(SeriesInfoActivity.this, R.style.DialogStyle);
        builder.setTitle(episodeName);
        builder.setItems(R.array.episode_select_arraylist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    SeriesInfoActivity.this.playEpisode(episode, episodeName);
                }
                if (which == 1) {
                    SeriesInfoActivity.this.showDownloadDialog(episode);
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending post, which stops the self-reposting dot refresh so it no longer
        // touches views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_info);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = PreferenceStore.getInstance(SeriesInfoActivity.this);

        // The credentials are used only to build the stream URLs.
        host = preferences.getString("Host");
        username = preferences.getString("Username");
        password = preferences.getString("Password");
        progressBar = findViewById(R.id.seriesInfoProgressBar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPaper);
        this.episodeRecyclerView = findViewById(R.id.episode_recycler_view);

        // Without a network, initViews is skipped, so no requests, tab listener or dot loop start,
        // and the page stays empty apart from the toast.
        if (AppUtils.isNetworkAvailable(this)) {
            initViews();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
    }
}
