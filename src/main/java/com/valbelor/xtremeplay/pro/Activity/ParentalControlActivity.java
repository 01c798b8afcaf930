/*
 * Lets the user pick a content type (live, vod or series), fetches that type's categories from the
 * player API and lists them through a ParentalAdapter. The same screen holds a switch for the
 * stored "ParentAllSwitch" flag and a row for changing the password. On entry it asks for a
 * password first. If none is stored under "ParentPassword", a create dialog appears; otherwise a
 * check dialog does. Cancelling either one leaves the screen. The password and the switch both
 * live in the PreferenceStore instance. Each spinner selection calls loadCategories, and each
 * successful response replaces the list adapter.
 */
package com.valbelor.xtremeplay.pro.Activity;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteStores;
import app.imagecache.PlayerApiClient;
import app.imagecache.RequestManager;
import app.ui.adapter.ParentalAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parental control screen that allows users to lock/unlock categories.
 * Manages password-protected parental locks for categories.
 */
public class ParentalControlActivity extends AppCompatActivity {
    private Spinner typeSpinner;
    private RecyclerView categoryRecycler;
    private ProgressBar progressBar;
    private PlayerApiClient urlHelper;
    private ParentalAdapter categoryAdapter;
    private PreferenceStore preferences;
    private Switch allSwitch;
    private LinearLayout allLockLayout, passwordChangeLayout;
    /**
     * Holds the last index chosen in the type spinner and is written only by the spinner listener.
     */
    private int selectedPosition;

    /**
     * Show a dialog to create or change the parental control password
     */
    private void showPasswordDialog(final boolean show) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so the 50 px top gap varies in size with screen density.
        params.setMargins(0, 50, 0, 0);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(ParentalControlActivity.this, R.style.DialogStyle);

        builder.setTitle(show ? getString(R.string.parent_dialog_password_create_title) :
                getString(R.string.parent_password_change_title));

        final EditText newPasswordInput = new EditText(this);
        newPasswordInput.setHint(getString(R.string.parent_dialog_newpassword_hint));
        newPasswordInput.setHintTextColor(getResources().getColor(R.color.colorTextDark));
        newPasswordInput.setTextColor(Color.WHITE);
        newPasswordInput.setBackgroundTintList(ColorStateList.valueOf(
                getResources().getColor(R.color.colorTextDark)));

        final EditText confirmPasswordInput = new EditText(this);
        confirmPasswordInput.setHint(getString(R.string.parent_dialog_newpassword_hint2));
        confirmPasswordInput.setHintTextColor(getResources().getColor(R.color.colorTextDark));
        confirmPasswordInput.setTextColor(Color.WHITE);
        confirmPasswordInput.setBackgroundTintList(ColorStateList.valueOf(
                getResources().getColor(R.color.colorTextDark)));

        newPasswordInput.setLayoutParams(params);
        confirmPasswordInput.setLayoutParams(params);

        LinearLayout playLayout = new LinearLayout(this);
        playLayout.setOrientation(LinearLayout.VERTICAL);
        playLayout.setLayoutParams(params);
        playLayout.addView(newPasswordInput);
        playLayout.addView(confirmPasswordInput);

        builder.setView(playLayout);
        builder.setIcon(R.drawable.ic_parental_open);

        if (show) {
            builder.setCancelable(false);
        } else {
            builder.setCancelable(true);
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Accepts only when both fields are non-empty and identical. For example, "1234"
                // and "1234" is saved, while "1234" and "1243" or an empty field is rejected.
                if (!newPasswordInput.getText().toString().isEmpty() & !confirmPasswordInput.getText().toString().isEmpty()
                        & newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {

                    dialog.dismiss();
                    // Saving replaces any earlier value under the same key that onCreate and the
                    // check dialog read.
                    preferences.putString("ParentPassword", newPasswordInput.getText().toString());
                    AppUtils.showToast(ParentalControlActivity.this, show ?
                            getString(R.string.parent_warn_create_password) :
                            getString(R.string.parent_warn_change_password));

                } else {
                    // An AlertDialog closes after any button press, so a fresh dialog in the same
                    // mode is shown to ask again.
                    showPasswordDialog(show);
                    AppUtils.showToast(ParentalControlActivity.this,
                            getString(R.string.parent_warn_not_password));
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Only create mode leaves the screen. Change mode keeps the old password.
                if (show) {
                    onBackPressed();
                }
            }
        });

        builder.show();
    }

    /**
     * Show a dialog to verify the current parental control password
     */
    private void showPasswordCheckDialog() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 50, 0, 0);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(ParentalControlActivity.this, R.style.DialogStyle);

        builder.setTitle(getString(R.string.parent_dialog_password_click_title));

        final EditText passwordInput = new EditText(this);
        passwordInput.setHint(getString(R.string.parent_dialog_password_click_hint));
        passwordInput.setHintTextColor(getResources().getColor(R.color.colorTextDark));
        passwordInput.setTextColor(Color.WHITE);
        passwordInput.setBackgroundTintList(ColorStateList.valueOf(
                getResources().getColor(R.color.colorTextDark)));

        passwordInput.setLayoutParams(params);

        LinearLayout playLayout = new LinearLayout(this);
        playLayout.setOrientation(LinearLayout.VERTICAL);
        playLayout.setLayoutParams(params);
        playLayout.addView(passwordInput);

        builder.setView(playLayout);
        builder.setIcon(R.drawable.ic_parental_open);
        // Back presses and outside touches cannot skip the check. The only ways out are a correct
        // password or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // onCreate opens this dialog only when the stored password is non-empty, so an
                // empty entry can never match.
                String password = preferences.getString("ParentPassword");
                boolean check = !passwordInput.getText().toString().isEmpty();
                if (passwordInput.getText().toString().equals(password) & check) {
                    dialog.dismiss();
                } else {
                    // A wrong password reopens the dialog, because the clicked button has already
                    // closed this one.
                    showPasswordCheckDialog();
                    AppUtils.showToast(ParentalControlActivity.this, getString(R.string.parent_warn_error_password));
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // onBackPressed finishes the screen and plays the backward transition.
                onBackPressed();
            }
        });

        builder.show();
    }

    /**
     * Bind all views in the layout
     */
    private void bindViews() {
        typeSpinner = findViewById(R.id.parental_spinner);
        categoryRecycler = findViewById(R.id.parental_recyclerview);
        progressBar = findViewById(R.id.parental_progressbar);
        allSwitch = findViewById(R.id.parent_all_switch);
        allLockLayout = findViewById(R.id.parental_all_lock);
        passwordChangeLayout = findViewById(R.id.parental_password_change);
    }

    /**
     * Load categories for the selected section type via API
     */
    public void loadCategories(final String type) {
        // The spinner stays visible until either the success or the error callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        String userUrl = urlHelper.buildApiUrl(ParentalControlActivity.this);
        // The action is added to the API base URL as an extra query parameter. For example, type
        // "vod" gives "&action=get_vod_categories".
        RequestManager.getInstance(ParentalControlActivity.this).addToRequestQueue(new JsonArrayRequest(
                Request.Method.GET,
                userUrl + "&action=get_" + type + "_categories", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Category> categories = new ArrayList<>();
                        // Each element is parsed on its own. One with a missing or wrongly typed
                        // field is skipped with a stack trace and the rest are still listed. An
                        // empty array produces an empty list.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                Category category = new Category(
                                        obj.getInt("category_id"),
                                        obj.getString("category_name"),
                                        obj.getInt("parent_id"),
                                        type);
                                categories.add(category);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter is created on every response, so the previous type's list
                        // is replaced completely.
                        categoryAdapter = new ParentalAdapter(ParentalControlActivity.this, categories);
                        categoryRecycler.setAdapter(categoryAdapter);
                        categoryAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previously shown list stays in place and only a toast reports the
                // error.
                progressBar.setVisibility(View.GONE);
                AppUtils.showToast(ParentalControlActivity.this, getString(R.string.network_error));
            }
        }
        ));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity first, and then the backward transition
        // animation is applied.
        super.onBackPressed();
        ActivityTransitions.applyBackwardTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_control);

        // The up arrow is handled as Back in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Uses the label at index 2 of the same array the options screen lists, so the title
        // matches that entry.
        setTitle(getResources().getStringArray(R.array.option_arraylist)[2]);

        bindViews();
        preferences = PreferenceStore.getInstance(this);
        urlHelper = new PlayerApiClient();
        // AlertDialog.show() does not block, so the rest of onCreate runs and the first category
        // load happens behind the password dialog.
        if (preferences.getString("ParentPassword").isEmpty()) {
            showPasswordDialog(true);

        } else {
            showPasswordCheckDialog();
        }

        String usernameAccount = preferences.getString("Username");

        try {
            // Favourite categories for the stored username load only when the store is empty. An
            // IOException is printed and the screen carries on without them.
            if (FavoriteStores.favoriteCategories.size() == 0) {
                FavoriteStores.favoriteCategories.load(this, usernameAccount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The display titles and the API type keys are parallel arrays, and the spinner position
        // indexes both.
        String[] tempTitle = {getString(R.string.nav_live), getString(R.string.nav_vod),
                getString(R.string.nav_series)};
        final String[] tempTitles = {"live", "vod", "series"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, tempTitle);
        // On TV devices no drop-down resource is set, so the spinner's own item layout is used for
        // the list.
        if (!AppUtils.isTvDevice(this)) {
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        }
        typeSpinner.setAdapter(adapter);
        // A Spinner reports its initial selection after layout, so position 0 ("live") loads
        // without any user action.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                selectedPosition = position;
                loadCategories(tempTitles[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));

        // The stored state is restored before the listener is attached, so this setChecked does
        // not write the preference back.
        if (preferences.getBoolean("ParentAllSwitch")) {
            allSwitch.setChecked(true);
        } else {
            allSwitch.setChecked(false);
        }

        allSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately, with no confirmation step.
                preferences.putBoolean("ParentAllSwitch", isChecked);
            }
        });

        allLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On TV the row toggles the switch, which fires the listener above and saves the
                // new value. On other devices clicking the row does nothing.
                if (AppUtils.isTvDevice(ParentalControlActivity.this)) {
                    allSwitch.setChecked(!allSwitch.isChecked());
                }
            }
        });

        passwordChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog(false);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed so it gets the same transition, then falls
            // through to the default handling.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
