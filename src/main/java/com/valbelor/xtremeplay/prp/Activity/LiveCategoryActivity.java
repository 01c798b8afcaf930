/*
 * Shows the live-TV category list and links it to the movie, series, profile and options screens
 * through the bottom bar and the D-pad. onCreate fills the list through PlayerApiClient when the
 * network is up and starts a background version check that can offer an update dialog. It also
 * loads favourite categories into the shared FavoriteStores store once per process and gives the
 * shared EPG store its guide URL. When the launching intent carries "epg_conf" and the "EPGAuto"
 * preference is on, it fetches the XMLTV guide. A full guide download starts only if the fetched
 * length differs from the one saved under "EPGSize".
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.data.FavoriteStores;
import app.data.FavoritesFlags;
import app.data.GuideDownloader;
import app.imagecache.PlayerApiClient;
import app.imagecache.RequestManager;
import app.ui.adapter.CategoryAdapter;

import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.SecurityChecker;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class LiveCategoryActivity extends AppCompatActivity implements FavoriteStores {

    /**
     * Static so hideProgressBar can be called without an instance. It holds the bar from the
     * latest onCreate, so calling hideProgressBar before any onCreate throws NullPointerException.
     */
    @SuppressLint("StaticFieldLeak")
    public static ProgressBar progressBar;

    private RecyclerView.Adapter adapter;
    /**
     * Given the category adapter in setupRecyclerView, so this loader, not the activity, puts the
     * fetched categories into the list.
     */
    PlayerApiClient categoryLoader = new PlayerApiClient();

    /**
     * Starts as the immutable empty list from Collections.emptyList, so the adapter shows nothing
     * until the loader fills it.
     */
    List<Category> categories;
    private RecyclerView recyclerView;
    private BottomNavigationView bottomNavigation;
    private PreferenceStore prefs;

    // Offers an update when the published version differs from the installed one
    private void checkAppVersion(String latestVersion) {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = pInfo.versionName;
            // A null from a failed fetch skips the check. An update is offered only for a
            // non-empty version that is not the store placeholder "Varies with device" and that
            // differs from versionName, ignoring case. For example, "2.1" against installed "2.0"
            // shows the dialog, and "2.0" against "2.0" does nothing.
            if (latestVersion != null) {
                if ((latestVersion.length() > 0) && (!"Varies with device".equalsIgnoreCase(latestVersion)) && (!currentVersion.equalsIgnoreCase(latestVersion))) {
                    AboutUsActivity.showUpdateDialog(this);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the published version off the main thread and passes it to checkAppVersion on the
     * main thread in onPostExecute. Any exception becomes a null result, so no dialog appears.
     */
    @SuppressLint("StaticFieldLeak")
    private class VersionCheckTask extends AsyncTask<String, Integer, String> { // Use String as the result type

        public VersionCheckTask() {
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                return AppUtils.fetchLatestVersion();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String latestVersion) {
            super.onPostExecute(latestVersion);
            checkAppVersion(latestVersion);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * The progress dialog shown in onCreate is dismissed on the success path and on the error path
     * alike.
     */
    private void loadEpg(String url) {
        StringRequest xmlRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response length is used as a change marker. The full download starts
                        // and the new length is stored only when it differs from "EPGSize".
                        // LoginActivity stores 0 after each login, so the next non-empty response
                        // always triggers a download. An empty response of length 0 would match
                        // and skip it.
                        if (prefs.getInt("EPGSize") != response.length()) {
                            // The download shows its own progress dialog
                            AppUtils.dismissProgressDialog();
                            startBackgroundTask();
                            prefs.putInt("EPGSize", response.length());
                        } else {
                            AppUtils.dismissProgressDialog();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // dismiss dialog
                    AppUtils.dismissProgressDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Queued on the app-wide Volley queue, which delivers both callbacks on the main thread,
        // so they can touch the dialog directly.
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(xmlRequest);
    }

    public static void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void setupRecyclerView(){
        recyclerView = findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        categories = Collections.emptyList();
        adapter = new CategoryAdapter(getApplicationContext(), categories);
        // The loader receives the adapter itself rather than the list, so it fills the adapter
        // once its data arrives.
        categoryLoader.loadLiveCategories(getApplicationContext(), (CategoryAdapter) adapter);
        recyclerView.setAdapter(adapter);
    }

    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Live is this screen, so selecting it returns true and starts nothing. Each other item
        // starts its screen and finishes this one, so back does not return here. Unknown ids
        // return false, which leaves the item unselected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent = null;
                switch (item.getItemId()) {
                    case R.id.action_live:
                        return true;
                    case R.id.action_movie:
                        intent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        break;
                    case R.id.action_series:
                        intent = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                        break;
                    case R.id.action_profile:
                        intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        break;
                    case R.id.action_options:
                        intent = new Intent(getApplicationContext(), OptionsActivity.class);
                        break;
                    default:
                        return false;
                }
                ActivityTransitions.startActivityWithTransition(LiveCategoryActivity.this, intent);
                finish();
                return true;
            }
        });
    }

    /**
     * Runs the guide downloader on its own thread, so onResponse returns at once while the
     * download goes on.
     */
    private void startBackgroundTask() {
        Runnable r = new GuideDownloader(this, 0);
        new Thread(r).start();
    }

    @Override
    public void onBackPressed() {
        // The last press time is kept statically in AppUtils, not in this activity. Presses at 0
        // ms and 1500 ms close the screen. Presses at 0 ms and 2500 ms only show the toast again.
        long currentTime = System.currentTimeMillis();
        // Check if back button was pressed within 2 seconds of last press
        if (currentTime - AppUtils.lastBackPressTime > 2000) {
            AppUtils.lastBackPressTime = currentTime;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
        } else {
            // Close the activity on the second press
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        prefs = PreferenceStore.getInstance(getApplicationContext());

        progressBar = findViewById(R.id.categoryProgressBar);

        // Offline, only a toast is shown here. The version check runs only when the network is up.
        if (AppUtils.isNetworkAvailable(this)) {
            setupRecyclerView();
            new LiveCategoryActivity.VersionCheckTask().execute(); // Launch VersionCheckTask
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }

        setupBottomNavigation();
        // setupBottomNavigation must run first because it assigns bottomNavigation. Item 0 is
        // Live, so this marks the current screen in the bar.
        bottomNavigation.getMenu().getItem(0).setChecked(true);

        // Runs whether or not the network check passed. It creates a fresh adapter and starts
        // another load, and that adapter replaces any adapter set above.
        setupRecyclerView();

        AppUtils.initActivity(this);

        SecurityChecker.startPeriodicCheck(this);
        String username = prefs.getString("Username");

        try {
            // Loads only while the shared store is empty, so later visits reuse the data in
            // memory. LoginActivity clears the store after a login, which makes the next visit
            // reload it for the new username.
            if (FavoriteStores.favoriteCategories.size() == 0) {
                FavoriteStores.favoriteCategories.load(this, username);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FavoritesFlags.filesDir = getApplicationContext().getFilesDir().toString();

        PlayerApiClient playerApiClient = new PlayerApiClient();
        String xmltvUrl = playerApiClient.buildXmltvUrl(this);
        // Kept on the shared EPG store; LiveChannelsActivity loads the guide from that store.
        FavoriteStores.epgStore.setUrl(xmltvUrl);

        // Defaults to false, so the guide is fetched only when the launching intent asks for it
        // and the "EPGAuto" preference allows it.
        boolean epg_conf = getIntent().getBooleanExtra("epg_conf", false);
        if (prefs.getBoolean("EPGAuto") && epg_conf) {
            // Show progress dialog
            AppUtils.showProgressDialog(this, this.getString(R.string.loading));

            loadEpg(xmltvUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Right opens Movies, the next tab. Left is consumed and does nothing because Live is the
        // first tab.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            AppUtils.openActivity(this, MovieCategoryActivity.class);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
