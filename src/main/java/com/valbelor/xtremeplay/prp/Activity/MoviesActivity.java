/*
 * Lists the movies of one category. onCreate reads the category name and id from the intent, then
 * loadMovies builds a grid or list RecyclerView from the stored "MovieLayoutMode" and hands a new
 * MovieAdapter to PlayerApiClient.loadVodStreams to fill. The options menu switches the layout,
 * stores a "MovieSortMode" chosen in a dialog, and filters through the search view; each switch or
 * sort rebuilds the list through loadMovies. Tapping an item reaches bind, which opens
 * MovieInfoActivity with the extras that screen reads.
 */
package com.valbelor.xtremeplay.prp.Activity;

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
import app.imagecache.PlayerApiClient;
import app.callbacks.MovieViewBinder;

import com.valbelor.xtremeplay.prp.Models.Movie;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class MoviesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, MovieViewBinder {

    int categoryId;
    /**
     * Grid column count: 3 in portrait, 6 in landscape or on large screens.
     */
    int spanCount = 3;
    MovieAdapter adapter;
    private MenuItem linearMenuItem, gridMenuItem;
    /**
     * Static so showTotalCount can update it without an activity instance.
     */
    public static TextView totalCountView;
    /**
     * 0 means grid and 1 means list; loadMovies re-reads it from preferences on every call.
     */
    private int layoutMode;
    private PreferenceStore prefs;
    public static ProgressBar progressBar;

    /**
     * Shows e.g. 42 movies as "42 " followed by the VOD title string, at 20 sp on large screens.
     */
    public static void showTotalCount(Context context, int moviesCount) {
        String count = String.valueOf(moviesCount) + " " + context.getString(R.string.title_vod);
        totalCountView.setText(count);
        // TV Mode
        if (AppUtils.isLargeScreen(context)) {
            totalCountView.setTextSize(20);
        }
    }

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each call builds a fresh adapter and layout manager, so any earlier search filter is
     * dropped.
     */
    private void loadMovies() {
        progressBar.setVisibility(View.VISIBLE);
        List<Movie> movies = Collections.emptyList();
        PlayerApiClient pApi = new PlayerApiClient();

        RecyclerView moviesRecyclerView = findViewById(R.id.movies);
        moviesRecyclerView.setHasFixedSize(false);

        layoutMode = prefs.getInt("MovieLayoutMode");
        // Only values 0 and 1 set a layout manager.
        if(layoutMode == 0) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
            moviesRecyclerView.setLayoutManager(gridLayoutManager);
        }
        if(layoutMode == 1) {
            LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(this);
            moviesRecyclerView.setLayoutManager(linearLayoutManager);
        }

        // The adapter starts from an empty list; its content is supplied through loadVodStreams.
        adapter = new MovieAdapter(movies, this, this);
        pApi.loadVodStreams(this, categoryId, adapter);
        moviesRecyclerView.setAdapter(adapter);
    }

    /**
     * Flips the stored mode based on the value the last loadMovies read. loadMovies must run
     * before updateLayoutMenu so layoutMode already holds the new mode when the menu is updated.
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

    /**
     * Lists the sort options and prefixes the stored one with "* ", e.g. stored mode 1 marks the
     * second entry. Choosing an entry stores its index and reloads the list.
     */
    private void showSortDialog(){
        String[] sorts = getResources().getStringArray(R.array.movie_sort_arraylist);
        List<String> list = new ArrayList<String>();
        for(int i = 0; i < sorts.length; i++) {
            String label = (i==prefs.getInt("MovieSortMode")) ? "* " + sorts[i] : sorts [i];
            list.add(label);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        CharSequence[] cs = list.toArray(new String[list.size()]);
        builder.setItems(cs,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog , int which) {
                prefs.putInt("MovieSortMode",which);
                loadMovies();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows only the menu item that switches to the other layout.
     */
    private void updateLayoutMenu(){
        if (layoutMode == 0) {
            linearMenuItem.setVisible(true);
            gridMenuItem.setVisible(false);
        }
        if (layoutMode == 1) {
            linearMenuItem.setVisible(false);
            gridMenuItem.setVisible(true);
        }
    }

    /**
     * Opens the detail screen with the id, title, format and icon extras that MovieInfoActivity
     * reads. The poster and title are shared elements under the names "MovieCover" and
     * "MovieName".
     */
    @Override
    public void bind(Movie movie, ImageView poster, TextView title) {
        Intent intent = new Intent(MoviesActivity.this, MovieInfoActivity.class);
        intent.putExtra("id", movie.getStream_id());
        intent.putExtra("title", movie.getName());
        intent.putExtra("format", movie.getContainer_extension());
        intent.putExtra("icon", movie.getStream_icon());

        ActivityOptions options = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            options = ActivityOptions.makeSceneTransitionAnimation(this,
                    new Pair<View, String>(poster, "MovieCover"), // Start Element View - End Element Name
                    new Pair<View, String>(title, "MovieName") // Start Element 2
            );
        // The transition bundle is passed only on API 23 and above; earlier versions start the
        // activity plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            startActivity(intent, options.toBundle());
        else
            startActivity(intent);
    }

    // SearchView
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering happens only on submit; onQueryTextChange returns false, so typing alone does
        // not filter.
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) { return false; }

    // Set Span Items on Orientation Portrait/landscape
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //change span count based on orientation
        super.onConfigurationChanged(newConfig);
        // Portrait
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 3;
        }
        // Landscape
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 6;
        }

        // Reloading rebuilds the grid with the new span count.
        loadMovies();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with "name" and "id".
        String categoryName = extras.getString("name");
        categoryId = extras.getInt("id");
        // Set Category Name Title ToolBar
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(categoryName);

        setContentView(R.layout.activity_movies);

        prefs = PreferenceStore.getInstance(this);

        progressBar = findViewById(R.id.movieProgressBar);
        totalCountView = findViewById(R.id.totalMovieTextView);

        // TV Mode
        if (AppUtils.isLargeScreen(this)) {
            // Large screens use 6 columns from the start.
            spanCount = 6;
        }

        if (AppUtils.isNetworkAvailable(this)){
            loadMovies();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The two layout items are kept so updateLayoutMenu can switch their visibility later.
        getMenuInflater().inflate(R.menu.menu_movie, menu);
        linearMenuItem = menu.findItem(R.id.action_linear);
        gridMenuItem = menu.findItem(R.id.action_grid);
        if (layoutMode == 0) {
            linearMenuItem.setVisible(true);
            gridMenuItem.setVisible(false);
        }
        if (layoutMode == 1) {
            linearMenuItem.setVisible(false);
            gridMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both layout items call the same toggle, which flips to the other mode.
        if (id == R.id.action_linear) { toggleLayoutMode();}
        if (id == R.id.action_grid) { toggleLayoutMode();}
        if (id == R.id.action_sort) { showSortDialog(); }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Runs each time the menu is prepared, attaching this activity as the query listener and
        // linking the search view to this activity's searchable configuration.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_movie_search));
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName
                            ()));
        return super.onPrepareOptionsMenu(menu);
    }
}
