/*
 * Shows the series of one category as a grid or list that a background fetch fills. onCreate binds
 * the views and preferences, then loadSeries builds a fresh layout manager and an empty
 * SeriesAdapter and hands the adapter to PlayerApiClient to fill. The static showTotalCount and
 * hideProgress let that fetch update this screen. Layout, sort and rotation changes all run
 * loadSeries again, so each rebuilds the list from scratch.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.imagecache.PlayerApiClient;
import app.ui.adapter.SeriesAdapter;

import com.valbelor.xtremeplay.prp.Models.Series;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.util.ArrayList;

/**
 * Series of one category, laid out like MoviesActivity. Layout mode is stored in
 * "SeriesLayoutMode" (0 grid, 1 list), the order in "SeriesSortMode"; SeriesAdapter reads both.
 * A tap on a series opens SeriesInfoActivity (SeriesAdapter does that).
 */
public class SeriesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Taken from the "id" extra; 0 when the extra is absent.
     */
    int categoryId;
    /**
     * Grid columns: 3 by default, 6 on a large screen or in landscape; read only when the grid
     * layout is chosen.
     */
    int spanCount = 3;
    SeriesAdapter adapter;
    private MenuItem linearMenuItem, gridMenuItem;
    /**
     * Static so the fetch can reach them; they hold the views of the latest SeriesActivity and are
     * set in onCreate, so the static helpers must not run before it.
     */
    public static TextView totalCountView;
    public static ProgressBar progressBar;
    private PreferenceStore prefs;

    /**
     * Example: 12 gives "12 " followed by the title_series text.
     */
    public static void showTotalCount(Context context, int seriesCount) {
        totalCountView.setText(seriesCount + " " + context.getString(R.string.title_series));
        // TV Mode
        if (AppUtils.isLargeScreen(context)) {
            totalCountView.setTextSize(20);
        }
    }

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs on each layout, sort and rotation change: a new layout manager and adapter, and the
     * series fetched again.
     */
    private void loadSeries() {
        progressBar.setVisibility(View.VISIBLE);

        RecyclerView seriesRecyclerView = findViewById(R.id.movies);
        if (prefs.getInt("SeriesLayoutMode") == 0) {
            seriesRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        } else {
            seriesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        // A new empty adapter on every reload, so any search filter is dropped.
        adapter = new SeriesAdapter(new ArrayList<Series>(), this);
        new PlayerApiClient().loadSeries(this, categoryId, adapter);
        seriesRecyclerView.setAdapter(adapter);
    }

    private void toggleLayoutMode() {
        // Flips 0 and 1; any other stored value becomes 0 (grid).
        prefs.putInt("SeriesLayoutMode", prefs.getInt("SeriesLayoutMode") == 0 ? 1 : 0);
        loadSeries();
        updateLayoutMenu();
    }

    /**
     * The stored value is the index in series_sort_arraylist, which follows SeriesAdapter's
     * orders; the current one is prefixed with "* ".
     */
    private void showSortDialog() {
        String[] sorts = getResources().getStringArray(R.array.series_sort_arraylist);
        for (int i = 0; i < sorts.length; i++) {
            // Only the stored index gets the marker; a stored value outside the array marks no
            // row.
            if (i == prefs.getInt("SeriesSortMode")) sorts[i] = "* " + sorts[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setItems(sorts, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position, so the stored index follows the array's
                // order.
                prefs.putInt("SeriesSortMode", which);
                loadSeries();
            }
        });
        builder.create().show();
    }

    private void updateLayoutMenu() {
        boolean grid = prefs.getInt("SeriesLayoutMode") == 0;
        // Shows the item that switches to the other mode: in grid mode the list item is visible,
        // and the reverse.
        linearMenuItem.setVisible(grid);
        gridMenuItem.setVisible(!grid);
    }

    // SearchView
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering runs only on submit; onQueryTextChange returns false, so typing alone leaves
        // the list as it is.
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) { return false; }

    // Set Span Items on Orientation Portrait/landscape
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation resets the span: portrait gives 3 even on a large screen where onCreate chose
        // 6.
        spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3;
        loadSeries();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras "name" and "id" come from SeriesCategoryAdapter.
        categoryId = getIntent().getIntExtra("id", 0);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getIntent().getStringExtra("name"));

        setContentView(R.layout.activity_movies);

        prefs = PreferenceStore.getInstance(this);
        progressBar = findViewById(R.id.movieProgressBar);
        totalCountView = findViewById(R.id.totalMovieTextView);

        // TV Mode
        if (AppUtils.isLargeScreen(this)) {
            spanCount = 6;
        }

        if (AppUtils.isNetworkAvailable(this)) {
            // Without a network only a toast appears, and nothing is fetched until a layout, sort
            // or rotation change calls loadSeries.
            loadSeries();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movie, menu);
        linearMenuItem = menu.findItem(R.id.action_linear);
        gridMenuItem = menu.findItem(R.id.action_grid);
        // The menu items exist only from here on, and updateLayoutMenu and toggleLayoutMode depend
        // on them.
        updateLayoutMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Either item toggles, since only the one for the other mode is visible.
        if (id == R.id.action_linear || id == R.id.action_grid) { toggleLayoutMode(); }
        if (id == R.id.action_sort) { showSortDialog(); }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_movie_search));
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onPrepareOptionsMenu(menu);
    }
}
