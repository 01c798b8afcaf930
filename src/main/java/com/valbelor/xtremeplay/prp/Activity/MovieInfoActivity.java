/*
 * Shows the detail screen for one movie. loadMovieData reads the id, title, format and icon from
 * the launching intent, builds the stream URL from stored host and login values, assigns the
 * static view fields, wires the play and download buttons and then asks PlayerApiClient for the
 * movie's info. bindMovieDetails, applyCoverPalette and hideProgress are static and work on those
 * static fields, so they only work after loadMovieData has assigned them. A handler task repeats
 * every 500 ms to keep the dot row in step with the backdrop flipper, and onDestroy cancels it.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.palette.graphics.Palette;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.DownloadUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import app.imagecache.PlayerApiClient;
import app.imagecache.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MovieInfoActivity extends AppCompatActivity {

    /**
     * Static references to this screen's views, shared by the static methods below; each run of
     * loadMovieData overwrites them with the views of the newest instance.
     */
    public static TextView nameView, ratingView, releaseDateView, genreView, durationView,
            directorView, castView, plotView;
    public static View featuredLine, summaryLine;
    public static NetworkImageView backdropImage, coverImage;
    public static TextView[] dotViews;
    public static LinearLayout backdropDots;
    public static RatingBar ratingBar;
    public static ProgressBar progressBar;
    public static Button playButton, downloadButton, trailerButton;
    public static ViewFlipper coverFlipper;
    /**
     * Number of backdrop URLs parsed by bindMovieDetails; the repeating dot task passes it to
     * updateDots as the dot count, so while it is 0 no dots are drawn.
     */
    public static int backdropCount;
    PreferenceStore prefs;
    /**
     * Taken from the intent extras; format is the file extension used both for the stream file
     * name and for the downloaded file name.
     */
    public static String movieName, iconUrl, format;
    /**
     * Highlight color for the current backdrop dot; applyCoverPalette replaces it with the cover's
     * vibrant color, or with the accent color when the cover has none.
     */
    public static int dotColor = 0xFFFF0000;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so the
     * posted dot task runs on the UI thread where it may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Loads the cover bitmap from iconUrl, then Palette computes colors asynchronously; in
     * onGenerated the vibrant swatch tints the play button (phones only), both divider lines, the
     * rating stars and the dot highlight. With no vibrant swatch only dotColor changes, and with
     * no bitmap nothing changes.
     */
    public static void applyCoverPalette(final Context context) {
        Bitmap coverImageBitmap = AppUtils.loadBitmap(iconUrl);
        if (coverImageBitmap != null) {
            Palette.from(coverImageBitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getVibrantSwatch();
                    if (swatch != null) {
                        // is Not TV Mode
                        if (!AppUtils.isLargeScreen(context)) {
                            tintButton(playButton, swatch.getRgb(), swatch.getTitleTextColor());
                        }
                        dotColor = swatch.getRgb();
                        featuredLine.setBackgroundColor(swatch.getRgb());
                        summaryLine.setBackgroundColor(swatch.getRgb());
                        // The cast needs the rating bar's progress drawable to be a LayerDrawable;
                        // tinting the whole layer colors all star layers at once.
                        tintDrawable((LayerDrawable) ratingBar.getProgressDrawable(), swatch.getRgb());
                    } else {
                        dotColor = context.getResources().getColor(R.color.colorAccent);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the dot row from scratch on every call: one white bullet per backdrop, 36 sp on
     * large screens and 24 sp otherwise, then recolors the dot at current_page. current_page must
     * be below total_dots; with total_dots 0 the row is just emptied.
     */
    public static void updateDots(Context context,int current_page, int total_dots) {
        dotViews = new TextView[total_dots];
        backdropDots.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(context);
            // The HTML entity renders a bullet character, so each TextView shows one dot.
            dotViews[i].setText(Html.fromHtml("&#8226"));
            if (AppUtils.isLargeScreen(context)) {
                dotViews[i].setTextSize(36);
            } else {
                dotViews[i].setTextSize(24);
            }
            dotViews[i].setTextColor(Color.WHITE);
            backdropDots.addView(dotViews[i]);
        }
        if (dotViews.length > 0) {
            dotViews[current_page].setTextColor(dotColor);
        }
    }

    /**
     * Opens the trailer as a YouTube watch URL through ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is
     * required when the context is not an Activity, such as the application context.
     */
    public static void openTrailer(Context context, String videoID) {
        String url = "https://www.youtube.com/watch?v=" + videoID;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds one NetworkImageView per URL to the flipper, each fetched through the shared
     * RequestManager image loader. The flipper then cycles them every 3000 ms with slide-in and
     * slide-out animations.
     */
    public static void showBackdropSlideshow(Context context, List<String> backdrops) {
        for (int i = 0; i < backdrops.size(); i++ ) {
            NetworkImageView image = new NetworkImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageUrl(backdrops.get(i),RequestManager.getInstance(context).getImageLoader());
            coverFlipper.addView(image);
            coverFlipper.setFlipInterval(3000);
            coverFlipper.setAutoStart(true);
            coverFlipper.setInAnimation(context,android.R.anim.slide_in_left);
            coverFlipper.setOutAnimation(context,android.R.anim.slide_out_right);
            coverFlipper.startFlipping();
        }
    }

    /**
     * Fills the detail views from fetched info and picks the backdrop display by count. Missing
     * text fields get fallbacks, the rating is halved for the star bar, and the trailer button is
     * enabled only for a plausible id.
     */
    @SuppressLint("SetTextI18n")
    public static void bindMovieDetails(final Context context, JSONArray backdrops, String rating, String releaseDate,
                                        String genre, String duration, String director, String cast, String plot,
                                        final String trailerId) {
        // Entries that throw JSONException are skipped, so the list, and backdropCount, can be
        // shorter than the array.
        List<String> backdropImages = new ArrayList<String>();
        // Convert JSONArray to List String
        if (backdrops != null) {
            for (int i=0;i<backdrops.length();i++){
                try {
                    backdropImages.add(backdrops.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        backdropCount = backdropImages.size();

        // Three cases: no backdrops shows the placeholder image, two or more start the flipper
        // slideshow with visible dots, exactly one loads into the single image view. Example: 3
        // URLs give 3 flipper children, and the dot task draws 3 dots.
        if (backdrops == null || backdrops.length()==0) {
            backdropDots.setVisibility(View.GONE);
            backdropImage.setVisibility(View.VISIBLE);
            backdropImage.setDefaultImageResId(R.drawable.bg_backdrop_not);
        } else if (backdrops.length() >= 2) {
            backdropDots.setVisibility(View.VISIBLE);
            backdropImage.setVisibility(View.GONE);
            showBackdropSlideshow(context,backdropImages);
        } else {
            backdropDots.setVisibility(View.GONE);
            backdropImage.setVisibility(View.VISIBLE);
            try {
                backdropImage.setImageUrl(backdrops.getString(0),RequestManager.getInstance(context).getImageLoader());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The empty-cover image shows while loading. An empty iconUrl switches to the
        // not-available image and skips palette extraction, so the default colors stay.
        coverImage.setDefaultImageResId(R.drawable.bg_cover_empty);
        if (!iconUrl.isEmpty()) {
            coverImage.setImageUrl(iconUrl,RequestManager.getInstance(context).getImageLoader());
            applyCoverPalette(context);
        } else
            coverImage.setDefaultImageResId(R.drawable.bg_cover_not);

        backdropImage.setErrorImageResId(R.drawable.bg_backdrop_not);
        coverImage.setErrorImageResId(R.drawable.bg_cover_not);

        // The value is halved before it goes to the star bar, e.g. "7.4" becomes 3.7 stars. Text
        // that does not parse leaves the bar at 0, while the raw text is still shown below.
        if (rating != null && rating.length() > 0) {
            float finalRating = 0;
            try {
                finalRating = Float.parseFloat(rating)/2;
            } catch (Exception ignored){}
            ratingBar.setRating(finalRating);
        }

        // Fallback text for genre, director, cast and plot; rating, release date and duration get
        // fixed literal defaults instead.
        String unknown = context.getString(R.string.unknow_error);
        // Update Views
        ratingView.setText(AppUtils.valueOrDefault(rating,"0"));
        releaseDateView.setText(AppUtils.valueOrDefault(releaseDate,"01/01/2023"));
        durationView.setText(AppUtils.valueOrDefault(duration,"00:00:00"));
        genreView.setText(AppUtils.valueOrDefault(genre, unknown));
        directorView.setText(AppUtils.valueOrDefault(director, unknown));
        castView.setText(AppUtils.valueOrDefault(cast, unknown));
        plotView.setText(AppUtils.valueOrDefault(plot, unknown));

        // Ids shorter than two characters are treated as no trailer: the button is greyed and
        // disabled. Otherwise a click opens the trailer.
        if (trailerId.length() < 2) {
            trailerButton.setTextColor(context.getResources().getColor(R.color.colorNavTextDark));
            trailerButton.setEnabled(false);
        } else {
            trailerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTrailer(context, trailerId);
                }
            });
        }
    }

    /**
     * From API 21 DrawableCompat sets a tint; older devices get an SRC_IN color filter, which
     * paints the color over the drawable's shape while keeping its alpha.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * backgroundColor tints the button background and textColor sets its text. Below API 21 the
     * background goes through DrawableCompat and is set back on the button.
     */
    public static void tintButton(Button button, int backgroundColor, int textColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        } else {
            Drawable normalDrawable = DrawableCompat.wrap(button.getBackground());
            DrawableCompat.setTint(normalDrawable, backgroundColor);
            button.setBackgroundDrawable(DrawableCompat.unwrap(normalDrawable));
        }
        button.setTextColor(textColor);
    }

    /**
     * Confirmation dialog naming the movie. Only the positive button starts downloadMovie with the
     * stream URL; cancel just dismisses.
     */
    private void showDownloadDialog(final String url) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.DialogStyle);
        String content = movieName + " " + getString(R.string.dialog_download_message);
        builder.setMessage(content);
        builder.setPositiveButton(getString(R.string.movieinfo_download_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadMovie(url);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* User clicked Cancel */
            }
        });
        builder.show();
    }

    /**
     * On API 23 and above without storage permission, it requests read and write access with
     * request code 200 and returns without downloading, so the download starts only on a later tap
     * once permission is held. The file is named movieName plus "." plus format, e.g. "Title.mkv".
     */
    private void downloadMovie(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PastActivity.hasStoragePermission(this)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200);
                return;
            }
            DownloadUtils.startDownload(this, url, movieName + "." + format);
        } else {
            DownloadUtils.startDownload(this, url, movieName + "." + format);
        }
    }

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the cover image while the app bar is fully collapsed and shows it again on expanding.
     */
    private void setupToolbarCollapse() {
        final CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.toolbar_layout);
        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);
        // listen offset
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // The scroll range is read lazily on the first callback, when the layout has been
            // measured.
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 (expanded) down to -scrollRange, so the sum is 0 only
                // when fully collapsed, e.g. range 400 and offset -400. isShow makes the cover
                // reappear only once after a collapse.
                if (scrollRange + verticalOffset == 0) {
                    coverImage.setVisibility(View.GONE);
                    isShow = true;
                } else if(isShow) {
                    coverImage.setVisibility(View.VISIBLE);
                    isShow = false;
                }
            }
        });
    }

    private void loadMovieData() {
        // Defaults to 0 when the intent has no id.
        final int streamId = getIntent().getIntExtra("id", 0);
        movieName = getIntent().getStringExtra("title");
        format = getIntent().getStringExtra("format");
        iconUrl = getIntent().getStringExtra("icon");
        // E.g. id 1234 and format "mp4" give "1234.mp4".
        String streamFile = streamId + "." + format;
        this.setTitle(movieName);

        prefs = PreferenceStore.getInstance(this);
        // The stored host is prefixed directly to "movie", so it needs its own trailing slash for
        // the path to split correctly.
        final String streamUrl=prefs.getString("Host") + "movie" + "/" + prefs.getString("Username")+
                "/" + prefs.getString("Password") + "/" + streamFile;

        // Init UI View
        nameView = findViewById(R.id.name);
        ratingBar = findViewById(R.id.ratingBar);
        ratingView = findViewById(R.id.rating);
        releaseDateView = findViewById(R.id.releasedate);
        genreView = findViewById(R.id.genre);
        durationView = findViewById(R.id.duration);
        directorView = findViewById(R.id.director);
        castView = findViewById(R.id.cast);
        plotView = findViewById(R.id.plot);
        featuredLine = findViewById(R.id.row_line_featured);
        summaryLine = findViewById(R.id.row_line_summary);
        backdropDots = findViewById(R.id.backdropDots);
        coverFlipper = findViewById(R.id.coverFlipper);

        backdropImage = findViewById(R.id.backdrop);
        coverImage = findViewById(R.id.coverMovie);
        trailerButton = findViewById(R.id.trailer);

        //  Update UI
        nameView.setText(movieName);

        // Play Movie
        playButton = findViewById(R.id.play);
        // Network availability is checked at click time, not only when the screen opens.
        playButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              if (AppUtils.isNetworkAvailable(getApplicationContext())){
                                                  AppUtils.playStream(MovieInfoActivity.this, movieName, streamUrl);
                                              }   else {
                                                  AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                                              }
                                          }
                                      }
        );

        // Download Movie
        downloadButton = findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  if (AppUtils.isNetworkAvailable(getApplicationContext())){
                                                      showDownloadDialog(streamUrl);
                                                  }   else {
                                                      AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                                                  }
                                              }
                                          }
        );

        // Requested only after every static view field above is assigned, since the static bind
        // methods depend on them.
        new PlayerApiClient().loadVodInfo(getApplicationContext(), streamId);

        setupToolbarCollapse();

        // Every 500 ms the dots are redrawn from the flipper's displayed child so the highlight
        // follows the slideshow. The task reposts itself until the screen is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int current_page = coverFlipper.getDisplayedChild();
                updateDots(MovieInfoActivity.this,current_page, backdropCount);
                // Reposting the same Runnable keeps exactly one dot task pending at a time.
                handler.postDelayed(this, 500);
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so the findViewById calls here and in loadMovieData can find
        // their views.
        setContentView(R.layout.activity_movie_info);

        progressBar = findViewById(R.id.movieInfoProgressBar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // When offline only a toast appears; loadMovieData does not run, so the views are not
        // bound and no info is requested.
        if (AppUtils.isNetworkAvailable(this)){
            loadMovieData();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }

    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks stops the self-reposting dot task, which otherwise keeps running
        // and keeps a reference to this activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
