/*
 * Manages parental-control settings behind a parent password kept in PreferenceStore. onCreate
 * first asks for a new password if none is stored under "ParentPassword", or for the stored one
 * otherwise, then sets up a spinner whose choice of live, vod or series drives loadCategories,
 * which fetches that type's categories over Volley and hands them to ParentalAdapter. A switch's
 * state is saved under "ParentAllSwitch", and a change-password row reopens the creation dialog in
 * its cancelable form. Cancelling either blocking dialog leaves through onBackPressed, which
 * closes the screen with a backward transition.
 */
package com.valbelor.xtremeplay.prp.Activity;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ui.adapter.ParentalAdapter;
import app.data.FavoriteStores;
import app.imagecache.PlayerApiClient;
import app.imagecache.RequestManager;

import com.android.volley.toolbox.JsonArrayRequest;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentalControlActivity extends AppCompatActivity {

    private Spinner categorySpinner;
    private RecyclerView categoryRecyclerView;
    private ProgressBar progressBar;
    private ParentalAdapter categoryAdapter;
    /**
     * Latest category request, kept so a new spinner choice can cancel the one still in flight.
     */
    private JsonArrayRequest categoryRequest;
    private PreferenceStore preferenceStore;
    private PlayerApiClient apiUrlProvider;
    /**
     * Spinner position most recently chosen, set in onItemSelected.
     */
    private int selectedIndex;
    private Switch allSwitch;
    private LinearLayout allLockLayout;
    private LinearLayout passwordChangeLayout;

    /**
     * enabled true is the first-time creation flow: the dialog cannot be dismissed by back or
     * outside touch and Cancel leaves the screen, so the screen does not stay open without a
     * password being set; false is the change flow started from passwordChangeLayout, which can be
     * dismissed and keeps the old password.
     */
    private void showPasswordDialog(final boolean enabled)
    {
        // 建立 LayoutParams
        LinearLayout.LayoutParams linearlayoutlayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        //當linearlayoutlayoutparams中有設定Margin時，EditText之間的距離會錯開
        linearlayoutlayoutparams.setMargins(0, 50, 0, 0);

        // 自定義標題
        final AlertDialog.Builder parent_pwdialog = new AlertDialog.Builder(this,R.style.DialogStyle);
        parent_pwdialog.setTitle(getString(enabled? R.string.parent_dialog_password_create_title : R.string.parent_password_change_title));

        final EditText NewPassword = new EditText(this);
        NewPassword.setHint(getString(R.string.parent_dialog_newpassword_hint));
        NewPassword.setHintTextColor(getResources().getColor(R.color.colorTextDark));
        NewPassword.setTextColor(Color.WHITE);
        NewPassword.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorTextDark)));

        final EditText ReNewPassword = new EditText(this);
        ReNewPassword.setHint(getString(R.string.parent_dialog_newpassword_hint2));
        ReNewPassword.setHintTextColor(getResources().getColor(R.color.colorTextDark));
        ReNewPassword.setTextColor(Color.WHITE);
        ReNewPassword.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorTextDark)));

        // The same params object, with its 50-pixel top margin, is shared by both fields and the
        // container.
        NewPassword.setLayoutParams(linearlayoutlayoutparams);
        ReNewPassword.setLayoutParams(linearlayoutlayoutparams);

        LinearLayout ll=new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(linearlayoutlayoutparams);

        // Add the password fields
        ll.addView(NewPassword);
        ll.addView(ReNewPassword);

        // Bind Layout to AlertDialog
        parent_pwdialog.setView(ll);

        parent_pwdialog.setIcon(R.drawable.ic_parental_open);

        if (enabled){
            parent_pwdialog.setCancelable(false);
        } else{
            parent_pwdialog.setCancelable(true);
        }

        parent_pwdialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Saves only when both fields are non-empty and identical: "1234" and "1234" store
                // "1234", while "1234" and "1235", or two blanks, fail. AlertDialog buttons close
                // the dialog anyway, so on failure a fresh dialog with empty fields is built by
                // calling this method again with the same flow.
                if (!NewPassword.getText().toString().isEmpty() & !ReNewPassword.getText().toString().isEmpty() &
                        NewPassword.getText().toString().equals(ReNewPassword.getText().toString())){
                    // Written under the same key that onCreate tests and showPasswordCheckDialog
                    // compares against.
                    preferenceStore.putString("ParentPassword",NewPassword.getText().toString());
                    dialog.dismiss();
                    AppUtils.showToast(ParentalControlActivity.this, getString(enabled?R.string.parent_warn_create_password:R.string.parent_warn_change_password));
                } else {
                    showPasswordDialog(enabled);
                    AppUtils.showToast(ParentalControlActivity.this,getString(R.string.parent_warn_not_password));
                }
            }
        });

        parent_pwdialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                if (enabled){
                    onBackPressed();
                }
            }
        });
        parent_pwdialog.show();
    }

    /**
     * Gates the screen behind the stored password: it cannot be cancelled by back or outside
     * touch, a wrong or empty entry rebuilds the dialog with a toast, and Cancel leaves through
     * onBackPressed.
     */
    private void showPasswordCheckDialog()
    {
        // 建立 LayoutParams
        LinearLayout.LayoutParams linearlayoutlayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        //當linearlayoutlayoutparams中有設定Margin時，EditText之間的距離會錯開
        linearlayoutlayoutparams.setMargins(0, 50, 0, 0);

        // 自定義標題
        final AlertDialog.Builder parent_pwdialog = new AlertDialog.Builder(this,R.style.DialogStyle);
        parent_pwdialog.setTitle(getString(R.string.parent_dialog_password_click_title));

        final EditText NewPassword = new EditText(this);
        NewPassword.setHint(getString(R.string.parent_dialog_password_click_hint));
        NewPassword.setHintTextColor(getResources().getColor(R.color.colorTextDark));
        NewPassword.setTextColor(Color.WHITE);
        NewPassword.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorTextDark)));

        NewPassword.setLayoutParams(linearlayoutlayoutparams);

        LinearLayout ll=new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(linearlayoutlayoutparams);

        // Add the password field
        ll.addView(NewPassword);

        // Bind Layout to AlertDialog
        parent_pwdialog.setView(ll);

        parent_pwdialog.setIcon(R.drawable.ic_parental_open);

        parent_pwdialog.setCancelable(false);

        parent_pwdialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String tPawword = preferenceStore.getString("ParentPassword");

                boolean isNotEmpty=!NewPassword.getText().toString().isEmpty();

                // Only an exact, non-empty match dismisses the dialog and lets the user stay on
                // the screen.
                if (NewPassword.getText().toString().equals(tPawword) & isNotEmpty){
                    dialog.dismiss();
                } else {
                    showPasswordCheckDialog();
                    AppUtils.showToast(ParentalControlActivity.this,getString(R.string.parent_warn_error_password));
                }
            }
        });

        parent_pwdialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                onBackPressed();
            }
        });
        parent_pwdialog.show();
    }

    private void bindViews()
    {
        categorySpinner = findViewById(R.id.parental_spinner);
        categoryRecyclerView = findViewById(R.id.parental_recyclerview);
        progressBar = findViewById(R.id.parental_progressbar);
        allSwitch = findViewById(R.id.parent_all_switch);
        allLockLayout = findViewById(R.id.parental_all_lock);
        passwordChangeLayout = findViewById(R.id.parental_password_change);
    }

    /**
     * Takes a type name from categoryRequestNameArray; for "vod" the URL is buildApiUrl's result
     * with "&action=get_vod_categories" appended. The progress bar is shown here and hidden by
     * both the success and the error listener.
     */
    public void loadCategories(final String category)
    {
        progressBar.setVisibility(View.VISIBLE);
        final String apiUrl = apiUrlProvider.buildApiUrl(this);

        final String stringJSONArrayRequestUrl = apiUrl+"&action=get_" + category + "_categories";

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, stringJSONArrayRequestUrl, null, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                List<Category> categories = new ArrayList<>();
                // Each element is parsed on its own, so a JSONException such as a missing
                // category_id skips only that entry; each Category keeps the requested type string
                // alongside its id, name and parent id.
                for (int i = 0; i < response.length(); i++)
                {
                    try
                    {
                        JSONObject categoriesJSONObject = response.getJSONObject(i);
                        Category streamCategory = new Category(categoriesJSONObject.getInt("category_id"),
                                categoriesJSONObject.getString("category_name"),
                                categoriesJSONObject.getInt("parent_id"),category);
                        categories.add(streamCategory);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Each load replaces the adapter.
                categoryAdapter = new ParentalAdapter(ParentalControlActivity.this,categories);
                categoryRecyclerView.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener()
        {
            // A failure empties the list, stops the progress bar and says so.
            @Override
            public void onErrorResponse(VolleyError error)
            {
                categoryAdapter = new ParentalAdapter(ParentalControlActivity.this, new ArrayList<Category>());
                categoryRecyclerView.setAdapter(categoryAdapter);
                progressBar.setVisibility(View.GONE);
                AppUtils.showToast(ParentalControlActivity.this, getString(R.string.network_error));
            }
        });

        // Only the latest choice's reply is shown.
        if (categoryRequest != null) categoryRequest.cancel();
        // Remembered so the next spinner choice can cancel it.
        categoryRequest = jsonArrayRequest;
        // The request runs asynchronously on the Volley queue from RequestManager; the listeners
        // above finish the work.
        RequestManager.getInstance(this).addToRequestQueue(jsonArrayRequest);
    }

    @Override
    public void onBackPressed()
    {
        // super closes the activity and the backward transition is applied afterwards; both
        // dialogs' Cancel buttons and the home arrow come through here.
        super.onBackPressed();
        ActivityTransitions.applyBackwardTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_control);
        // The up arrow this shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Title is the third entry of the same option_arraylist that names the rows of the options
        // list.
        setTitle(getResources().getStringArray(R.array.option_arraylist)[2]);
        bindViews();
        preferenceStore = PreferenceStore.getInstance(this);
        apiUrlProvider = new PlayerApiClient();
        // Dialogs do not block, so the rest of onCreate runs and the spinner starts loading while
        // the password prompt is up.
        if (preferenceStore.getString("ParentPassword").isEmpty()){
            showPasswordDialog(true);
        } else {
            showPasswordCheckDialog();
        }

        String CurrentPlaylist = preferenceStore.getString("Username");
        try
        {
            // Favorite categories are loaded for the current "Username" only when none are in
            // memory; an IOException is printed and setup continues.
            if (FavoriteStores.favoriteCategories.size() == 0) FavoriteStores.favoriteCategories.load(ParentalControlActivity.this,CurrentPlaylist);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }




        final String[] categoryNameArray = new String[]
                {
                        getString(R.string.nav_live),
                        getString(R.string.nav_vod),
                        getString(R.string.nav_series)
                };
        // Parallel to categoryNameArray: position 0 requests live, 1 vod and 2 series, so both
        // arrays must keep the same order and length.
        final String[] categoryRequestNameArray = new String[]{"live","vod","series"};

        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item_selected, categoryNameArray);
        // TV devices keep the adapter's default dropdown layout; other devices get
        // spinner_dropdown_item.
        if (!AppUtils.isTvDevice(this)){//非電視主機
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        }

        categorySpinner.setAdapter(adapter);

        // A Spinner reports its initial selection once laid out, so position 0 (live) loads
        // without user action.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                selectedIndex = position;
                loadCategories(categoryRequestNameArray[position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The saved state is restored before the listener is attached, so restoring it does not
        // write the preference back.
        if (preferenceStore.getBoolean("ParentAllSwitch"))
            allSwitch.setChecked(true);
        else allSwitch.setChecked(false);

        allSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked){
                    preferenceStore.putBoolean("ParentAllSwitch",true);

                } else {
                    preferenceStore.putBoolean("ParentAllSwitch",false);

                }
            }
        });

        allLockLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only on TV devices does a click on the row toggle the switch, which then saves
                // the new state through the listener above.
                if (AppUtils.isTvDevice(ParentalControlActivity.this))
                {
                    if (allSwitch.isChecked()) allSwitch.setChecked(false);
                    else allSwitch.setChecked(true);
                }
            }
        });

        passwordChangeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the change flow, which can be dismissed without altering the stored
                // password.
                showPasswordDialog(false);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home arrow goes back and closes the screen; the call still falls through to super
        // for its return value.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
