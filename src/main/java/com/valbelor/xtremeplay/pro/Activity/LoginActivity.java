/*
 * Collects a server host, username and password, checks them against the server's player_api.php
 * endpoint and stores them for the rest of the app. The fields can be typed in, prefilled from the
 * stored preferences, taken from an M3U link pasted from the clipboard, or filled by the static
 * fillFields, which is why the three EditTexts are static. attemptLogin validates the fields and
 * builds the request URL, and LoginTask fetches it off the UI thread. Only an "Active" user_info
 * status leads to saveLogin, which stores the account, appends it to the JSON login history and
 * clears the favourite stores before going to MainActivity.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.data.FavoriteStores;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.valbelor.xtremeplay.prp.Activity.HelpActivity;
import com.valbelor.xtremeplay.prp.Activity.PastActivity;
import com.valbelor.xtremeplay.prp.Models.Past;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.UrlFetcher;
import com.valbelor.xtremeplay.prp.Utils.PastLoginStorage;
import com.valbelor.xtremeplay.prp.Utils.SecurityChecker;
import com.valbelor.xtremeplay.prp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    public static EditText hostEditText, usernameEditText, passwordEditText;
    private Button m3uButton, pastButton, saveButton;
    private PastLoginStorage storage;
    private Gson gson;
    private ArrayList<Past> pastList = new ArrayList<Past>();
    private PreferenceStore prefs;
    private CheckBox rememberMeBox;

    /**
     * Writes only when all three values are non-null, into the views the latest onCreate assigned.
     */
    public static void fillFields(String host, String username, String password) {
        if (host != null & username != null & password != null) {
            hostEditText.setText(host);
            usernameEditText.setText(username);
            passwordEditText.setText(password);
        }
    }

    /**
     * The history is a JSON array of Past objects in PastLoginStorage; when the stored text parses
     * to null, a new list is started.
     */
    private void savePast(String host, String username, String password, String date) {
        Past newPast = new Past();
        newPast.setHost(host);
        newPast.setUsername(username);
        newPast.setPassword(password);
        newPast.setDate(date);
        String read = this.storage.read();
        Type type = new TypeToken<List<Past>>() {
        }.getType();
        this.pastList = this.gson.fromJson(read, type);
        if (this.pastList == null) {
            this.pastList = new ArrayList<Past>();
        } else {
            // Drop an earlier entry for the same account before adding it again
            int count = 0;
            while (count < this.pastList.size()) {
                if (this.pastList.get(count).getHost().equalsIgnoreCase(host) & this.pastList.get(count).getUsername().equalsIgnoreCase(username)
                        & this.pastList.get(count).getPassword().equalsIgnoreCase(password)) {
                    this.pastList.remove(count);
                }
                ++count;
            }
        }
        this.pastList.add(newPast);
        this.writePastList(this.pastList);
    }

    /**
     * Serializes the whole list and overwrites the stored JSON with it.
     */
    private void writePastList(ArrayList<Past> pastList) {
        String json = this.gson.toJson(pastList);
        this.storage.write(json);
    }

    private String normalizeHost(String host) {
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        return host;
    }

    private void parseM3uLink(String link) {
        if (!link.contains("type=m3u") & !link.contains("type=m3u_plus")) {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.link_error), Toast.LENGTH_SHORT).show();
        } else {
            int hostIndex = link.indexOf("//") + 2;
            String host = link.substring(0, hostIndex + (link.substring(hostIndex).indexOf("/") + 1));
            hostEditText.setText(host);
            int usernameIndex = link.indexOf("username=") + 9;
            String username = link.substring(usernameIndex).split("&")[0];
            usernameEditText.setText(username);
            int passwordIndex = link.indexOf("password=") + 9;
            String password = link.substring(passwordIndex).split("&")[0];
            passwordEditText.setText(password);
        }
    }

    /**
     * Returns the first clip item's text, or an empty string when there is no clip or it has no
     * text.
     */
    private String readClipboard() {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemAt(0).getText() != null) {
            return clip.getItemAt(0).getText().toString();
        }
        return "";
    }

    /**
     * The input is prefilled from the clipboard so a copied link needs only confirming; an empty
     * input shows an error toast instead of being parsed.
     */
    private void showM3uDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(this.getString(R.string.login_dialog_m3u_title));
        final EditText input = new EditText(this);

        input.setTextColor(this.getResources().getColor(R.color.colorTextDark));
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        String m3url = this.readClipboard();
        input.setText(m3url);

        builder.setView(input);
        builder.setPositiveButton(this.getString(R.string.login_dialog_add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                String inputUrl = input.getText().toString();
                if (!inputUrl.isEmpty())
                    parseM3uLink(inputUrl);
                else
                    Toast.makeText(getApplicationContext(), LoginActivity.this.getString(R.string.empty_error), Toast.LENGTH_SHORT).show();
            }
        });

        builder.show();
    }

    /**
     * The host is stored normalized. Resetting EPGSize to 0 makes LiveCategoryActivity treat the
     * next downloaded guide as changed. Clearing both favourite stores makes the category and
     * channel screens reload favourites for the new username.
     */
    private void saveLogin() {
        String normalizedHost = this.normalizeHost(LoginActivity.hostEditText.getText().toString());
        String username = LoginActivity.usernameEditText.getText().toString();
        String password = LoginActivity.passwordEditText.getText().toString();
        String date = AppUtils.getCurrentDate();
        this.prefs.putString("Host", normalizedHost);
        this.prefs.putString("Username", username);
        this.prefs.putString("Password", password);
        this.prefs.putBoolean("RememberMe", this.rememberMeBox.isChecked());
        this.prefs.putInt("EPGSize", 0);
        this.savePast(normalizedHost, username, password, date);
        FavoriteStores.favoriteChannels.clear();
        FavoriteStores.favoriteCategories.clear();
    }

    /**
     * Only the first empty field is flagged, checked in the order host, username, password.
     * Credentials are URL-encoded, so username "a b" is sent as "a%20b".
     */
    private void attemptLogin() {
        EditText errorField = null;
        if (hostEditText.getText().toString().isEmpty())
            errorField = hostEditText;
        else if (usernameEditText.getText().toString().isEmpty())
            errorField = usernameEditText;
        else if (passwordEditText.getText().toString().isEmpty())
            errorField = passwordEditText;
        if (errorField != null)
            errorField.setError(this.getString(R.string.empty_error));
        else {
            // LoginTask.onPostExecute dismisses this dialog whatever the outcome.
            AppUtils.showProgressDialog(this, this.getString(R.string.loading_save));
            String completeUrl = this.normalizeHost(LoginActivity.hostEditText.getText().toString()) + "player_api.php?username=" + Uri.encode(LoginActivity.usernameEditText.getText().toString()) + "&password=" + Uri.encode(LoginActivity.passwordEditText.getText().toString());
            LoginTask loginTask = new LoginTask();
            loginTask.execute(completeUrl);
        }
    }

    /**
     * Starting MainActivity with the backward transition and finishing keeps the login screen off
     * the back stack.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
        ActivityTransitions.applyBackwardTransition(this);
        this.finish();
    }

    /**
     * Back always leads to MainActivity, not to the screen that opened the login.
     */
    public void onBackPressed() {
        this.goToMain();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.setTitle(this.getString(R.string.menu_login));
        this.gson = new Gson();
        this.storage = new PastLoginStorage(this);
        this.prefs = PreferenceStore.getInstance(this);
        LoginActivity.hostEditText = this.findViewById(R.id.hostEditText);
        LoginActivity.usernameEditText = this.findViewById(R.id.usernameEditText);
        LoginActivity.passwordEditText = this.findViewById(R.id.passwordEditText);
        this.rememberMeBox = this.findViewById(R.id.checkBox);
        // The stored account prefills the form, so reopening this screen shows the last saved
        // login.
        String host = this.prefs.getString("Host");
        String username = this.prefs.getString("Username");
        String password = this.prefs.getString("Password");
        hostEditText.setText(host);
        usernameEditText.setText(username);
        passwordEditText.setText(password);
        this.rememberMeBox.setChecked(this.prefs.getBoolean("RememberMe"));
        this.saveButton = this.findViewById(R.id.saveButton);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The network is checked at click time, so no request is started while offline.
                if (AppUtils.isNetworkAvailable(LoginActivity.this))
                    LoginActivity.this.attemptLogin();
                else
                    AppUtils.showToast(LoginActivity.this.getApplicationContext(), LoginActivity.this.getString(R.string.network_error));
            }
        });
        this.m3uButton = this.findViewById(R.id.m3uButton);
        this.m3uButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginActivity.this.showM3uDialog();
            }
        });
        this.pastButton = this.findViewById(R.id.pastButton);
        this.pastButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PastActivity.class);
                ActivityTransitions.startActivityWithTransition(LoginActivity.this, intent);
            }
        });
        SecurityChecker.startPeriodicCheck(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_login_help:
                Intent helpIntent = new Intent(this.getApplicationContext(), HelpActivity.class);
                ActivityTransitions.startActivityWithTransition(this, helpIntent);
                break;
            // The up arrow enabled in onCreate goes through onBackPressed, so it also leads to
            // MainActivity.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    class LoginTask extends AsyncTask<String, Integer, String> {
        /**
         * A null response, or JSON lacking user_info or status, breaks out to the generic error
         * toast. An "Active" status saves the account and opens MainActivity, and any other status
         * shows the same error toast. Every path then dismisses the progress dialog.
         */
        protected void onPostExecute(String serverResponse) {
            block5:
            {
                block4:
                {
                    if (serverResponse == null)
                        break block4;
                    try {
                        JSONObject jsonObject = new JSONObject(serverResponse);
                        JSONObject userInfo = jsonObject.getJSONObject("user_info");
                        String status = userInfo.getString("status");
                        // The comparison is exact and case-sensitive, so "active" counts as a
                        // failure.
                        if (status.equals("Active")) {
                            LoginActivity.this.saveLogin();
                            Toast.makeText(LoginActivity.this.getApplicationContext(), LoginActivity.this.getString(R.string.link_config), Toast.LENGTH_SHORT).show();
                            LoginActivity.this.goToMain();
                            break block5;
                        }
                        Toast.makeText(LoginActivity.this.getApplicationContext(), LoginActivity.this.getString(R.string.link_error), Toast.LENGTH_SHORT).show();
                        break block5;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(LoginActivity.this.getApplicationContext(), LoginActivity.this.getString(R.string.link_error), Toast.LENGTH_SHORT).show();
            }
            AppUtils.dismissProgressDialog();
        }

        /**
         * Any exception yields null, which onPostExecute reports as a link error.
         */
        protected String doInBackground(String... params) {
            try {
                return UrlFetcher.fetch(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
