/*
 * Shows subscription day counts. onCreate binds the views to static fields, then initViews starts
 * a PlayerApiClient day-counter load with the application context. The static updateDayCounter and
 * hideDayProgressBar work through those static fields, so onCreate must have run first. The bottom
 * navigation replaces this screen with another one, and Back needs two presses within two seconds
 * to close it.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.imagecache.PlayerApiClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;

public class DayCounterActivity extends AppCompatActivity
{
    /**
     * Static so the static methods below can reach the views without an instance; each field holds
     * the views of the most recently created instance.
     */
    public static TextView remTimeView;
    public static TextView totTimeView;
    public static ProgressBar progressBar;
    public static ProgressBar dayProgressBar;
    public static TextView personDateView;
    public static TextView subTimeView;

    private BottomNavigationView bottomNavigation;

    /**
     * Both dates are normalized with the default 00/00/0000. Matching dates mark a test
     * subscription: the bar is full and every field shows 0 days. Otherwise, let R =
     * daysBetween(endDate, "") and T = daysBetween(endDate, startDate). The bar shows 100 -
     * R*100/T in integer math, subTimeView shows T - R, remTimeView shows R and totTimeView shows
     * T. Example: T 30 and R 12 give 1200/30 = 40, so the bar is at 60, with 18, 12 and 30 days
     * shown.
     */
    @SuppressLint("SetTextI18n")
    public static void updateDayCounter(Context context, String startDate, String endDate)
    {
        startDate = AppUtils.normalizeDate(startDate, "00/00/0000");
        endDate = AppUtils.normalizeDate(endDate, "00/00/0000");

        // Check if the end date equals the start date
        if (endDate.equals(startDate))
        {
            personDateView.setText(R.string.subscription_test);
            progressBar.setProgress(100);

            String ndayText = "0" + " " + context.getString(R.string.subscription_day);
            subTimeView.setText(ndayText);
            remTimeView.setText(ndayText);
            totTimeView.setText(ndayText);
        }
        else
        {
            int progress;
            progress = AppUtils.daysBetween(endDate, "") * 100 / AppUtils.daysBetween(endDate, startDate);

            int nday = AppUtils.daysBetween(endDate, "");

            String prex = String.valueOf(nday);
            // personDateView shows the bare count R with no day label.
            personDateView.setText(prex);
            progressBar.setProgress(100 - progress);
            subTimeView.setText(AppUtils.daysBetween(endDate, startDate) - AppUtils.daysBetween(endDate, "")
                    + " " + context.getString(R.string.subscription_day));
            remTimeView.setText(AppUtils.daysBetween(endDate, "") + " " + context.getString(R.string.subscription_day));
            totTimeView.setText(AppUtils.daysBetween(endDate, startDate) + " " + context.getString(R.string.subscription_day));
        }
    }

    public static void hideDayProgressBar()
    {
        dayProgressBar.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daycounter);

        // Assigned before initViews starts the load, so it is set before that load begins.
        dayProgressBar = findViewById(R.id.dayProgressBar);
        initViews();
        setupBottomNavigation();

        // Marks item 3 as the current screen, so the menu needs at least four items.
        bottomNavigation.getMenu().getItem(3).setChecked(true);
    }

    private void initViews()
    {
        personDateView = findViewById(R.id.personDate);
        progressBar = findViewById(R.id.progressBar);
        // A max of 100 matches the percentage that updateDayCounter passes, and the secondary
        // progress fills the whole track.
        progressBar.setSecondaryProgress(100);
        progressBar.setMax(100);
        subTimeView = findViewById(R.id.subTime);
        remTimeView = findViewById(R.id.remTime);
        totTimeView = findViewById(R.id.totTime);

        PlayerApiClient apiClient = new PlayerApiClient();
        apiClient.loadDayCounter(getApplicationContext());
    }

    private void setupBottomNavigation()
    {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.action_live:
                        Intent liveIntent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
                        startActivity(liveIntent);
                        break;
                    case R.id.action_series:
                        Intent seriesIntent = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                        startActivity(seriesIntent);
                        break;
                    case R.id.action_movie:
                        Intent movieIntent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        startActivity(movieIntent);
                        break;
                    case R.id.action_profile:
                        Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                        startActivity(profileIntent);
                        break;
                    case R.id.action_options:
                        Intent optionsIntent = new Intent(getApplicationContext(), OptionsActivity.class);
                        startActivity(optionsIntent);
                        break;
                    default:
                        return false;
                }

                // Finishing after each switch keeps this screen off the back stack. An unknown id
                // returns false without finishing, which leaves the item unselected.
                finish();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Check if need to exit
        long currentPressTime = System.currentTimeMillis();
        // Example: with the last press at 10000 ms and a new press at 11500 ms, the gap of 1500 is
        // not over 2000, so the activity finishes. A gap over 2000 only records the time and shows
        // the exit toast. The time is a static field in AppUtils, so it outlasts this instance.
        if (currentPressTime - AppUtils.lastBackPressTime > 2000L)
        {
            AppUtils.lastBackPressTime = currentPressTime;
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
        }
        else
        {
            finish();
        }
    }
}
