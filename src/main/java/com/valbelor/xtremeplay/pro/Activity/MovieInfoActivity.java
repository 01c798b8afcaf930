/*
 * Shows the details screen for one movie and lets the user play it, download it or open its
 * trailer. onCreate checks the network, then loadMovieInfo reads the id, title, format and icon
 * extras, builds the stream URL, stores the views in static fields, wires the buttons, asks
 * PlayerApiClient for the movie's details and starts the backdrop dot loop. The public static
 * methods (bindMovieDetails, applyCoverPalette, setupBackdropDots, hideProgress and the tint
 * helpers) work through those static fields. They need no instance, but the views must already
 * have been assigned. accentColor is shared state: applyCoverPalette sets it and setupBackdropDots
 * paints the active dot with it.
 */
package com.valbelor.xtremeplay.pro.Activity;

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

import app.imagecache.PlayerApiClient;
import app.imagecache.RequestManager;

import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtremeplay.prp.Activity.PastActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.DownloadUtils;
import com.valbelor.xtremeplay.prp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MovieInfoActivity extends AppCompatActivity {

	    /**
	     * Title and container extension of the movie on screen; both come from the intent extras
	     * and are reused for the download dialog and the saved file name.
	     */
	    public static String movieTitle;
	    public static String movieFormat;
	    PreferenceStore prefs;
	    /**
	     * Colour of the active backdrop dot; starts as opaque red and is replaced by the cover's
	     * vibrant colour, or by colorAccent when the cover has no vibrant swatch.
	     */
	    public static int accentColor=0xffff0000;
	    public static ProgressBar progressBar;
	
	    public static Button playButton;
    	public static Button downloadButton;
    	public static Button trailerButton;

	    public static TextView nameView;
	    public static RatingBar ratingBar;
	    public static TextView ratingView;
	    public static TextView releaseDate;
	    public static TextView genre;
	    public static TextView duration;
	    public static TextView director;
	    public static TextView cast;
	    public static TextView plot;
	    public static View featuredLine;
	    public static View summaryLine;
	    public static NetworkImageView backdrop;
	    public static NetworkImageView coverImage;
	    public static ViewFlipper coverFlipper;
	    /**
	     * Cover URL from the "icon" extra; bindMovieDetails loads it into the cover view and
	     * applyCoverPalette decodes it for its colours.
	     */
	    public static String coverUrl;
	    public static LinearLayout dotsLayout;
	    public static TextView[] dots;
	    /**
	     * Number of backdrop URLs read by bindMovieDetails; it stays 0 until then, so the dot loop
	     * draws no dots before the details arrive.
	     */
	    public static int backdropCount;
	    // Runs the backdrop dot loop; its posts are removed in onDestroy
	    private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_movie_info);
         // Toolbar
         Toolbar toolbar = findViewById(R.id.toolbar);
         setSupportActionBar(toolbar);
         // Progress
         progressBar = findViewById(R.id.movieInfoProgressBar);
         
         // Without a network only the toolbar and progress bar are set up: the views stay unbound,
         // the buttons get no listeners and no loop starts.
         if (AppUtils.isNetworkAvailable(this)) {
        	 loadMovieInfo();
         }else{
        	AppUtils.showToast(this, getString(R.string.network_error));
         }
	}	
	
    private void loadMovieInfo() {
        int streamId;
        // A missing "id" extra gives 0, which still goes into the URL and the details request.
        streamId = getIntent().getIntExtra("id", 0);
        movieTitle = getIntent().getStringExtra("title");
        movieFormat = getIntent().getStringExtra("format");
        coverUrl = getIntent().getStringExtra("icon");
        // The stream file name is the id, a dot and the extension, e.g. id 42 with format "mkv"
        // gives "42.mkv".
        String fullTitle = streamId + "." + movieFormat;
        setTitle(movieTitle);
        //
        prefs = PreferenceStore.getInstance(MovieInfoActivity.this);
        // Joins the stored host, "movie/", user name, password and file name, e.g. host H, user U
        // and password P give H + "movie/U/P/42.mkv"; no slash is added between the host and
        // "movie/".
        final String movieUrl = prefs.getString("Host")+"movie/"+prefs.getString("Username")+"/"+prefs.getString("Password")+"/"+fullTitle;

        // UI named
        nameView = findViewById(R.id.name);
        ratingBar = findViewById(R.id.ratingBar);
        ratingView = findViewById(R.id.rating);
        releaseDate = findViewById(R.id.releasedate);
        genre = findViewById(R.id.genre);
        duration = findViewById(R.id.duration);
        director = findViewById(R.id.director);
        cast = findViewById(R.id.cast);
        plot = findViewById(R.id.plot);
        
        featuredLine = findViewById(R.id.row_line_featured);
        summaryLine  = findViewById(R.id.row_line_summary);
        
        dotsLayout = findViewById(R.id.backdropDots);
        coverFlipper = findViewById(R.id.coverFlipper);
        backdrop = findViewById(R.id.backdrop);
        coverImage = findViewById(R.id.coverMovie); 
        trailerButton = findViewById(R.id.trailer);
        
        nameView.setText(movieTitle);
        
        // Button Play
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	// The network is checked again at tap time because it may have dropped after the
        	// screen loaded.
        	if (AppUtils.isNetworkAvailable(getApplicationContext()))
        	{
               AppUtils.playStream(MovieInfoActivity.this,movieTitle,movieUrl);
        	}else{
        		  AppUtils.showToast(getApplicationContext(),
                          getString(R.string.network_error));
        	}
        }});
        // Button Download
 		downloadButton = findViewById(R.id.download);
 		downloadButton.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				if (AppUtils.isNetworkAvailable(getApplicationContext())) {
 					showDownloadDialog(movieUrl);
 				} else {
                    AppUtils.showToast(getApplicationContext(),
                    		getString(R.string.network_error));
 					
 				}
 			}
 		});
 		
        // Cover Layout
        PlayerApiClient api = new PlayerApiClient();
        // Requests the details for this stream id; bindMovieDetails is the method that fills the
        // screen from such details.
        api.loadVodInfo(getApplicationContext(),streamId);
        // Starts a 500 ms loop that reposts itself and rebuilds the dots from the flipper's
        // current child. This keeps the highlight in step with the 3000 ms flips, lagging by at
        // most 500 ms, until onDestroy removes it.
        setupToolbarScroll();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//change our pager
				int pos = coverFlipper.getDisplayedChild();
				setupBackdropDots(MovieInfoActivity.this,pos, backdropCount);
				//loop
				handler.postDelayed(this, 500);
			}
		}, 500);
    }
    // Apply Background Color on UI
    public static void applyCoverPalette(final Context mContext)
    {
    	// If the cover bitmap loads, a palette is generated asynchronously; a null bitmap leaves
    	// every colour and accentColor unchanged.
    	Bitmap cover =AppUtils.loadBitmap(coverUrl);
    	if (cover != null) {
       	Palette.from(cover).generate(new Palette.PaletteAsyncListener() { 		              	
			@Override
			public void onGenerated(Palette palette) {
				Palette.Swatch vibrant = palette.getVibrantSwatch();
				if (vibrant != null) {	
					// On large screens the play button keeps its own colours; only the accent, the
					// divider lines and the stars follow the cover.
					if (AppUtils.isLargeScreen(mContext)==false){					
						tintButton(playButton, vibrant.getRgb(), vibrant.getTitleTextColor());	
						}
					accentColor = vibrant.getRgb();
                	featuredLine.setBackgroundColor(vibrant.getRgb());
                	summaryLine.setBackgroundColor(vibrant.getRgb());
                	// The cast requires the progress drawable to be a LayerDrawable; tintDrawable
                	// then tints it as a whole.
                	LayerDrawable stars = (LayerDrawable)ratingBar.getProgressDrawable();
                	tintDrawable(stars, vibrant.getRgb());
                } else {              
                	accentColor = mContext.getResources()
                           .getColor(R.color.colorAccent);
                }
			}
			});
    	}
    }

    /**
     * Rebuilds the dot row from scratch: it clears the layout, adds dotsCount white bullet
     * TextViews (size 36 on large screens, 24 otherwise) and paints dot current_page with
     * accentColor. current_page must be below dotsCount when dotsCount is above 0; with dotsCount
     * 0 the row is just emptied. The loop calls this every 500 ms, so each call replaces the views
     * from the previous call.
     */
    public static void setupBackdropDots(Context ctx, int current_page, int dotsCount) {
		dots = new TextView[dotsCount];
		dotsLayout.removeAllViews();
		
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new TextView(ctx);
			dots[i].setText(Html.fromHtml("&#8226"));
			if (AppUtils.isLargeScreen(ctx)){
			dots[i].setTextSize(36);
			}
			else{
				 dots[i].setTextSize(24);	
			}
			dots[i].setTextColor(Color.WHITE);
			dotsLayout.addView(dots[i]);
		}
		
		if (dots.length > 0) {
			//active dot
			dots[current_page].setTextColor(accentColor);
		}
		
	}
    /**
     * Opens the YouTube watch page for the given video id with ACTION_VIEW, so the system chooses
     * the app; NEW_TASK allows ctx to be a non-activity context.
     */
    public static void openTrailer(Context ctx, String trailer) {
		String url = "https://www.youtube.com/watch?v=" + trailer;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
    /**
     * Adds one centre-cropped NetworkImageView per URL to the flipper, loaded through the shared
     * image loader, and sets the flipper to slide a new image in from the left every 3000 ms.
     * Calling it again adds more children instead of replacing the existing ones.
     */
    public static void startBackdropSlideshow(Context ctx, List<String> list ) {
		
		for (int i = 0; i < list.size(); i++) {
			NetworkImageView bg = new NetworkImageView(ctx);
			bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bg.setImageUrl(list.get(i), RequestManager.getInstance(ctx).getImageLoader());
			coverFlipper.addView(bg);
			
			//slide in and out
			coverFlipper.setFlipInterval(3000);
			coverFlipper.setAutoStart(true);
			coverFlipper.setInAnimation(ctx, android.R.anim.slide_in_left);
			coverFlipper.setOutAnimation(ctx, android.R.anim.slide_out_right);
			coverFlipper.startFlipping();
			
		}
		
	}
    /**
     * Fills the screen from one movie's details. The backdrops choose the header: none gives the
     * single backdrop view with a placeholder, one URL is shown in that view, and two or more
     * start the flipper slideshow with dots. Each text field goes through AppUtils.valueOrDefault
     * with a fallback, the rating fills the star bar, and a trailer id shorter than two characters
     * disables the trailer button.
     */
    @SuppressLint("SetTextI18n") 
    public static void bindMovieDetails(
    		final Context ctx, JSONArray backdropPath,
    		String rating, String release, String genreText, String durationText, String directorText, String castText, String plotText, final String trailer
    		) {
    	
    	List<String> backdropList = new ArrayList<String>();
    	
		//read backdrops
    	if (backdropPath != null) {
	    	for (int j = 0; j < backdropPath.length(); j++) {
	    		try {
					// An entry that fails to read is logged and skipped, so backdropList and
					// backdropCount can be shorter than the JSON array.
					backdropList.add(backdropPath.getString(j));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
    	}
    	
    	backdropCount = backdropList.size();
    	
		// The branches test the raw array length rather than backdropList, so an array of two
		// entries where one fails to read still starts the slideshow, with one image.
		if (backdropPath == null || backdropPath.length() == 0) {
    		
    		dotsLayout.setVisibility(View.GONE);
    		backdrop.setVisibility(View.VISIBLE);
    		backdrop.setDefaultImageResId(R.drawable.bg_backdrop_not);
    		
    	} else if (backdropPath.length() >= 2) {
    		
    		dotsLayout.setVisibility(View.VISIBLE);
    		backdrop.setVisibility(View.GONE);
    		
    		//flipping images
    		startBackdropSlideshow(ctx, backdropList);
    		
    	} else {
    		
    		dotsLayout.setVisibility(View.GONE);
    		backdrop.setVisibility(View.VISIBLE);
    		
    		try {
				backdrop.setImageUrl(backdropPath.getString(0), RequestManager.getInstance(ctx).getImageLoader());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    	}
		
		// Placeholder shown while the cover loads; it is replaced by bg_cover_not when there is no
		// URL.
		coverImage.setDefaultImageResId(R.drawable.bg_cover_empty);

		if (coverUrl.isEmpty() == false) {
    		coverImage.setImageUrl(coverUrl, RequestManager.getInstance(ctx).getImageLoader());
    		applyCoverPalette(ctx);
    	} else {
    		coverImage.setDefaultImageResId(R.drawable.bg_cover_not);
    	}
		
		//error handling
		backdrop.setErrorImageResId(R.drawable.bg_backdrop_not);
		coverImage.setErrorImageResId(R.drawable.bg_cover_not);
        // Rating
	    if (rating != null && rating.length() > 0) {
	    	float vote;
	    	try {
	    		// The source rating is halved for the star bar, e.g. "7.4" gives 3.7, and
	    		// unparsable text gives 0; a null or empty rating leaves the bar unchanged.
	    		vote = Float.parseFloat(rating) / 2;
	    	} catch(Exception e) {
	    		vote = 0;
	    	}
	    	ratingBar.setRating(vote);
    	}
        String unknowText = ctx.getString(R.string.unknow_error);
        
        // ratingView shows the raw text, not the halved value.
        ratingView.setText(AppUtils.valueOrDefault(rating, "0"));
        releaseDate.setText(AppUtils.valueOrDefault(release, "01/01/2023"));
        duration.setText(AppUtils.valueOrDefault(durationText, "00:00:00"));
        genre.setText(AppUtils.valueOrDefault(genreText, unknowText));
        director.setText(AppUtils.valueOrDefault(directorText, unknowText));
        cast.setText(AppUtils.valueOrDefault(castText, unknowText));
        plot.setText(AppUtils.valueOrDefault(plotText, unknowText));
        // Ids of length 0 or 1 count as no trailer; the button is greyed out and disabled instead
        // of getting a listener.
        if (trailer.length() < 2) {
        	//disable trailer button
        	trailerButton.setTextColor(ctx.getResources().getColor(R.color.colorNavTextDark));
        	trailerButton.setEnabled(false);
        } else {
	        trailerButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                openTrailer(ctx, trailer);
	            }
	        });
        }
    }
	  
    /**
     * On API 21 and up this tints through DrawableCompat; below that it uses an SRC_IN colour
     * filter, which replaces the drawable's colours and keeps its alpha.
     */
    public static void tintDrawable(Drawable drawable, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			DrawableCompat.setTint(drawable, color);
		} else {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
	
	/**
	 * On API 21 and up an SRC_IN colour filter goes on the current background; older versions tint
	 * a wrapped drawable and set the unwrapped one back. The text colour is set in both cases.
	 */
	public static void tintButton(Button btn, int color, int text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			btn.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		} else {
			Drawable drawable = DrawableCompat.wrap(btn.getBackground());
			DrawableCompat.setTint(drawable, color);
			btn.setBackgroundDrawable(DrawableCompat.unwrap(drawable));
		}
		btn.setTextColor(text);
	}
	//Show dialog download
	private void showDownloadDialog(final String url) {
		// The message includes the title; only the positive button starts a download, and the
		// negative one just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogStyle);
		builder.setMessage(movieTitle+" "+ getString(R.string.dialog_download_message))
				.setPositiveButton(getString(R.string.movieinfo_download_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {								
								startDownload(url);								
							}
						})
				.setNegativeButton(getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
							}
						});
		builder.show();
	}

	
	// Download and check permission
	private void startDownload(String url) {		
			// for Marshmallow and above
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Identifies this permission request in the permission result callback.
				final int REQUEST_CODE = 200;
				final boolean readPermission;
				readPermission = PastActivity.hasStoragePermission(this);
				// Without permission this tap only requests read and write storage access, and no
				// download starts.
				if (!readPermission) {
					ActivityCompat.requestPermissions(this,
							new String[] {
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE },
							REQUEST_CODE);
				} else {
					// The saved file is named after the title, e.g. "Film.mkv", unlike the
					// id-based name in the stream URL.
					DownloadUtils.startDownload(this, url, movieTitle + "." + movieFormat);
				}

			} else {
				DownloadUtils.startDownload(this, url, movieTitle + "." + movieFormat);
			}		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	 /**
	  * Hides the loading spinner; onCreate must have set the static field first.
	  */
	 public static void hideProgress() {
			progressBar.setVisibility(View.GONE);
	  }
    /**
     * Hides the cover image when the app bar is fully collapsed and shows it again once the bar
     * starts to expand.
     */
    private void setupToolbarScroll() {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read on the first offset callback and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 down to minus the range, so a 600 px range is fully
                // collapsed at -600.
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

}
