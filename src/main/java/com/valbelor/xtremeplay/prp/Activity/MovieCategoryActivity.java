/*
 * Shows the movie (VOD) category list and lets the user move to the other top-level screens.
 * onCreate binds the static progressBar first; only when the network is available does it build an
 * adapter over an empty list and have PlayerApiClient.loadVodCategories fill it. It then wires the
 * bottom navigation and marks item 1 as checked. Tab selection finishes this activity after
 * starting the target, while DPAD left and right hand off to AppUtils.openActivity. The static
 * progressBar and hideProgressBar let other code hide the spinner without a reference to this
 * instance.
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

import app.ui.adapter.VodCategoryAdapter;
import app.imagecache.PlayerApiClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;

import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class MovieCategoryActivity extends AppCompatActivity {

  /**
   * Activity that shows the VOD (movie) categories list.
   * Handles navigation between Live / Movie /Series sections via BottomNavigationView.
   */

    List<Category> categories;
    /**
     * Created once per activity instance, when the activity is constructed.
     */
    PlayerApiClient categoryLoader = new PlayerApiClient();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Static and overwritten by each onCreate, so it holds the most recent instance's view;
     * hideProgressBar needs onCreate to have run at least once.
     */
    public static ProgressBar progressBar;
    private BottomNavigationView bottomNavigation;

    /**
     * Hides the shared category progress bar.
     */
    public static void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Initialises the RecyclerView with a {@link VodCategoryAdapter} and has
     * the category loader fill it with VOD categories.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.card_recycler_view);
        // The item count is not fixed, since the list starts empty and is filled by the loader.
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts over an immutable empty list, and the loader is given the adapter
        // itself to supply the items.
        categories = Collections.emptyList();
        adapter = new VodCategoryAdapter(getApplicationContext(), categories);

        // The loader receives the adapter before it is attached to the RecyclerView below.
        categoryLoader.loadVodCategories(getApplicationContext(), (VodCategoryAdapter) adapter);

        recyclerView.setAdapter(adapter);

    }

    /**
     * Wires the {@link BottomNavigationView} so that selecting a tab navigates
     * to the appropriate top-level activity (Live, Movie, Series, Options or Profile).
     */
    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.action_live:
                        intent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        break;
                    case R.id.action_movie:
                        // Movie is the current screen, so returning true keeps the tab selected
                        // without restarting this activity.
                        return true;

                    case R.id.action_series:

                        intent = new Intent(getApplicationContext(),SeriesCategoryActivity.class);
                        break;

                    case R.id.action_options:
                        intent = new Intent(getApplicationContext(), OptionsActivity.class);
                        break;

                    case R.id.action_profile:
                        intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        break;

                    default:
                        // Unknown ids return false, so that tab is not shown as selected.
                        return false;
                }
                ActivityTransitions.startActivityWithTransition(MovieCategoryActivity.this, intent);
                // Finishing here makes tab switches replace this screen instead of stacking on top
                // of it.
                finish();
                return true;
            }
        });
    }

    /**
     * Forwards remote DPAD right/left key presses to navigate to the Series
     * or Live category screens respectively.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Class<?> nextActivity = null;

        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                nextActivity = SeriesCategoryActivity.class;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                nextActivity = LiveCategoryActivity.class;
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        // Unlike the tab path, this method does not call finish() itself.
        AppUtils.openActivity(this, nextActivity);
        return true;
    }

    /**
     * Prompts the user to press back twice within two seconds to exit the app,
     * preventing accidental exits.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // This uses the same 2000 ms window and the static AppUtils.lastBackPressTime as the main
        // screen, so two presses 1800 ms apart exit, even if the first press happened on another
        // screen.
        if (currentTime - AppUtils.lastBackPressTime > 2000L) {
            AppUtils.lastBackPressTime = currentTime;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
        } else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);
        // The static field is set before setupRecyclerView starts loading, so hideProgressBar
        // works from this point on.
        progressBar = findViewById(R.id.categoryProgressBar);

        if (AppUtils.isNetworkAvailable(this)) {
            // When offline, the RecyclerView gets no adapter and the spinner is not hidden here.
            setupRecyclerView();
        } else AppUtils.showToast(this, getString(R.string.network_error));

        setupBottomNavigation();
        // Index 1 matches the Movie tab only if the menu lists Live first and Movie second.
        bottomNavigation.getMenu().getItem(1).setChecked(true);

    }
}
