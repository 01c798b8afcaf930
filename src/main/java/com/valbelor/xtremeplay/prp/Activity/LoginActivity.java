/*
 * Collects a server host, username and password. Values can be typed, prefilled from stored
 * preferences, parsed from a pasted M3U link, or set through the static fillFields. Saving builds
 * a player_api.php URL and fetches it off the main thread with LoginCheckTask. Only when the JSON
 * reports user_info.status "Active" does it store the credentials, reset the guide size, record
 * the login, clear the shared favourites and go to MainActivity. Past logins are kept as a JSON
 * array of Past objects in PastLoginStorage. Back and Up both lead to MainActivity.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.data.FavoriteStores;

import com.valbelor.xtremeplay.prp.Models.Past;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.UrlFetcher;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.PastLoginStorage;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.SecurityChecker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Static so fillFields can set them without an instance. They hold the fields from the latest
     * onCreate.
     */
    public static EditText hostEditText, usernameEditText, passwordEditText;

    private CheckBox rememberMeCheckBox;
    private Button saveButton, m3uButton, pastButton;
    private Gson gson;
    private PastLoginStorage storage;
    private ArrayList<Past> pastList = new ArrayList<>();
    private PreferenceStore prefs;

    public static void fillFields(String host, String username, String password){
        // All three values must be non-null. If any is null, every field keeps its current text.
        if((host!=null & username!=null & password!=null)){
            hostEditText.setText(host);
            usernameEditText.setText(username);
            passwordEditText.setText(password);
        }
    }

    private void savePastLogin(String host, String username, String password, String date) {
        Past pastItem = new Past();
        pastItem.setHost(host);
        pastItem.setUsername(username);
        pastItem.setPassword(password);
        pastItem.setDate(date);

        // Read old data and append the recent one
        String pastListJson = storage.read();
        Type type = new TypeToken<List<Past>>(){}.getType();
        pastList = gson.fromJson(pastListJson, type);

        if (pastList == null) {
            pastList = new ArrayList<>();
        } else {
            for (int i = 0; i < pastList.size(); i++) {
                // An entry matching host and username ignoring case, with the exact same password,
                // is removed. The new entry then takes its place at the end, with the new date, so
                // the newest login is always last.
                if (pastList.get(i).getHost().equalsIgnoreCase(host)
                        & pastList.get(i).getUsername().equalsIgnoreCase(username)
                        & pastList.get(i).getPassword().equals(password)) {
                    pastList.remove(i);
                }
            }
        }

        // Then write the complete data set after
        pastList.add(pastItem);
        saveLoginHistory(pastList);
    }

    private void saveLoginHistory(ArrayList<Past> data) {
        String json = gson.toJson(data);
        storage.write(json);
    }

    private String normalizeHost(String host) {
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        if (!host.endsWith("/")) {
            host += "/";
        }
        return host;
    }

    private void parseM3uLink(String m3u) {
        if ((m3u.contains("type=m3u")) | (m3u.contains("type=m3u_plus"))) {
            // Get URI start and end position
            String host;
            String username;
            String password;
            int startPos = 0;
            int endPos = 0;

            // Get Host
            startPos = m3u.indexOf("//") + 2;
            host = m3u.substring(startPos);
            endPos = host.indexOf("/") + startPos;
            host = m3u.substring(0, endPos + 1);
            hostEditText.setText(host);

            // Get Username
            startPos = m3u.indexOf("username=") + 9;
            username = m3u.substring(startPos);
            endPos = username.indexOf("&") < 0 ? m3u.length() : username.indexOf("&") + startPos;
            username = m3u.substring(startPos, endPos);
            usernameEditText.setText(username);

            // Get Password
            startPos = m3u.indexOf("password=") + 9;
            password = m3u.substring(startPos);
            endPos = password.indexOf("&") < 0 ? m3u.length() : password.indexOf("&") + startPos;
            password = m3u.substring(startPos, endPos);
            passwordEditText.setText(password);

        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.link_error), Toast.LENGTH_SHORT).show();
        }
    }

    private String readClipboard() {
        // Only the first clip item is read. With no clip, or a non-text item, the result is "".
        String clipboard = "";
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primaryClip = cm.getPrimaryClip();
        if (primaryClip != null) {
            CharSequence text = primaryClip.getItemAt(0).getText();
            if (text != null) {
                clipboard = text.toString();
            }
        }
        return clipboard;
    }

    private void showM3uDialog() {
        // Build the Dialog here
        final EditText input;
        final String m3u;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.DialogStyle);
        dialog.setTitle(getString(R.string.login_dialog_m3u_title));

        // Set up the input
        input = new EditText(this);
        input.setTextColor(getResources().getColor(R.color.colorTextDark));
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Prefilled from the clipboard, so a copied link needs only a tap on Add.
        m3u = readClipboard();
        input.setText(m3u);
        dialog.setView(input);

        // Set up the buttons
        dialog.setPositiveButton(getString(R.string.login_dialog_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String m3u = input.getText().toString();

                if (!m3u.isEmpty()) {
                    // This only fills the three fields. The user still has to press save to check
                    // and store them.
                    parseM3uLink(m3u);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Show dialog
        dialog.show();
    }

    /**
     * params[0] is the full check URL. Any fetch exception becomes a null result, which shows the
     * link error toast.
     */
    @SuppressLint("StaticFieldLeak")
    class LoginCheckTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                return UrlFetcher.fetch(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing user_info or status throws JSONException and shows the error
                    // toast. The status must be exactly "Active", case included. The progress
                    // dialog is dismissed at the end on every path.
                    String status = jsonObject.getJSONObject("user_info").getString("status");
                    if (status.equals("Active")) {
                        saveSettings();
                        Toast.makeText(getApplicationContext(), getString(R.string.link_config), Toast.LENGTH_SHORT).show();
                        goToMain();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.link_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.link_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.link_error), Toast.LENGTH_SHORT).show();
            }
            AppUtils.dismissProgressDialog();
        }
    }

    private void saveSettings(){
        // Reads the fields at the moment the check succeeds.
        String host = hostEditText.getText().toString();
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String date = AppUtils.getCurrentDate();

        // Normalized before storing, so the stored host always starts with a scheme and ends with
        // "/". Past logins are keyed on this form.
        host = normalizeHost(host);

        // Store user settings
        prefs.putString("Host", host);
        prefs.putString("Username", username);
        prefs.putString("Password", password);
        prefs.putBoolean("RememberMe", rememberMeCheckBox.isChecked());

        // Reset stored size of EPG
        prefs.putInt("EPGSize", 0);

        // Save a list of past logins
        savePastLogin(host, username, password, date);

        // Delete favorites
        FavoriteStores.favoriteChannels.clear();
        FavoriteStores.favoriteCategories.clear();
    }

    private void attemptLogin(){

        EditText error = null;

        // Only the first empty field, checked in the order host, username, password, gets the
        // error mark.
        if (hostEditText.getText().toString().isEmpty()) {
            error = hostEditText;
        } else if (usernameEditText.getText().toString().isEmpty()) {
            error = usernameEditText;
        } else if (passwordEditText.getText().toString().isEmpty()) {
            error = passwordEditText;
        }
        else {
            AppUtils.showProgressDialog(this, getString(R.string.loading_save));

            // Get host url and append required strings to check validity
            String url = hostEditText.getText().toString(); //Get host url
            url = normalizeHost(url);
            // Uri.encode keeps characters such as "&" or spaces in credentials from breaking the
            // query; for example, "a&b" becomes "a%26b".
            url = url + "player_api.php?username=" + Uri.encode(usernameEditText.getText().toString()) + "&password=" + Uri.encode(passwordEditText.getText().toString());

            LoginCheckTask task = new LoginActivity.LoginCheckTask();
            task.execute(url);
        }

        if (error != null) {
            error.setError(getString(R.string.empty_error));
        }
    }

    private void goToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishes this screen so back from MainActivity does not return to the login form.
        ActivityTransitions.applyBackwardTransition(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Assumes the theme provides an action bar; the Up arrow is handled under
        // android.R.id.home below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.menu_login));

        gson = new Gson();
        storage = new PastLoginStorage(this);
        prefs = PreferenceStore.getInstance(this);

        // Obtain references to user interface widgets
        hostEditText = findViewById(R.id.hostEditText);
        usernameEditText = findViewById(R.id.usernameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        rememberMeCheckBox = findViewById(R.id.checkBox);

        // Retrieve stored data, if available
        String host = prefs.getString("Host");
        String username = prefs.getString("Username");
        String password = prefs.getString("Password");

        // Prefill values from previous login
        hostEditText.setText(host);
        usernameEditText.setText(username);
        passwordEditText.setText(password);

        // Set the state of the "Remember Me" checkbox
        rememberMeCheckBox.setChecked(prefs.getBoolean("RememberMe"));

        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without network no check is started, and only a toast is shown.
                if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                    attemptLogin();
                }
                else {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                }

            }
        });

        m3uButton = findViewById(R.id.m3uButton);
        m3uButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showM3uDialog();
            }
        });

        pastButton = findViewById(R.id.pastButton);
        pastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PastActivity.class);
                ActivityTransitions.startActivityWithTransition(LoginActivity.this, intent);
            }
        });

        SecurityChecker.startPeriodicCheck(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // Up behaves like back and goes to MainActivity.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_login_help:
                Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                ActivityTransitions.startActivityWithTransition(LoginActivity.this, intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
