/*
 * Shows one series: its details, backdrops, season tabs and per-season episode list, with play and
 * download actions for each episode. onCreate reads the host, username and password from
 * PreferenceStore and finds the toolbar, tabs, pager and episode list, then calls bindViews only
 * when the network is available. bindViews wires the remaining views into static fields, requests
 * seasons and info for the series id from the intent, and starts a 500 ms dot timer. The public
 * static methods such as addSeasonTab, showSeriesInfo and hideProgressBar act on those static view
 * fields, so they update the most recently created screen. Selecting a tab builds a fresh episode
 * adapter and loads that season, and tapping an episode arrives through accept.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import com.valbelor.xtremeplay.prp.Models.Episode;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.DownloadUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implementing EpisodeCallback lets the EpisodeAdapter built in setupEpisodeList pass tapped
 * episodes back to accept.
 */
public class SeriesInfoActivity extends AppCompatActivity implements EpisodeCallback {

    public static ProgressBar progressBar;
    public static TabLayout tabLayout;
    public static TextView[] dots;
    public static NetworkImageView backdropImage;
    public static RatingBar ratingBar;
    public static EpisodeAdapter episodeAdapter;
    /**
     * Read from the "id" intent extra, defaulting to 0, and reused by every season's episode
     * request.
     */
    public static int seriesId;
    public static ViewFlipper coverFlipper;
    public static TextView nameView;
    public static TextView ratingView;
    public static TextView releaseDateView;
    public static TextView genreView;
    public static TextView directorView;
    public static TextView castView;
    public static TextView plotView;
    public static Button trailerButton;
    public static LinearLayout backdropDots;
    /**
     * Static, so every instance of this screen shares the same loader.
     */
    public static PlayerApiClient infoLoader = new PlayerApiClient();
    /**
     * Stays 0 until showSeriesInfo runs, so the timer draws no dots before then.
     */
    public static int backdropCount = 0;
    /**
     * Filled from PreferenceStore in onCreate and used to build episode URLs in playEpisode and
     * confirmDownload.
     */
    public String host;
    public String username;
    public String password;
    public String seriesName;
    List<Episode> episodes;
    RecyclerView episodeRecyclerView;
    private PreferenceStore prefs;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TextView moreText;
    private TextView lessText;
    private RelativeLayout moreLayout;
    private LinearLayout infoLayout;
    /**
     * A no-argument Handler posts to the looper of the thread that creates the activity, which is
     * the main thread, so the dot runnable may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * season is the season number, e.g. 3 gives "3. " followed by the season title. The tab listener
     * passes position + 1, the loader's n-th season present, so tabs must be added in season order.
     */
    public static void addSeasonTab(Context context, int season) {
        String title = String.valueOf(season) + ". " + context.getString(R.string.seriesinfo_season_title);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(title);
        tabLayout.addTab(tab);

    }

    // Created dots and check current dot.
    public static void createDots(Context context, int currentDot, int count) {
        // Every call throws away the previous dots and their views and builds count new ones, so
        // calling every 500 ms leaves no leftovers.
        dots = new TextView[count];
        backdropDots.removeAllViews();


        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(context);
            dots[i].setText(Html.fromHtml("&#8226"));
            // Large screens get 36 sp dots and others 24 sp.
            if (AppUtils.isLargeScreen(context)) {
                dots[i].setTextSize(36);
            } else {
                dots[i].setTextSize(24);
            }
            dots[i].setTextColor(Color.WHITE);
            backdropDots.addView(dots[i]);
        }

        // With a count of 0 there is nothing to highlight; otherwise currentDot has to be below
        // count.
        if (dots.length > 0)
            dots[currentDot].setTextColor(context.getResources().getColor(R.color.colorAccent));

    }

    @SuppressLint("SetTextI18n")
    public static void showSeriesInfo(final Context context, String name, String cover, JSONArray jsonBackdrops, String rating,
                                      String releaseDate, String genre, String director,
                                      String cast, String plot, final String trailer) {
        // Show backdrops if available.

        List<String> backdrops = new ArrayList<>();
        // A null array leaves the list empty, and an entry that fails getString is skipped, so the
        // list can hold fewer items than the JSON array.
        if (jsonBackdrops != null) {
            for (int i = 0; i < jsonBackdrops.length(); i++) {
                try {
                    backdrops.add(jsonBackdrops.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // backdropCount holds the number of backdrop URLs read, and the dot timer uses it as the
        // number of dots to draw.
        backdropCount = backdrops.size();

        // The three cases are decided by the raw JSON length: none shows the placeholder image,
        // two or more go to the flipper with dots (for example 3 URLs add 3 flipper children), and
        // exactly one loads into the single image view.
        if ((jsonBackdrops == null) || (jsonBackdrops.length() == 0)) {
            backdropDots.setVisibility(View.GONE);
            backdropImage.setVisibility(View.VISIBLE);
            backdropImage.setDefaultImageResId(R.drawable.bg_backdrop_not);
        } else if (jsonBackdrops.length() >= 2) {
            backdropDots.setVisibility(View.VISIBLE);
            backdropImage.setVisibility(View.GONE);
            showBackdrops(context, backdrops);
        } else {
            backdropDots.setVisibility(View.GONE);
            backdropImage.setVisibility(View.VISIBLE);
            try {
                backdropImage.setImageUrl(jsonBackdrops.getString(0), RequestManager.getInstance(context).getImageLoader());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set in every case, so a URL that fails to load also falls back to the placeholder.
        backdropImage.setErrorImageResId(R.drawable.bg_backdrop_not);

        // Rating bar.
        if ((rating != null) && (rating.length() > 0)) {
            float value;
            try {
                // The rating is halved, so "7.6" gives 3.8 and non-numeric text gives 0, while a
                // null or empty rating leaves the bar unchanged.
                value = Float.parseFloat(rating) / 2;
            } catch (Exception e){
                value = 0;
            }
            ratingBar.setRating(value);
        }


        // Missing text fields fall back through AppUtils.valueOrDefault, and genre, director, cast
        // and plot share this placeholder string.
        String unknown = context.getString(R.string.unknow_error);
        nameView.setText(name);
        ratingView.setText(context.getString(R.string.movieinfo_rating) + ": " + AppUtils.valueOrDefault(rating, "0.0"));
        releaseDateView.setText(AppUtils.valueOrDefault(releaseDate, "01/01/2023"));
        genreView.setText(AppUtils.valueOrDefault(genre, unknown));
        directorView.setText(context.getString(R.string.movieinfo_director) + ": " + AppUtils.valueOrDefault(director, unknown));
        castView.setText(context.getString(R.string.movieinfo_cast) + ": " + AppUtils.valueOrDefault(cast, unknown));
        plotView.setText(AppUtils.valueOrDefault(plot, unknown));

        // Set onClickListener for trailer button.
        if (trailer.length() < 2) {
            trailerButton.setTextColor(context.getResources().getColor(R.color.colorNavTextDark));
            trailerButton.setEnabled(false);
        } else {
            trailerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MovieInfoActivity.openTrailer(context, trailer);
                }
            });
        }
    }

    // Show backdrops.
    public static void showBackdrops(Context context, List<String> backdrops) {
        // Each URL adds one more child to the flipper, and nothing is removed here, so a second
        // call appends to the existing children; the 3000 ms interval and slide animations are
        // reapplied on every pass.
        for (String backdrop : backdrops) {
            NetworkImageView imageView = new NetworkImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageUrl(backdrop, RequestManager.getInstance(context).getImageLoader());
            coverFlipper.addView(imageView);
            coverFlipper.setFlipInterval(3000);
            coverFlipper.setAutoStart(true);
            coverFlipper.startFlipping();
            coverFlipper.setInAnimation(context, android.R.anim.slide_in_left);
            coverFlipper.setOutAnimation(context, android.R.anim.slide_out_right);
        }
    }

    public static void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void bindViews() {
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

        moreText = findViewById(R.id.moreTextView);
        lessText = findViewById(R.id.lessTextView);

        // The two labels toggle between the expanded infoLayout and the collapsed moreLayout, so
        // after a click only one of the two is visible.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
            }
        });
        lessText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
            }
        });

        // Get series id and name from intent extras.
        seriesId = getIntent().getIntExtra("id", 0);
        seriesName = getIntent().getStringExtra("name");
        setTitle(seriesName);

        // Load series seasons and series info.
        infoLoader.loadSeriesSeasons(getApplicationContext(), seriesId);
        infoLoader.loadSeriesInfo(getApplicationContext(), seriesId);

        // Bind tab layout with viewpager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions are 0-based, so position 0 loads the first season present.
                int season = tab.getPosition() + 1;
                //UI Setting
                setupEpisodeList();
                progressBar.setVisibility(View.VISIBLE);
                // Load series episode list.
                infoLoader.loadSeriesEpisodes(getApplicationContext(), seriesId, season, episodeAdapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // Change current dot indicator.
        // The runnable re-posts itself every 500 ms until the screen is destroyed, rebuilding all
        // dots so the highlighted one follows the flipper's displayed child.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flipper's displayed child index is the dot to highlight.
                int currentDot = coverFlipper.getDisplayedChild();
                createDots(SeriesInfoActivity.this, currentDot, backdropCount);
                handler.postDelayed(this, 500);
            }
        }, 500);
    }

    private void setupEpisodeList() {
        episodeRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        episodeRecyclerView.setLayoutManager(layoutManager);
        episodes = Collections.emptyList();
        // Passing this as the callback routes episode taps to accept.
        episodeAdapter = new EpisodeAdapter(this, episodes, this);
        episodeRecyclerView.setAdapter(episodeAdapter);
    }

    @Override
    public void accept(final Episode episode) {
        // Keeps the text after the first ". ", so "2. Pilot" becomes "Pilot"; without ". " indexOf
        // returns -1 and only the first character is dropped.
        final String title = episode.getTitle().substring(episode.getTitle().indexOf(". ") + 2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(title);
        // Item 0 of the array resource plays the episode, item 1 asks to download it, and any
        // other index does nothing.
        builder.setItems(R.array.episode_select_arraylist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) playEpisode(episode, title);
                if (which == 1) confirmDownload(episode);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void playEpisode(Episode episode, String title) {
        // The stream URL has the form host + "series/" + username + "/" + password + "/" + id +
        // "." + extension, so host must already end with a separator.
        String url = host + "series" + "/" + username + "/" + password + "/" + episode.getId() + "." + episode.getContainer_extension();
        if (AppUtils.isNetworkAvailable(this))
            AppUtils.playStream(this, title, url);
        else
            AppUtils.showToast(this, this.getString(R.string.network_error));
    }

    private void confirmDownload(final Episode episode) {
        // Built the same way as in playEpisode, so the download fetches the same stream.
        final String url = host + "series" + "/" + username + "/" + password + "/" + episode.getId() + "." + episode.getContainer_extension();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(seriesName);
        // Same title trimming as accept, used in both the dialog message and the saved file name.
        final String title = episode.getTitle().substring(episode.getTitle().indexOf(". ") + 2);
        String message = title + " " + this.getString(R.string.dialog_download_message);
        builder.setMessage(message);
        builder.setPositiveButton(this.getString(R.string.movieinfo_download_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadEpisode(episode, url, title);
            }
        });
        // Cancel only dismisses the dialog.
        builder.setNegativeButton(this.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void downloadEpisode(Episode episode, String url, String title) {
        // From API 23 on, storage permission is checked first; if it is missing, permission is
        // requested with code 200 and this call returns, so the download only starts on a later
        // attempt once permission is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PastActivity.hasStoragePermission(this)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        200);
                return;
            }
            // The file is named from series name, trimmed title and extension, for example "Show -
            // Pilot.mkv".
            DownloadUtils.startDownload(this, url, seriesName + " - " + title + "." + episode.getContainer_extension());
        } else {
            DownloadUtils.startDownload(this, url, seriesName + " - " + title + "." + episode.getContainer_extension());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_info);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Credentials are read before bindViews so they are ready when an episode is tapped.
        prefs = PreferenceStore.getInstance(this);
        host = prefs.getString("Host");
        username = prefs.getString("Username");
        password = prefs.getString("Password");

        // These views are found even without a network, and bindViews depends on tabLayout and
        // viewPager already being set.
        progressBar = findViewById(R.id.seriesInfoProgressBar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPaper);
        episodeRecyclerView = findViewById(R.id.episode_recycler_view);

        // With no network bindViews is skipped, so nothing is loaded, no listeners are set and the
        // dot timer never starts.
        if (AppUtils.isNetworkAvailable(this))
            bindViews();
        else AppUtils.showToast(this, this.getString(R.string.network_error));
    }

    @Override
    protected void onDestroy() {
        // Drops the pending dot runnable, which would otherwise keep re-posting itself after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
