/*
 * Serves as the launch screen: onCreate builds a licensing checker and, when the network is up,
 * starts a license check and a background version lookup, while the login button checks the stored
 * credentials against the server. License results reach LicenseCallback, and a denial calls
 * showDialog(0), which the framework answers through onCreateDialog with a non-cancelable
 * buy/help/exit dialog. VersionCheckTask fetches the online version off the UI thread and hands it
 * to checkVersion on the UI thread. Login runs validateCredentials, then AccountCheckTask, then
 * openLiveCategory, all sharing the progressBar and aboutText views that onCreate must bind first.
 */
package com.valbelor.xtremeplay.prp.Activity;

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
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.UrlFetcher;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.SaltConstants;
import com.valbelor.xtremeplay.prp.Utils.SecurityChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point activity for the app. On launch it runs a license check and
 * a version check, and lets the user log in with the stored account
 * credentials.
 */
public class MainActivity extends AppCompatActivity {

    private Button loginButton;
    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback licenseCallback;
    private ProgressBar progressBar;
    private TextView aboutText;
    /**
     * Assigned only in validateCredentials, so it stays null until the first login tap.
     */
    private PreferenceStore credentialStore;
    private static final byte[] salt = SaltConstants.SALT;

    /**
     * Compares the locally installed version with the version available on the
     * server and shows an update prompt if they differ.
     *
     * @param onlineVersion version string fetched from the server, or null/empty
     */
    private void checkVersion(String onlineVersion) {
        try {
            // Looks up this app's own package; if that fails, the checked NameNotFoundException is
            // caught and the method returns without a prompt.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);

            // A null, empty or "Varies with device" value skips the comparison, so a failed fetch
            // (VersionCheckTask returns null) never shows the dialog.
            if (onlineVersion != null && !onlineVersion.isEmpty() && !"Varies with device".equalsIgnoreCase(onlineVersion)) {
                // This is a case-insensitive string comparison, not a numeric one: installed "1.2"
                // against online "1.3" prompts, but "1.2.0" against "1.2" also prompts, and so
                // does an online version older than the installed one.
                if (!packageInfo.versionName.equalsIgnoreCase(onlineVersion)) {
                    AboutUsActivity.showUpdateDialog(this);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for license check results. Handles allowed, error, and unlicensed states.
     */
    private class LicenseCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int i) {
            // License results arrive asynchronously, so each callback first checks whether the
            // activity is already finishing; when access is allowed nothing further happens and
            // the screen stays as it is.
            if (isFinishing()) {
                return;
            }
        }

        @Override
        public void applicationError(int reason) {
            if (isFinishing()) {
                return;
            }
            String appErrorCode = "ErrorCode: " + reason;
            // The error is only logged: the user sees nothing and the app stays usable.
            Log.e("LICENSE-ERROR", appErrorCode);
        }

        @Override
        public void dontAllow(int i) {
            if (isFinishing()) {
                return;
            }
            // Id 0 is not inspected by onCreateDialog, which builds the same license dialog for
            // any id.
            showDialog(0);
        }
    }

    /**
     * Kicks off a Google Play licensing check using the {@link LicenseCallback}.
     */
    private void startLicenseCheck() {
        // Needs licenseChecker and licenseCallback, which onCreate assigns before calling this.
        licenseChecker.checkAccess(licenseCallback);
    }

    /**
     * Transitions the app to the Live category screen.
     * Hides the about text and shows the progress spinner.
     */
    private void openLiveCategory() {
        aboutText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Intent liveIntent = new Intent(getApplicationContext(), LiveCategoryActivity.class);
        // Sends the boolean extra epg_conf as true to the live screen.
        liveIntent.putExtra("epg_conf", true);
        ActivityTransitions.startActivityWithTransition(this, liveIntent);
        // Finishing removes this screen from the back stack, so pressing back on the live screen
        // does not return here.
        finish();
    }

    /**
     * Reads the stored credentials from {@link PreferenceStore}, builds the
     * player_api URL, and launches an {@link AccountCheckTask}
     * to verify the account status.
     */
    private void validateCredentials() {

        PlayerApiClient apiClient = new PlayerApiClient();
        // The request URL comes from PlayerApiClient; the Host, Username and Password read below
        // are used only for the emptiness check.
        final String playerApi = apiClient.buildApiUrl(this);
        credentialStore = PreferenceStore.getInstance(this);
        String url = credentialStore.getString("Host");
        String user = credentialStore.getString("Username");
        String pass = credentialStore.getString("Password");

        // The non-short-circuit | evaluates all three isEmpty calls; if any value is empty, a
        // toast is shown and no request is sent.
        if (url.isEmpty() | user.isEmpty() | pass.isEmpty()) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.link_empty_error));
        } else {
            aboutText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The spinner set above stays visible until AccountCheckTask.onPostExecute hides it.
            new MainActivity.AccountCheckTask().execute(playerApi);
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. For example, a press at 10000 stores the time and shows
        // a toast; a press at 11500 gives a 1500 ms gap, which is not over 2000, so finish runs; a
        // press at 12500 instead gives 2500 ms, which shows the toast again and resets the time.
        // The timestamp is static in AppUtils and is shared with other screens.
        if (currentTime - AppUtils.lastBackPressTime > 2000L) {
            AppUtils.lastBackPressTime = currentTime;
            AppUtils.showToast(getApplicationContext(), getString(R.string.exit_message));
        } else finish();
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        licenseCallback = new LicenseCallback();
        licenseChecker = new LicenseChecker(
                this, new ServerManagedPolicy(
                this, new AESObfuscator(
                salt, this.getPackageName(), deviceId)),
                "YOUR_BASE64_LICENSE_PUBLIC_KEY");

        progressBar = findViewById(R.id.startProgressBar);
        aboutText = findViewById(R.id.mainAboutText);
        final String[] startList = getResources().getStringArray(R.array.option_arraylist);
        // Index 4 requires option_arraylist to hold at least five entries.
        SpannableString spannableString = new SpannableString(startList[4]);
        // The underline spans the whole text, so the about label looks like a link.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        aboutText.setText(spannableString);

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
                ActivityTransitions.startActivityWithTransition(MainActivity.this, intent);
            }
        });

        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network availability is checked again on every tap rather than reused from
                // onCreate.
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    validateCredentials();
                } else
                    AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
            }
        });

        // These two calls run whether or not the network is available.
        AppUtils.initActivity(this);
        SecurityChecker.startPeriodicCheck(this);

        // Offline, neither the license check nor the version check is started, and this class
        // never retries them.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            startLicenseCheck();
            new VersionCheckTask().execute();
        } else AppUtils.showToast(this, getString(R.string.network_error));
    }

    /**
     * Builds and returns a dialog shown when the license check denies access.
     * Offers options to buy the app, view help, or exit.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored; every request gets this license dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.DialogStyle);
        dialogBuilder.setTitle(R.string.security_license_title);
        // The dialog is not cancelable, so back cannot dismiss it; each of its three buttons ends
        // with finish().
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.security_license_message);
        dialogBuilder.setNeutralButton(R.string.security_license_help,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent helpIntent = new Intent(MainActivity.this, HelpActivity.class);
                        startActivity(helpIntent);
                        finish();
                    }
                });
        dialogBuilder.setPositiveButton(R.string.security_license_buy,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this package's store page with ACTION_VIEW, handled by whichever
                        // app resolves the link.
                        final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://market.android.com/details?id="
                                        + getPackageName()));
                        startActivity(marketIntent);
                        finish();
                    }
                });
        dialogBuilder.setNegativeButton(R.string.security_license_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        return dialogBuilder.create();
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
        // Lets the licensing checker release its connection to the licensing service when the
        // activity is destroyed.
        licenseChecker.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opening Login finishes this activity, while opening Help leaves it on the back stack.
        if (id == R.id.action_login) {
            ActivityTransitions.startActivityWithTransition(this, new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return true;
        } else if (id == R.id.action_help) {
            Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
            ActivityTransitions.startActivityWithTransition(this, helpIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Background task that fetches the latest published app version so it
     * can be compared against the installed version.
     */
    @SuppressLint("StaticFieldLeak")
    private class VersionCheckTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception becomes null, which checkVersion treats as "no version known".
                return AppUtils.fetchLatestVersion();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // onPostExecute runs on the UI thread, so the update dialog can be shown from here.
            checkVersion(onlineVersion);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Background task that calls the {@code player_api.php}
     * endpoint to validate the supplied account credentials. Navigates to
     * the Live category on success or shows an error message on failure.
     */
    @SuppressLint("StaticFieldLeak")
    class AccountCheckTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] is the player API URL from validateCredentials; any failure during the
                // fetch yields null.
                return UrlFetcher.fetch(params[0]);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonResponse) {

            // The expected shape is {"user_info":{"status":...}}. A missing key throws
            // JSONException and produces the same toast as a null response or a non-active status.
            if (jsonResponse != null) {
                try {
                    JSONObject userInfoResponse = new JSONObject(jsonResponse);
                    JSONObject userInfo = userInfoResponse.getJSONObject("user_info");
                    String status = userInfo.getString("status");

                    // The match is exact and case-sensitive, so "active" is rejected.
                    if (status.equals("Active")) {
                        openLiveCategory();
                    } else
                        AppUtils.showToast(getApplicationContext(), getString(R.string.link_error));

                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(getApplicationContext(), getString(R.string.link_error));
                }
            } else AppUtils.showToast(getApplicationContext(), getString(R.string.link_error));
            // This runs for every outcome, including after openLiveCategory has already called
            // finish().
            aboutText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }
}
