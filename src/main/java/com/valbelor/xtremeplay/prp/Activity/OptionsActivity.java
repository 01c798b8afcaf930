/*
 * Shows the options screen: a vertical list of entries built from a names array and a parallel
 * icons array, plus a bottom navigation bar that switches between the main screens. onCreate
 * inflates the layout and calls setupViews, which builds the list, attaches the adapter and wires
 * the navigation listener before marking the fifth tab checked. Picking another tab starts that
 * screen with a transition and finishes this one. The back key needs two presses within two
 * seconds to close, timed through the static AppUtils.lastBackPressTime.
 */
package com.valbelor.xtremeplay.prp.Activity;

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
import com.valbelor.xtremeplay.prp.Models.Option;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;

import java.util.ArrayList;

public class OptionsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private OptionAdapter optionsAdapter;
    private BottomNavigationView bottomNavigation;

    /**
     * Init various Views components
     */
    private void setupViews()
    {
        recyclerView = findViewById(R.id.card_recycler_view);
        // Item size does not depend on adapter content, so the RecyclerView need not re-measure
        // itself when items change.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        ArrayList<Option> options = buildOptionList();
        optionsAdapter = new OptionAdapter(getApplicationContext(),this,options);

        recyclerView.setAdapter(optionsAdapter);
        optionsAdapter.notifyDataSetChanged();

        setupBottomNavigation();

        // Runs after setupBottomNavigation so bottomNavigation is already assigned; index 4 is the
        // fifth menu item, so the menu must hold at least five entries.
        bottomNavigation.getMenu().getItem(4).setChecked(true);
    }

    /**
     * Pairs each name with the icon at the same index, names from option_arraylist and icons from
     * option_icon_arraylist, so the icon array needs at least as many entries as the names array
     * or ids[i] goes out of range; three names and three icons give three Options in resource
     * order.
     */
    private ArrayList<Option> buildOptionList()
    {
        ArrayList<Option> options = new ArrayList<>();
        Option option;

        String[] optionNames = getResources().getStringArray(R.array.option_arraylist);
        TypedArray icons = getResources().obtainTypedArray(R.array.option_icon_arraylist);
        int len = icons.length();
        // Resource ids are copied out first because the TypedArray is recycled below and must not
        // be read after that; an entry without a resource id yields -1.
        int[] ids = new int[len];
        for (int i = 0; i < len; i++)
            ids[i] = icons.getResourceId(i, -1);
        icons.recycle();
        int i = 0;
        for (String title : optionNames)
        {
            option = new Option();
            option.setName(title);
            option.setImage(ids[i]);
            options.add(option);
            i++;
        }
        return options;
    }


    private void setupBottomNavigation()
    {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Each other tab starts its screen and finishes this one, so this activity is not left on
        // the back stack; the options tab returns true without navigating because this screen is
        // already showing, and an unknown id returns false so that item is not shown as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.action_profile:
                        intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        ActivityTransitions.startActivityWithTransition(OptionsActivity.this,intent);
                        OptionsActivity.this.finish();
                        return true;
                    case R.id.action_live:
                        intent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        ActivityTransitions.startActivityWithTransition(OptionsActivity.this,intent);
                        OptionsActivity.this.finish();
                        return true;
                    case R.id.action_movie:
                        intent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        ActivityTransitions.startActivityWithTransition(OptionsActivity.this,intent);
                        OptionsActivity.this.finish();
                        return true;
                    case R.id.action_series:
                        intent = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                        ActivityTransitions.startActivityWithTransition(OptionsActivity.this,intent);
                        OptionsActivity.this.finish();
                        return true;
                    case R.id.action_options:
                        return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Example: with lastBackPressTime 10000, a press at 11500 differs by 1500 ms and finishes,
        // while one at 12500 differs by 2500 ms, stores 12500 and shows the exit toast again;
        // exactly 2000 ms also finishes because the test is strictly greater.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - AppUtils.lastBackPressTime) > 2000) { // 2秒
            AppUtils.lastBackPressTime = currentTime;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
        } else {
            finish();   // 程式結束
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        setupViews();
    }

    /**
     * D-pad right is consumed here; D-pad left opens the profile screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            // Unlike the bottom-bar path, this opens the profile screen without finishing this
            // activity.
            AppUtils.openActivity(this, ProfileActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
