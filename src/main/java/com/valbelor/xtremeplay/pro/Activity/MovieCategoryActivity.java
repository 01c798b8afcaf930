/*
 * Movie (VOD) category screen: when the network is up, onCreate loads categories through
 * PlayerApiClient into a VodCategoryAdapter. It then wires the bottom navigation and the left and
 * right D-pad keys to the sibling category screens. The progress bar is kept in a static field so
 * that hideProgress can be called without an instance. Back uses the same two-press exit timer as
 * MainActivity through AppUtils.lastBackPressTime.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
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
import com.valbelor.xtremeplay.prp.Activity.ProfileActivity;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.R;

import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class MovieCategoryActivity extends AppCompatActivity {

    /**
     * Fetches the VOD categories and feeds them into the adapter passed to loadVodCategories.
     */
    PlayerApiClient adManager = new PlayerApiClient();
    List<Category> categories;
    private RecyclerView cardRecyclerView;
    private RecyclerView.Adapter adapter;
    private BottomNavigationView bottomNavigation;

    /**
     * Reassigned by every onCreate, so it holds the bar of the most recently created instance;
     * hideProgress needs onCreate to have run first.
     */
    public static ProgressBar categoryProgressBar;

    public static void hideProgress() {
        categoryProgressBar.setVisibility(View.GONE);
    }

    private void setupCategoryList() {
        cardRecyclerView = findViewById(R.id.card_recycler_view);
        cardRecyclerView.setHasFixedSize(false);
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The adapter starts with no rows; the rows come from loadVodCategories.
        categories = Collections.emptyList();
        adapter = new VodCategoryAdapter(getApplicationContext(), categories);
        // The cast is safe because adapter was just created as a VodCategoryAdapter.
        adManager.loadVodCategories(getApplicationContext(), (VodCategoryAdapter) adapter);
        cardRecyclerView.setAdapter(adapter);
    }

    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent nextIntent;
                // action_movie returns true without navigating because this is the current screen,
                // and unknown ids return false so the selection does not change. Each other target
                // is started with a transition and this screen is finished, so category screens do
                // not pile up on the back stack.
                switch (item.getItemId()) {
                    case R.id.action_movie:
                        return true;

                    case R.id.action_series:
                        nextIntent = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                        break;

                    case R.id.action_options:
                        nextIntent = new Intent(getApplicationContext(), OptionsActivity.class);
                        break;

                    case R.id.action_live:
                        nextIntent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        break;

                    case R.id.action_profile:
                        nextIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                        break;

                    default:
                        return false;
                }
                ActivityTransitions.startActivityWithTransition(MovieCategoryActivity.this, nextIntent);
                MovieCategoryActivity.this.finish();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();

        if ((currentTime - AppUtils.lastBackPressTime) > 2000) {
            AppUtils.lastBackPressTime = currentTime;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();

        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        categoryProgressBar = findViewById(R.id.categoryProgressBar);

        // Offline, the RecyclerView gets no adapter and shows no rows; navigation is still set up
        // below.
        if (AppUtils.isNetworkAvailable(this)) {
            setupCategoryList();

        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }

        // Must run before getMenu because it assigns bottomNavigation. getItem(1) marks the second
        // menu item as checked, so the menu needs at least two items.
        setupBottomNavigation();
        Menu menu = bottomNavigation.getMenu();
        MenuItem menuItem = menu.getItem(1);
        menuItem.setChecked(true);
    }

    /**
     * The D-pad maps right to series and left to live; any other key, Back included, falls through
     * to the default handling. This path does not call finish itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Class<?> targetClass;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                targetClass = SeriesCategoryActivity.class;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                targetClass = LiveCategoryActivity.class;
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }

        AppUtils.openActivity(MovieCategoryActivity.this, targetClass);
        return true;
    }
}
