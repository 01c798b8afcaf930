/*
 * Entry screen that gates the app on a Google Play license check, a remote version check and a
 * login with stored credentials. onCreate builds the LicenseChecker and, when the network is up,
 * starts the license check and a VersionCheckTask whose result reaches checkVersion. The login
 * button calls login, which reads Host, Username and Password from PreferenceStore and passes the
 * URL from PlayerApiClient to LoginCheckTask. An "Active" user_info.status opens
 * LiveCategoryActivity and finishes this screen. aboutText and startProgressBar swap visibility
 * while a request runs, and a refused license shows dialog 0, whose three buttons each finish the
 * activity.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.imagecache.PlayerApiClient;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.valbelor.xtremeplay.prp.Activity.AboutUsActivity;
import com.valbelor.xtremeplay.prp.Activity.HelpActivity;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.SaltConstants;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.UrlFetcher;
import com.valbelor.xtremeplay.prp.Utils.SecurityChecker;
import com.valbelor.xtremeplay.prp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final byte[] SALT = SaltConstants.SALT;
    /**
     * Assigned in login, not in onCreate, so it stays null until the first login attempt.
     */
    private PreferenceStore settings;
    /**
     * Built in onCreate and released in onDestroy; checkLicense relies on onCreate having created
     * it first.
     */
    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback licenseCallback;
    private Button loginButton;
    private TextView aboutText;
    private ProgressBar startProgressBar;

    public MainActivity() {
    }

    // Prompts the user when the published version differs from the installed one
    private void checkVersion(String newVersion) {
        // A null result from a failed fetch, an empty string or "Varies with device" shows
        // nothing. Otherwise the versions are compared case-insensitively, e.g. installed "1.2"
        // against published "1.3" shows the update dialog, while "1.3" against "1.3" does not.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = packageInfo.versionName;

            if (newVersion != null) {
                if (!newVersion.isEmpty() && !"Varies with device".equalsIgnoreCase(newVersion)) {
                    if (!currentVersion.equalsIgnoreCase(newVersion)) {
                        AboutUsActivity.showUpdateDialog(this);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the published version off the main thread. Any exception becomes null, which
     * checkVersion ignores, so the version check can never block startup.
     */
    @SuppressLint("StaticFieldLeak")
    private class VersionCheckTask extends AsyncTask<String, Integer, String> {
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
        protected void onPostExecute(String version) {
            super.onPostExecute(version);
            // onPostExecute runs on the main thread, which is what allows checkVersion to show a
            // dialog from here.
            checkVersion(version);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Returns at once; the result arrives later through licenseCallback's allow, dontAllow or
     * applicationError.
     */
    private void checkLicense() {
        licenseChecker.checkAccess(licenseCallback);
    }

    /**
     * The "epg_conf" extra is set to true for the category screen. finish removes this screen from
     * the back stack, so Back from the category list does not return here.
     */
    private void openLiveCategory() {
        aboutText.setVisibility(View.GONE);
        startProgressBar.setVisibility(View.VISIBLE);

        Intent categoryIntent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
        categoryIntent.putExtra("epg_conf", true);
        ActivityTransitions.startActivityWithTransition(this, categoryIntent);

        finish();
    }

    /**
     * strings[0] is the API URL that login builds; the response is fetched in the background and
     * parsed on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    class LoginCheckTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                return UrlFetcher.fetch(strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // Each failure path shows the same link_error toast: a null response, malformed JSON,
            // a missing user_info or status (both throw JSONException), or any status other than
            // exact-case "Active", e.g. {"user_info":{"status":"Expired"}}.
            if (response != null) {
                try {
                    JSONObject userInfo = new JSONObject(response);
                    String status = userInfo.getJSONObject("user_info").getString("status");

                    if (status.equals("Active")) {
                        openLiveCategory();
                    } else {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.link_error));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(getApplicationContext(), getString(R.string.link_error));
                }
            } else {
                AppUtils.showToast(getApplicationContext(), getString(R.string.link_error));
            }

            // Restores the idle UI in every outcome, including after openLiveCategory has already
            // started the next screen and finished this one.
            aboutText.setVisibility(View.VISIBLE);
            startProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The URL is built before the credentials are checked, but the request is sent only once all
     * three stored values are present.
     */
    private void login() {
        PlayerApiClient playerApiClient = new PlayerApiClient();
        String url = playerApiClient.buildApiUrl(this);

        settings = PreferenceStore.getInstance(this);
        String host = settings.getString("Host");
        String username = settings.getString("Username");
        String password = settings.getString("Password");

        // If any one of the three values is empty, no request is sent. The non-short-circuit |
        // calls every isEmpty but gives the same result as ||.
        if (host.isEmpty() | username.isEmpty() | password.isEmpty()) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.link_empty_error));

        } else {
            aboutText.setVisibility(View.GONE);
            startProgressBar.setVisibility(View.VISIBLE);

            LoginCheckTask loginCheckTask = new LoginCheckTask();
            loginCheckTask.execute(url);
        }
    }

    /**
     * Two presses within 2000 ms exit. Example: a press at t=10000 stores the time and shows a
     * toast; a press at 11500 (1500 ms later) finishes; a press at 12500 (2500 ms later) only
     * shows the toast again. The timestamp is a static field on AppUtils and is shared with
     * MovieCategoryActivity.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();

        if ((currentTime - AppUtils.lastBackPressTime) > 2000) {
            AppUtils.lastBackPressTime = currentTime;
            AppUtils.showToast(getApplicationContext(), getString(R.string.exit_message));

        } else {
            this.finish();
        }
    }

    /**
     * Each callback returns early once the activity is finishing, so nothing touches a closing
     * window. Only dontAllow shows dialog 0, which onCreateDialog builds.
     */
    private class LicenseCallback implements LicenseCheckerCallback {

        /**
         * A licensed result needs no action beyond the finishing check; the screen stays usable.
         */
        @Override
        public void allow(int reason) {
            if (isFinishing()) {
                return;
            }
        }

        @Override
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                return;
            }
            // The error is only logged; the user is not blocked.
            String errorString = "ErrorCode: " + errorCode;
            Log.e("LICENSE-ERROR", errorString);
        }

        @Override
        public void dontAllow(int reason) {
            if (isFinishing()) {
                return;
            }
            // Routes to onCreateDialog, which builds the license dialog whatever id it gets.
            MainActivity.this.showDialog(0);
        }
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        licenseCallback = new LicenseCallback();
        licenseChecker = new LicenseChecker(this,
                new ServerManagedPolicy(this,
                        new AESObfuscator(SALT,
                                getPackageName(), deviceId)), "YOUR_LICENSE_PUBLIC_KEY");

        startProgressBar = findViewById(R.id.startProgressBar);

        aboutText = findViewById(R.id.mainAboutText);
        // Element 4 of option_arraylist is used as the about link text, so the array must have at
        // least five entries or this throws ArrayIndexOutOfBoundsException.
        String[] mainArrayList = getResources().getStringArray(R.array.option_arraylist);
        SpannableString adminContent = new SpannableString(mainArrayList[4]);
        // Underlines the whole text so it reads as a link; the click listener below opens
        // AboutUsActivity.
        adminContent.setSpan(new UnderlineSpan(), 0, adminContent.length(), 0);
        aboutText.setText(adminContent);

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aboutUsIntent = new Intent(getApplicationContext(), AboutUsActivity.class);
                ActivityTransitions.startActivityWithTransition(MainActivity.this, aboutUsIntent);
            }
        });

        // Login button click listener
        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, no request is made and only a toast is shown.
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    login();

                } else {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }
        });

        AppUtils.initActivity(this);
        SecurityChecker.startPeriodicCheck(this);

        // The license and version checks run only if the device is online when the activity is
        // created. Offline, they are skipped until the activity is created again.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            checkLicense();

            VersionCheckTask versionCheckTask = new VersionCheckTask();
            versionCheckTask.execute();

        } else {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Builds the license-refused dialog and ignores i; the only id requested is 0 from dontAllow.
     * Because it is not cancelable, the user must pick one of its three buttons.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(R.string.security_license_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.security_license_message);
        // Help opens HelpActivity and closes this screen.
        builder.setNeutralButton(R.string.security_license_help,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent helpIntent = new Intent(MainActivity.this, HelpActivity.class);
                        MainActivity.this.startActivity(helpIntent);
                        MainActivity.this.finish();
                    }
                });
        builder.setPositiveButton(R.string.security_license_buy,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this package's Play Store details page through ACTION_VIEW, then
                        // finishes.
                        Intent marketIntent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                                        "http://market.android.com/details?id=%s",
                                        MainActivity.this.getPackageName())));
                        MainActivity.this.startActivity(marketIntent);
                        MainActivity.this.finish();
                    }
                });
        // Exit only finishes the activity, without starting another screen.
        builder.setNegativeButton(R.string.security_license_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });
        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the license checker's connection to the licensing service when the activity
        // goes away.
        licenseChecker.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The login menu item replaces this screen with LoginActivity. Help keeps it on the
            // stack, so Back returns here.
            case R.id.action_login:
                Intent preferenceIntent = new Intent(getApplicationContext(), LoginActivity.class);
                ActivityTransitions.startActivityWithTransition(this, preferenceIntent);
                this.finish();
                return true;

            case R.id.action_help:
                Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
                ActivityTransitions.startActivityWithTransition(this, helpIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
