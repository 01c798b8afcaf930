/*
 * Shows the live-TV category list as the landing tab of a bottom-navigation group and starts
 * background checks when it opens. onCreate sets up the list, whose adapter
 * PlayerApiClient.loadLiveCategories fills. It also runs a VersionCheckTask, whose result reaches
 * checkAppVersion on the UI thread, loads favourite categories while their store is empty, and
 * publishes the XMLTV guide URL to FavoriteStores.epgStore. When both the EPGAuto preference and
 * the epg_conf intent extra are set, fetchEpg compares the downloaded guide's length with the
 * stored EPGSize to decide whether a GuideDownloader thread should rebuild the guide.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import app.data.FavoriteStores;
import app.data.FavoritesFlags;
import app.data.GuideDownloader;
import app.imagecache.PlayerApiClient;
import app.imagecache.RequestManager;
import app.ui.adapter.CategoryAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.Activity.AboutUsActivity;
import com.valbelor.xtremeplay.prp.Activity.ProfileActivity;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.SecurityChecker;
import com.valbelor.xtremeplay.prp.R;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class LiveCategoryActivity extends AppCompatActivity implements FavoriteStores {

    List<Category> categories;
    PlayerApiClient categoryLoader;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private BottomNavigationView bottomNavigation;
    private PreferenceStore prefs;
    /**
     * Static so hideProgress can reach the spinner from outside the activity; every onCreate
     * reassigns it, so it refers to the newest instance's view.
     */
    @SuppressLint("StaticFieldLeak")
    public static ProgressBar progressBar;

    public LiveCategoryActivity() {
        this.categoryLoader = new PlayerApiClient();
    }

    public static void hideProgress() {
        LiveCategoryActivity.progressBar.setVisibility(View.GONE);
    }

    /**
     * Opens the update dialog only when the fetched version is non-null, non-empty, not the
     * literal "Varies with device", and differs from the installed versionName ignoring case;
     * installed "2.1" against fetched "2.1" does nothing, against "2.2" shows the dialog.
     */
    private void checkAppVersion(String newVersion) {
        try {
            String curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (newVersion != null && !newVersion.isEmpty() && !"Varies with device".equalsIgnoreCase(newVersion))

                if (!curVersion.equalsIgnoreCase(newVersion)) {
                    AboutUsActivity.showUpdateDialog(this);
                }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The response length serves as the change signal, so no rebuild happens when the text is
     * unchanged in size. saveLogin stores EPGSize 0, so after a new login any non-empty guide
     * triggers a rebuild, while two downloads of 48000 characters in a row only dismiss the dialog
     * the second time.
     */
    private void fetchEpg(String completeUrl) {
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(new StringRequest(Request.Method.GET, completeUrl, new Response.Listener<String>() {
            public void onResponse(String epg) {
                // Rebuild the guide only when the downloaded size changed
                if (prefs.getInt("EPGSize") != epg.length()) {
                    startEpgThread();
                    // The size is stored as soon as the thread starts, so a repeat fetch of a
                    // guide of the same length is skipped even if parsing has not finished.
                    prefs.putInt("EPGSize", epg.length());
                } else
                    AppUtils.dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            // A failed download only clears the dialog; EPGSize stays as it was, so the next fetch
            // compares again.
            public void onErrorResponse(VolleyError error) {
                try {
                    AppUtils.dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }


    /**
     * Starts with an empty list; the loader is handed the adapter and puts the categories into it.
     */
    private void setupRecycler() {
        recyclerView = findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        categories = Collections.emptyList();
        adapter = new CategoryAdapter(getApplicationContext(), categories);
        categoryLoader.loadLiveCategories(getApplicationContext(), (CategoryAdapter) adapter);
        recyclerView.setAdapter(adapter);
    }

    private void setupBottomNav() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                // Live is this screen, so its item is consumed without navigating; the other known
                // items open their screen and finish this one so tabs don't stack up.
                switch (item.getItemId()) {
                    case R.id.action_live:
                        return true;
                    case R.id.action_movie:
                        intent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        break;
                    case R.id.action_series:
                        intent = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                        break;
                    case R.id.action_options:
                        intent = new Intent(getApplicationContext(), OptionsActivity.class);
                        break;
                    case R.id.action_profile:
                        intent = new Intent(getApplicationContext(), ProfileActivity.class);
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

    private void startEpgThread() {
        Thread epgThread = new Thread(new GuideDownloader(this, 0));
        epgThread.start();
    }

    /**
     * Double-press to exit, with the timestamp kept in AppUtils: presses at 10000 ms and 11500 ms
     * are 1500 ms apart, inside the 2000 ms window, so the second closes the screen.
     */
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - AppUtils.lastBackPressTime > 2000) {
            AppUtils.lastBackPressTime = currentTime;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        prefs = PreferenceStore.getInstance(getApplicationContext());
        progressBar = findViewById(R.id.categoryProgressBar);
        // Offline, only a toast is shown here; the recycler is still set up further down in either
        // case.
        if (AppUtils.isNetworkAvailable(this)) {
            setupRecycler();
            (new VersionCheckTask()).execute();
        } else
            AppUtils.showToast(this, getString(R.string.network_error));
        setupBottomNav();
        bottomNavigation.getMenu().getItem(0).setChecked(true);
        setupRecycler();
        AppUtils.initActivity(this);
        SecurityChecker.startPeriodicCheck(this);
        String username = prefs.getString("Username");
        try {
            // Favourites load only while the shared store is empty, so returning here keeps them
            // in memory; saveLogin clears the store so a new account loads its own.
            if (FavoriteStores.favoriteCategories.size() == 0)
                FavoriteStores.favoriteCategories.load(this, username);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FavoritesFlags.filesDir = getApplicationContext().getFilesDir().toString();
        String completeUrl = (new PlayerApiClient()).buildXmltvUrl(this);
        FavoriteStores.epgStore.setUrl(completeUrl);
        // The extra defaults to false, so the guide is fetched only when the launching intent asks
        // for it and auto-update is enabled.
        boolean checkEpg = getIntent().getBooleanExtra("epg_conf", false);
        if (prefs.getBoolean("EPGAuto") && checkEpg) {
            AppUtils.showProgressDialog(this, getString(R.string.loading));
            fetchEpg(completeUrl);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad right jumps to the movie categories, D-pad left is swallowed
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            AppUtils.openActivity(this, MovieCategoryActivity.class);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the latest version off the UI thread; doInBackground returns null on any exception,
     * which checkAppVersion treats as nothing to compare.
     */
    @SuppressLint("StaticFieldLeak")
    private class VersionCheckTask extends AsyncTask<String, Integer, String> {
        protected void onPostExecute(String version) {
            super.onPostExecute(version);
            checkAppVersion(version);
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected String doInBackground(String... params) {
            try {
                return AppUtils.fetchLatestVersion();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
