package com.valbelor.xtremeplay.prp.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import com.valbelor.xtremeplay.pro.Players.ExoPlayerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens. Guide times come from the server as UTC
 * "yyyy-MM-dd HH:mm:ss"; account and film dates as Unix seconds; shown dates are "dd/MM/yyyy".
 */
public class AppUtils {

    // The last Back press of any screen; a second one within 2 s exits.
    public static long lastBackPressTime;

    private static ProgressDialog progressDialog;

    private static final String STORE_URL =
            "https://play.google.com/store/apps/details?id=com.valbelor.xtremeplay.prp";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // One loading dialog at a time, closed by dismissProgressDialog.
    public static void showProgressDialog(Activity activity, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }

    // Unlike the bottom bar, this leaves the current screen open.
    public static void openActivity(Activity activity, Class<?> target) {
        ActivityTransitions.startActivityWithTransition(activity, new Intent(activity, target));
    }

    /**
     * Lets the main thread touch the network: the film screen reads its cover (loadBitmap) there.
     * The policy holds for the whole process, so the first screens set it.
     */
    public static void initActivity(Activity activity) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    // Tablets and TVs: larger text, more columns, the mini player and the guide panel.
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // A TV is driven by a remote, so whole rows take the clicks there.
    public static boolean isTvDevice(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return mode == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Plays the stream in the app's own player when the internal player is chosen (PlayerMode),
     * else hands it to an outside player app.
     */
    public static void playStream(Context context, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.putExtra("title", title);
        // The app's own player reads the url extra.
        if (PreferenceStore.getInstance(context).getBoolean("PlayerMode")) {
            intent.setClass(context, ExoPlayerActivity.class).putExtra("url", url);
        }
        context.startActivity(intent);
    }

    // A grid item takes the remote's focus and grows a little while it has it.
    public static void setupGridItem(View item) {
        item.setFocusable(true);
        item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                float scale = hasFocus ? 1.1f : 1f;
                view.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
            }
        });
    }

    public static String valueOrDefault(String value, String fallback) {
        return (value == null || value.isEmpty()) ? fallback : value;
    }

    // A rating such as "7.4"; an empty or malformed one counts as 0.
    public static float parseRating(String rating) {
        try {
            return Float.parseFloat(rating);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    // Unix seconds (account and film dates) as "dd/MM/yyyy"; anything else gives fallback.
    public static String normalizeDate(String seconds, String fallback) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                    .format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    // A guide time shown in the given zone ("GMT+02:00"), e.g. "14:30"; "" when unreadable.
    public static String formatTime(String time, String zone) {
        return convert(time, zone, "HH:mm");
    }

    public static String formatDate(String time, String zone) {
        return convert(time, zone, "dd/MM/yyyy");
    }

    // The full "yyyy-MM-dd HH:mm:ss" in the given zone, as the calendar reminder takes it.
    public static String convertTime(String time, String zone) {
        return convert(time, zone, "yyyy-MM-dd HH:mm:ss");
    }

    private static String convert(String time, String zone, String pattern) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat shown = new SimpleDateFormat(pattern, Locale.US);
        shown.setTimeZone(TimeZone.getTimeZone(zone));
        try {
            return shown.format(utc.parse(time));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Whole days from date to "dd/MM/yyyy" since, or to today when since is "". Negative once date
     * has passed.
     */
    public static int daysBetween(String date, String since) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date from = format.parse(since.isEmpty() ? format.format(new Date()) : since);
            return (int) Math.round((format.parse(date).getTime() - from.getTime()) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * How far now is between start and end, all "HH:mm", in percent (0 to 100). A programme that
     * ends after midnight counts on into the next day.
     */
    public static int getProgressPercent(String now, String start, String end) {
        try {
            int from = minutes(start), to = minutes(end), at = minutes(now);
            if (to < from) to += 24 * 60;
            if (at < from) at += 24 * 60;
            return to == from ? 0 : Math.min(100, (at - from) * 100 / (to - from));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    // Null when the image can't be read.
    public static Bitmap loadBitmap(String url) {
        try (InputStream input = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The current version on the app's store page, or null when the page can't be read.
     */
    public static String fetchLatestVersion() {
        try {
            Matcher version = Pattern.compile("\\[\\[\\[\"(\\d+(\\.\\d+)*)\"\\]\\]")
                    .matcher(UrlFetcher.fetch(STORE_URL));
            return version.find() ? version.group(1) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
