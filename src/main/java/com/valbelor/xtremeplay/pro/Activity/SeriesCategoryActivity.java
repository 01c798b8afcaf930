/*
 * Shows the list of series categories and lets the user jump to the other top-level screens.
 * onCreate inflates the layout and keeps the progress bar in a static field, so the static
 * hideProgress can reach it without an instance. It builds the category list only when a network
 * is available, but it sets up the bottom navigation either way. The list starts with an empty
 * adapter that PlayerApiClient.loadSeriesCategories is given to fill. Bottom-bar choices finish
 * this activity, while D-pad left and right open neighbouring screens through
 * AppUtils.openActivity.
 */
package com.valbelor.xtremeplay.pro.Activity;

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

import app.imagecache.PlayerApiClient;
import app.ui.adapter.SeriesCategoryAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.Activity.ProfileActivity;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.R;

import java.util.Collections;
import java.util.List;

@SuppressLint("Registered")
public class SeriesCategoryActivity extends AppCompatActivity {

    /**
     * Static so the static hideProgress can use it; it holds whichever bar the latest onCreate
     * found, so hideProgress relies on onCreate having run first.
     */
    public static ProgressBar progressBar;
    List<Category> categories;
    PlayerApiClient categoryLoader = new PlayerApiClient();
    private BottomNavigationView bottomNavigation;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no rows; the loader is handed the adapter itself, not this list.
        categories = Collections.emptyList();
        adapter = new SeriesCategoryAdapter(getApplicationContext(), categories);
        // The cast cannot fail because the adapter was created as a SeriesCategoryAdapter on the
        // line above.
        categoryLoader.loadSeriesCategories(getApplicationContext(), (SeriesCategoryAdapter) adapter);
        recyclerView.setAdapter(adapter);
    }

    private void initBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent ;
                // Every item except series opens its screen and finishes this one, so switching
                // tabs does not stack activities. Series returns true with no action because it is
                // the current screen. Unknown ids return false, which tells the bar not to show
                // that item as selected.
                switch (item.getItemId()) {
                    case R.id.action_live:
                         intent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        ActivityTransitions.startActivityWithTransition(SeriesCategoryActivity.this, intent);

                        finish();
                        return true;
                    case R.id.action_movie:
                        intent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        ActivityTransitions.startActivityWithTransition(SeriesCategoryActivity.this, intent);

                        finish();
                        return true;
                    case R.id.action_series:
                        return true;
                    case R.id.action_profile:
                        intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        ActivityTransitions.startActivityWithTransition(SeriesCategoryActivity.this, intent);

                        finish();
                        return true;
                    case R.id.action_options:
                        intent = new Intent(getApplicationContext(), OptionsActivity.class);
                        ActivityTransitions.startActivityWithTransition(SeriesCategoryActivity.this, intent);

                        finish();
                        return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two-press exit: a press more than 2000 ms after the stored time records the time and
        // shows a toast, and a press within 2000 ms finishes. Example: a press at 10000 stores
        // 10000; a press at 11500 gives 1500, which is not over 2000, so the activity finishes.
        // The time lives in a static AppUtils field, so it outlives this instance.
        if (currentTime - AppUtils.lastBackPressTime > 2000L) {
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
        progressBar = findViewById(R.id.categoryProgressBar);
        // Without a network the recycler view and adapter are never created, and the screen shows
        // only the toast and the navigation bar.
        if (AppUtils.isNetworkAvailable(this)) {
            initRecyclerView();
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
        initBottomNavigation();
        // getItem(2) is the third item in menu order; it is checked so the bar marks this screen
        // as current.
        bottomNavigation.getMenu().getItem(2).setChecked(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Class<?> activityClass;

        // Right opens the profile screen and left opens movies, and returning true consumes the
        // key. Other keys fall through to the default handling. Unlike the bottom bar, this path
        // does not finish this activity.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            activityClass = ProfileActivity.class;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            activityClass = MovieCategoryActivity.class;
        } else {
            return super.onKeyDown(keyCode, event);
        }

        AppUtils.openActivity(this, activityClass);
        return true;
    }

}
