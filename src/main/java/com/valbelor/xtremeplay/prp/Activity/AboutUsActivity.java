/*
 * Builds an about screen whose rows each start one action: sharing the app, opening its store
 * listing, opening external links, picking a mail app for error reports, or checking for a newer
 * version. The version check runs only with a network. A fresh VersionCheckTask shows a progress
 * dialog and fetches the latest version string off the UI thread. It then hands that string to
 * checkVersion, which compares it with the installed versionName and shows an update dialog, a
 * toast or a store error dialog, after which the progress dialog is dismissed. The two dialog
 * builders are static and need only a Context, not an instance of this activity.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;

/**
 * About us activity
 */
public class AboutUsActivity extends AppCompatActivity
{
    /**
     * Each view is looked up once in onCreate; versionView gets its text there, and the others
     * only get a click listener.
     */
    private TextView versionView;
    private TextView checkView;
    private TextView reportErrorView;
    private TextView skypeView;
    private TextView facebookView;
    private TextView suggestUsView;
    private TextView translateView;
    private TextView rateView;

    /**
     * The OK button only closes the dialog, and the neutral button opens a web page. The neutral
     * handler casts context to AppCompatActivity, so the caller must pass such an activity or the
     * tap throws ClassCastException.
     */
    public static void showPlayStoreErrorDialog(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setMessage(context.getString(R.string.about_update_error_playstore_message));
        builder.setPositiveButton(context.getString(R.string.past_dialog_oke), null);
        builder.setNeutralButton("Facebook", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse("https://social.example/appdeveloper"));
                ActivityTransitions.startActivityWithTransition((AppCompatActivity) context, browser);
            }
        });
        builder.show();
    }

    /**
     * The market: URI is tried first. When no installed app handles it, startActivity throws
     * ActivityNotFoundException and the https store page for the same package name is opened
     * instead.
     */
    public static void showUpdateDialog(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setMessage(context.getString(R.string.about_update_dialog_message));
        builder.setPositiveButton(context.getString(R.string.about_update_dialog_oke), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                final String appName = context.getPackageName();

                try
                {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                }
                catch (ActivityNotFoundException anfe)
                {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
            }
        });

        builder.show();
    }

    @Override
    public void onBackPressed()
    {
        // super runs first, so the backward transition is applied while the activity is already
        // finishing.
        super.onBackPressed();
        ActivityTransitions.applyBackwardTransition(this);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is entry 4 of option_arraylist, so that array needs at least five items or
        // this throws ArrayIndexOutOfBoundsException.
        setTitle(getResources().getStringArray(R.array.option_arraylist)[4]);

        versionView = findViewById(R.id.aboutVersion);
        versionView.setText(getString(R.string.version) + " 1.4");

        suggestUsView = findViewById(R.id.aboutSuggestUs);
        suggestUsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shareApp();
            }
        });

        rateView = findViewById(R.id.aboutRate);
        rateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openPlayStore();
            }
        });

        translateView = findViewById(R.id.aboutTranslate);
        translateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openLink("https://files.example/translations");
            }
        });

        reportErrorView = findViewById(R.id.aboutReportError);
        reportErrorView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendErrorReport();
            }
        });

        checkView = findViewById(R.id.aboutCheck);
        checkView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a network no task starts and only a toast appears. A new task is built
                // for each click because an AsyncTask instance can be executed only once.
                if (AppUtils.isNetworkAvailable(AboutUsActivity.this))
                {
                    new AboutUsActivity.VersionCheckTask().execute();
                }
                else
                {
                    AppUtils.showToast(AboutUsActivity.this, getString(R.string.network_error));
                }

            }
        });

        facebookView = findViewById(R.id.aboutFacebook);
        facebookView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openLink("https://messenger.example/appdeveloper");
            }
        });

        skypeView = findViewById(R.id.aboutSkype);
        skypeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openLink("skype:appdeveloper");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        // The up arrow goes through onBackPressed so it gets the same backward transition; the
        // super result is still returned for every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the feedback from the fetched store version. Installed 1.3 against store 1.4 differ,
     * so the update dialog shows. 1.4 against 1.4, with case ignored, gives the
     * about_update_chech_config toast. The text Varies with device gives the beta toast. Null or
     * empty, as when the fetch threw, gives the store error dialog. The log line is written in
     * each of these cases, and a NameNotFoundException for the app's own package only prints a
     * stack trace.
     */
    private void checkVersion(String version)
    {
        try
        {
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (version != null && !version.isEmpty())
            {
                if (!"Varies with device".equalsIgnoreCase(version))
                {
                    if (!appVersion.equalsIgnoreCase(version))
                    {
                        showUpdateDialog(this);
                    }
                    else
                    {
                        AppUtils.showToast(this, getString(R.string.about_update_chech_config));
                    }
                }
                else
                {
                    AppUtils.showToast(this, getString(R.string.about_update_chech_config_beta));
                }
            }
            else
            {
                AboutUsActivity.showPlayStoreErrorDialog(this);
            }

            Log.d("VERSION", "Current version: " + appVersion + " - PlayStore version: " + version);
        }
        catch (PackageManager.NameNotFoundException nex)
        {
            nex.printStackTrace();
        }
    }

    /**
     * Every link, including the skype: URI, needs a network, or only a toast is shown. A link that
     * no app opens shows a toast too.
     */
    private void openLink(String url)
    {
        if (AppUtils.isNetworkAvailable(this))
        {
            Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse(url));
            try
            {
                ActivityTransitions.startActivityWithTransition(this, browser);
            }
            catch (ActivityNotFoundException ex)
            {
                AppUtils.showToast(this, getString(R.string.about_link_not_app));
            }
        }
        else
        {
            AppUtils.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Uses the same two steps as showUpdateDialog: the market: URI first, then the https page when
     * no app handles it.
     */
    private void openPlayStore()
    {
        final String appName = getPackageName();

        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * The message/rfc822 type limits the chooser to apps that accept mail, and only the recipient
     * is filled in. If starting the chooser throws ActivityNotFoundException, a toast is shown
     * instead.
     */
    private void sendErrorReport()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});

        try
        {
            startActivity(Intent.createChooser(intent, getString(R.string.about_help_me_report_error)));
        }
        catch (ActivityNotFoundException ex)
        {
            AppUtils.showToast(this, getString(R.string.about_report_error_not_message));
        }
    }

    /**
     * Shares plain text made of the app name, a newline and a store link with a fixed package id,
     * and uses the app name as the subject too.
     */
    public void shareApp()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n"
                + "https://play.google.com/store/apps/details?id=com.valbelor.xtremeplay.prp");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.about_support_suggest_us)));
    }

    /**
     * Representation of a async task used to check for a new version of the app.
     */
    @SuppressLint("StaticFieldLeak")
    private class VersionCheckTask extends AsyncTask<String, Integer, String>
    {
        /**
         * An inner class, so its callbacks can reach checkVersion and AboutUsActivity.this; the
         * lint warning about that held activity reference is suppressed.
         */
        public VersionCheckTask()
        {
        }

        /**
         * Runs off the UI thread, and its args are ignored. Any exception from fetchLatestVersion
         * is printed and null is returned, which checkVersion turns into the store error dialog.
         */
        @Override
        protected String doInBackground(String... args)
        {
            String version = null;

            try
            {
                version = AppUtils.fetchLatestVersion();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return version;
        }

        @Override
        protected void onPostExecute(String version)
        {
            super.onPostExecute(version);

            // Runs on the UI thread, so checkVersion can show dialogs; the progress dialog opened
            // in onPreExecute is dismissed afterwards.
            checkVersion(version);
            AppUtils.dismissProgressDialog();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground and opens the loading dialog that
            // onPostExecute dismisses.
            AppUtils.showProgressDialog(AboutUsActivity.this, getString(R.string.loading_check));
        }
    }
}
