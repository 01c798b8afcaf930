/*
 * Shows the list of series categories and lets the user switch to the app's other sections.
 * onCreate inflates the layout and stores the progress bar in a static field. It builds the
 * category list only when the network is available, then always wires the bottom navigation and
 * marks its third item as the current one. The adapter starts empty and is handed to a
 * PlayerApiClient loader. Bottom-menu taps and D-pad left/right keys open the other section
 * activities.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SeriesCategoryAdapter;
import app.imagecache.PlayerApiClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;

import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class SeriesCategoryActivity extends AppCompatActivity {

    /**
     * Static so hideProgressBar can be called without an activity reference; each onCreate
     * overwrites it with the bar of the newest instance.
     */
    public static ProgressBar progressBar;
    List<Category> categories;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private BottomNavigationView bottomNavigation;

    /**
     * One loader per activity instance, used only by setupRecyclerView.
     */
    PlayerApiClient categoryLoader = new PlayerApiClient();

    /**
     * onCreate must have run first, otherwise progressBar is still null.
     */
    public static void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        progressBar = findViewById(R.id.categoryProgressBar);

        // Without a network no list or adapter is created at all, but the bottom navigation below
        // is still set up.
        if (AppUtils.isNetworkAvailable(this)) {
            setupRecyclerView();
        } else {
            AppUtils.showToast(this, this.getString(R.string.network_error));
        }
        setupBottomNavigation();
        // Index 2 is the third menu item, matching the action_series case that returns without
        // navigating.
        bottomNavigation.getMenu().getItem(2).setChecked(true);

    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built over an empty list, and the loader receives the adapter itself
        // rather than a list.
        categories = Collections.emptyList();
        adapter = new SeriesCategoryAdapter(this.getApplicationContext(), categories);
        categoryLoader.loadSeriesCategories(getApplicationContext(), (SeriesCategoryAdapter) adapter);
        recyclerView.setAdapter(adapter);
    }

    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                // Every section except series builds an Intent and falls through to the shared
                // start-and-finish code below, while an unknown id returns false so the item is
                // not shown as selected.
                switch (item.getItemId()) {
                    case R.id.action_profile:
                        intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        break;
                    case R.id.action_live:
                        intent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        break;
                    case R.id.action_movie:
                        intent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        break;
                    case R.id.action_series:
                        // The user is already on this screen, so the item is accepted without
                        // starting anything.
                        return true;
                    case R.id.action_options:
                        intent = new Intent(getApplicationContext(), OptionsActivity.class);
                        break;
                    default:
                        return false;
                }
                ActivityTransitions.startActivityWithTransition(SeriesCategoryActivity.this, intent);
                // Finishing after starting the target means section switches replace this activity
                // instead of stacking on the back stack.
                finish();
                return true;
            }
        });
    }

    // A second back press within two seconds closes the activity.
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // lastBackPressTime is a static field on AppUtils, so a press made in another activity within
        // the last 2000 ms also counts as the first press.
        if (currentTime - AppUtils.lastBackPressTime > 2000L) {
            AppUtils.lastBackPressTime = currentTime;
            Toast.makeText(
                    getApplicationContext(),
                    R.string.exit_message,
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Class<?> targetActivity;
        // D-pad left opens movies and right opens the profile, and any other key keeps its default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                targetActivity = MovieCategoryActivity.class;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                targetActivity = ProfileActivity.class;
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        AppUtils.openActivity(this, targetActivity);
        return true;
    }


}
