/*
 * Lists the movies of one category, chosen by the "id" and "name" extras, in a RecyclerView shown
 * as a grid or a list. loadMovies reads the stored layout mode, builds an empty MovieAdapter and
 * has PlayerApiClient fill it for the category; layout toggles, sort choices and orientation
 * changes all rerun it. The adapter gets this activity as its MovieViewBinder, and bind opens
 * MovieInfoActivity with the extras that activity reads. Submitted searches filter the adapter,
 * and the static updateTotalCount and hideProgress act on the counter and spinner views set in
 * onCreate.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import app.ui.adapter.MovieAdapter;
import app.callbacks.MovieViewBinder;
import app.imagecache.PlayerApiClient;

import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Models.Movie;
import com.valbelor.xtremeplay.prp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class MoviesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, MovieViewBinder {

    MovieAdapter adapter;
    /**
     * 0 means grid and 1 means list; it is read from the "MovieLayoutMode" preference on every
     * loadMovies.
     */
    private int layoutMode;
    private MenuItem linearMenuItem;
    private MenuItem gridMenuItem;
    private PreferenceStore prefs;
    public static ProgressBar movieProgressBar;
    public static TextView totalMovieText;
    int categoryId;
    /**
     * Grid column count: 3 by default, 6 on large screens or in landscape, and 3 again in portrait
     * after a rotation.
     */
    int spanCount= 3;
    /**
     * Sets a label made of the count, a space and the title_vod string, enlarged to 20 on large
     * screens; onCreate must have set totalMovieText first.
     */
    public static void updateTotalCount(Context ctx,int totalCount) {		 
		String total = String.valueOf(totalCount) + " "+ ctx.getString(R.string.title_vod);
		totalMovieText.setText(total);
	  if (AppUtils.isLargeScreen(ctx)) {
		  totalMovieText.setTextSize(20);
	  }
  }
	public static void hideProgress() {
		movieProgressBar.setVisibility(View.GONE);
    }
    @Override
    public void bind(Movie movie, ImageView cover, TextView textView) {
        // These extra keys match the ones MovieInfoActivity reads.
        Intent i = new Intent(this, MovieInfoActivity.class);
        i.putExtra("id", movie.getStream_id());
        i.putExtra("title", movie.getName());
        i.putExtra("format", movie.getContainer_extension());
        i.putExtra("icon", movie.getStream_icon());
        //Animation
        ActivityOptions options = null;
        // Pairs the cover and name views with shared-element transition names for the scene
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            options = ActivityOptions.makeSceneTransitionAnimation(this,
                    new Pair<View, String>(cover, "MovieCover"),
                    new Pair<View, String>(textView, "MovieName"));
        }
        // The options are used only on API 23 and up, where the Lollipop branch above has always
        // created them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {          
            startActivity(i, options.toBundle());
        }else{		
        	startActivity(i);
        }

    }

    private void loadMovies() {
        movieProgressBar.setVisibility(View.VISIBLE);
        // The adapter starts with an empty list; the movies arrive through loadVodStreams.
        List<Movie> MovieList = Collections.emptyList();
        PlayerApiClient api = new PlayerApiClient();
        RecyclerView movieRecycler = findViewById(R.id.movies);
        movieRecycler.setHasFixedSize(false);
        //set layout
        layoutMode = prefs.getInt("MovieLayoutMode");
        if (layoutMode == 0){
            movieRecycler.setLayoutManager(new GridLayoutManager(this,spanCount));
        }
        if (layoutMode == 1){
            movieRecycler.setLayoutManager(new LinearLayoutManager(this));
        }
        adapter = new MovieAdapter(MovieList, this, this);
        api.loadVodStreams(this,categoryId, adapter);
        movieRecycler.setAdapter(adapter);
    }

    /**
     * Writes the opposite mode, reloads so that layoutMode picks up the new value, and only then
     * updates the menu; reversing the last two calls would show the old mode's menu items.
     */
    private void toggleLayoutMode() {
        if (layoutMode == 0) {
            prefs.putInt("MovieLayoutMode", 1);
        }
        if (layoutMode == 1) {
            prefs.putInt("MovieLayoutMode", 0);
        }
        loadMovies();
        updateLayoutMenu();
    }
    // Sort Movie
    private void showSortDialog() {
        String[] dialogList;
        String optMovieSortArray[];
        optMovieSortArray = getResources().getStringArray(R.array.movie_sort_arraylist);        
        dialogList = new String[optMovieSortArray.length];
        List<String> sortList = new ArrayList<String>();
        // Marks the current sort with a "* " prefix, e.g. mode 1 with entries A, B and C lists
        // "A", "* B", "C".
        for (int i = 0; i < optMovieSortArray.length; i++) {
            if (i == prefs.getInt("MovieSortMode")) {
                sortList.add("* "+optMovieSortArray[i]);
            }
            else{
                sortList.add(optMovieSortArray[i]);
            }
        }
        dialogList = sortList.toArray(dialogList);
        //
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setItems(dialogList, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                // Stores the chosen index as the new sort mode and reloads the list.
                prefs.putInt("MovieSortMode", which);
                loadMovies();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();
    }
    // Update Layout Movie
    private void updateLayoutMenu() {
        // The visible item is the mode to switch to: grid shows the list item, and list shows the
        // grid item.
        if (layoutMode == 0){
            linearMenuItem.setVisible(true);
            gridMenuItem.setVisible(false);
        }
        if (layoutMode == 1){
            linearMenuItem.setVisible(false);
            gridMenuItem.setVisible(true);
        }
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering happens only on submit, because onQueryTextChange returns false and leaves the
        // list alone.
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
    @Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Rotation resets the column count, so a large screen in portrait drops from 6 to 3
		// columns, and the list is then reloaded with it.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			spanCount = 3;
		}
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {		
			spanCount = 6;
		}
		loadMovies();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String name = extras.getString("name");
        categoryId = extras.getInt("id");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name);
        }
        setContentView(R.layout.activity_movies);
        prefs = PreferenceStore.getInstance(this);
        movieProgressBar = findViewById(R.id.movieProgressBar);
        totalMovieText  = findViewById(R.id.totalMovieTextView);
        // config tablet
        if (AppUtils.isLargeScreen(this)) {
        	// Large screens start with 6 columns whatever the orientation, until a configuration
        	// change resets the count.
        	spanCount = 6;
        }
        // Without a network no list is loaded, so the adapter and layout mode stay unset.
        if (AppUtils.isNetworkAvailable(this)) {
        	loadMovies();        	
        }else{
        	 AppUtils.showToast(this,
                 getString(R.string.network_error));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_movie, menu);
        linearMenuItem =  menu.findItem(R.id.action_linear);
        gridMenuItem = menu.findItem(R.id.action_grid);
        // Applies the same visibility rule as updateLayoutMenu when the menu is first built, using
        // the layoutMode that loadMovies set in onCreate.
        if (layoutMode == 0){
            linearMenuItem.setVisible(true);
            gridMenuItem.setVisible(false);
        }
        if (layoutMode == 1){
            linearMenuItem.setVisible(false);
            gridMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both layout items toggle the mode, because only the item for the other mode is visible.
        if (id == R.id.action_linear){
            toggleLayoutMode();
        }
        if (id == R.id.action_grid){
            toggleLayoutMode();
        }
        if (id == R.id.action_sort) {
            showSortDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Wires the search field each time the menu is prepared: queries go to this activity, and
		// the searchable configuration comes from this component.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.action_movie_search));
		searchView.setOnQueryTextListener(this);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		return super.onPrepareOptionsMenu(menu);
	}
}
