/*
 * Shows a vertical list of option entries built from two parallel resource arrays, one of names
 * and one of icons, under a bottom navigation bar that switches to the movie, series, live and
 * profile screens. onCreate sets the layout and then calls initRecyclerView, which builds the
 * list, attaches the adapter, wires the navigation bar and marks the current tab. Leaving the
 * screen with Back needs two presses within 2000 ms, timed through the static
 * AppUtils.lastBackPressTime. D-pad right is swallowed and D-pad left opens the profile screen.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.OptionAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.Activity.ProfileActivity;
import com.valbelor.xtremeplay.prp.Models.Option;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.R;

import java.util.ArrayList;

/**
 * Options screen listing the entries from the option resource arrays.
 * Uses BottomNavigationView for navigation between sections.
 */
public class OptionsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private OptionAdapter adapter;
    private BottomNavigationView bottomNavigation;

    /**
     * Initialize the RecyclerView with the option items and set up the bottom navigation.
     * Reads option names and icons from resource arrays.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.card_recycler_view);
        // Declares that item changes never resize the RecyclerView itself, so it can skip relayout
        // of its parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        ArrayList<Option> option = buildOptions();

        adapter = new OptionAdapter(getApplicationContext(), OptionsActivity.this, option);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // setupBottomNavigation assigns the bottomNavigation field, so it must run before the next
        // line reads it.
        setupBottomNavigation();
        // Marks the fifth menu item as checked so the bar highlights this screen on open.
        bottomNavigation.getMenu().getItem(4).setChecked(true);
    }

    /**
     * Build the list of option items from XML resources
     */
    private ArrayList<Option> buildOptions() {
        ArrayList<Option> option = new ArrayList<>();

        // Titles and icons are matched by index, so the two arrays must list entries in the same
        // order.
        String[] tempTitle = getResources().getStringArray(R.array.option_arraylist);
        TypedArray tempThumbs = getResources().obtainTypedArray(R.array.option_icon_arraylist);
        int[] drawables = new int[tempThumbs.length()];
        for (int i = 0; i < tempThumbs.length(); i++) {
            // Entries that are not resource references come out as -1.
            drawables[i] = tempThumbs.getResourceId(i, -1);
        }
        // The ids are copied out before recycle(), because a recycled TypedArray can no longer be
        // read.
        tempThumbs.recycle();

        // The loop follows the title count and reads drawables at the same index, so the icon
        // array must have at least as many entries as the title array.
        for (int u = 0; u < tempTitle.length; u++) {
            Option item = new Option();
            item.setName(tempTitle[u]);
            item.setImage(drawables[u]);
            option.add(item);
        }
        return option;
    }

    /**
     * Configure the bottom navigation with item selection handling
     */
    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent = null;
                switch (item.getItemId()) {
                    case R.id.action_movie:
                        intent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        break;
                    case R.id.action_series:
                        intent = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                        break;
                    case R.id.action_live:
                        intent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        break;
                    case R.id.action_profile:
                        intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        break;
                    // Reselecting the current tab is accepted without starting anything, so the
                    // screen stays as it is.
                    case R.id.action_options:
                        return true;
                    // Unknown ids return false, so the bar does not move its selection to them.
                    default:
                        return false;
                }
                // The target opens with the shared transition, and finish() closes this screen so
                // tabs replace one another instead of piling up.
                ActivityTransitions.startActivityWithTransition(OptionsActivity.this, intent);
                finish();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first press stores the time and shows the exit toast. A second press within 2000 ms
        // finishes the screen. For example, a press at 10000 ms followed by one at 11500 ms gives
        // a gap of 1500, so the screen finishes. A press at 12500 ms gives a gap of 2500, so the
        // toast shows again and the stored time is reset. The time lives in a static field, so any
        // other code that writes it affects this check.
        long mCurrentBackTime = System.currentTimeMillis();
        if (mCurrentBackTime - AppUtils.lastBackPressTime > 2000) {
            AppUtils.lastBackPressTime = mCurrentBackTime;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();

        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        initRecyclerView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 22 = D-pad right, 21 = D-pad left
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // D-pad left opens the profile screen through AppUtils.openActivity and does not
            // finish this one.
            AppUtils.openActivity(this, ProfileActivity.class);
            return true;
        }

        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
