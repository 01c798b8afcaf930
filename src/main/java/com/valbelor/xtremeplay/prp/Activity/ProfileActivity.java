/*
 * Shows the account details that the server reports, plus a bottom bar to the other sections.
 * onCreate first assigns the static views. Then, only when the network is available, it starts
 * PlayerApiClient.loadProfile, which fills the views through bindProfile and hideProgressBar.
 * Without a network, no request is made and the progress bar stays visible.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.imagecache.PlayerApiClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;

/**
 * The account as the server reports it. The views are static so that PlayerApiClient.loadProfile
 * can bind them through bindProfile and hideProgressBar once this screen has been created.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * These views belong to the most recently created screen and are null before the first
     * onCreate. For that reason, bindProfile and hideProgressBar work only after this screen has
     * been set up.
     */
    public static TextView usernameView, passwordView, statusView, createdView, expiryView, connectionsView;
    public static ProgressBar progressBar;

    private BottomNavigationView bottomNavigation;

    /**
     * createdAt and expDate are Unix seconds, shown as "dd/MM/yyyy"; any other value (an account
     * without expiry sends none) shows as unknown.
     */
    public static void bindProfile(Context context, String username, String password, String status,
                                   String createdAt, String expDate, String maxConnections,
                                   String activeConnections) {
        // The same unknown-error text is the fallback for both dates.
        String unknown = context.getString(R.string.unknow_error);
        usernameView.setText(context.getString(R.string.profile_username, username));
        passwordView.setText(context.getString(R.string.profile_password, password));
        statusView.setText(context.getString(R.string.profile_status, status));
        createdView.setText(context.getString(R.string.profile_created, AppUtils.normalizeDate(createdAt, unknown)));
        expiryView.setText(context.getString(R.string.profile_expiry, AppUtils.normalizeDate(expDate, unknown)));
        // Active connections are passed before max connections, so the format string's first
        // placeholder receives the active count, for example active 1 of max 2.
        connectionsView.setText(context.getString(R.string.profile_connections, activeConnections, maxConnections));
    }

    public static void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The bottom bar replaces this screen instead of stacking on it: each section item starts its
     * screen and then finishes this one.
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
                        intent = new Intent(getApplicationContext(), MovieCategoryActivity.class);
                        break;
                    case R.id.action_series:
                        intent = new Intent(getApplicationContext(), SeriesCategoryActivity.class);
                        break;
                    case R.id.action_profile:
                        // Already on this screen.
                        return true;
                    case R.id.action_options:
                        intent = new Intent(getApplicationContext(), OptionsActivity.class);
                        break;
                    default:
                        // Returning false for an unknown item leaves it unselected and opens
                        // nothing.
                        return false;
                }
                ActivityTransitions.startActivityWithTransition(ProfileActivity.this, intent);
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The views are assigned before loadProfile starts, because the loader's callbacks write
        // to them.
        progressBar = findViewById(R.id.profileProgressBar);
        usernameView = findViewById(R.id.profileUsername);
        passwordView = findViewById(R.id.profilePassword);
        statusView = findViewById(R.id.profileStatus);
        createdView = findViewById(R.id.profileCreated);
        expiryView = findViewById(R.id.profileExpiry);
        connectionsView = findViewById(R.id.profileConnections);

        // The day counter takes the profile slot of the bottom bar and links back here, so it
        // replaces this screen as the bottom bar's screens replace each other.
        findViewById(R.id.dayCounterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DayCounterActivity.class);
                ActivityTransitions.startActivityWithTransition(ProfileActivity.this, intent);
                finish();
            }
        });

        setupBottomNavigation();
        // Item 3 is this screen, as in the menu's order.
        bottomNavigation.getMenu().getItem(3).setChecked(true);

        if (AppUtils.isNetworkAvailable(this)) {
            // The loader reaches the views through the static fields, so it is given only the
            // application context.
            new PlayerApiClient().loadProfile(getApplicationContext());
        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
    }
}
