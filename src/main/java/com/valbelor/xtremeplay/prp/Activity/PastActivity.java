/*
 * Shows the logins that were saved before as a list, read from PastLoginStorage as Gson JSON. A
 * tap copies that entry's host, username and password into LoginActivity's form and closes this
 * screen. A static helper also reports whether storage access is granted.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.adapter.PastAdapter;

import com.valbelor.xtremeplay.prp.Models.Past;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.PastLoginStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The past logins that LoginActivity saved; choosing one fills the login form and returns to it.
 */
public class PastActivity extends AppCompatActivity {

    /**
     * Both read and write storage access must be granted; the info screens check it before a
     * download.
     */
    public static boolean hasStoragePermission(Context context) {
        int read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both checks must return PERMISSION_GRANTED. For example, read granted and write denied
        // gives false.
        return read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past);
        setTitle(getString(R.string.login_past));

        // Stored as LoginActivity saves them: a Gson list, "" before the first login.
        List<Past> stored = new Gson().fromJson(new PastLoginStorage(this).read(),
                new TypeToken<List<Past>>(){}.getType());
        // Gson returns null for empty input, so the screen then shows no rows and does not fail.
        final List<Past> pasts = stored == null ? new ArrayList<Past>() : stored;

        ListView listView = findViewById(R.id.pastListView);
        listView.setAdapter(new PastAdapter(this, pasts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes pasts directly, because the adapter was built on this same
                // list.
                Past past = pasts.get(position);
                // fillFields is static, so the form is filled before finish() returns the user to
                // LoginActivity.
                LoginActivity.fillFields(past.getHost(), past.getUsername(), past.getPassword());
                finish();
                // The backward transition is applied after finish(), so it animates this screen's
                // exit.
                ActivityTransitions.applyBackwardTransition(PastActivity.this);
            }
        });
    }
}
