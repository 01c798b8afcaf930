/*
 * Lists help topics from the help_arraylist strings with icons from help_icon_arraylist, which
 * HelpAdapter pairs by index. Tapping a topic opens HelpViewActivity with that title and a file
 * name built from the topic's list position.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.adapter.HelpAdapter;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;

/**
 * Help Activity.
 */
public class HelpActivity extends AppCompatActivity
{
    private ListView helpListView;

    private String[] helpTitles;
    private HelpAdapter helpAdapter;
    private TypedArray iconArray;
    private int[] iconResIds;

    private TextView versionView;

    private void openHelpView(String title, String filePath)
    {
        Intent intent = new Intent(this, HelpViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("FilePath", filePath);
        ActivityTransitions.startActivityWithTransition(this, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        ActivityTransitions.applyBackwardTransition(this);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.menu_help));

        versionView = findViewById(R.id.versionTextView);
        versionView.setText(getString(R.string.version) + " 1.4");

        helpTitles = getResources().getStringArray(R.array.help_arraylist);

        iconArray = getResources().obtainTypedArray(R.array.help_icon_arraylist);
        // Icon ids are copied out of the TypedArray so it can be recycled right away, as
        // TypedArray requires. An entry that is not a resource becomes -1.
        iconResIds = new int[iconArray.length()];
        for (int i = 0; i < iconArray.length(); ++i)
        {
            iconResIds[i] = iconArray.getResourceId(i, -1);
        }
        iconArray.recycle();

        helpListView = findViewById(R.id.helpListView);

        helpAdapter = new HelpAdapter(this, helpTitles, iconResIds);
        helpListView.setAdapter(helpAdapter);
        helpListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String title = helpTitles[position];
                // The file name is the position plus .help; for example, the third topic opens
                // 2.help, so the asset files must follow the array order.
                openHelpView(title, String.valueOf(position) + ".help");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // The up arrow takes the same back path and transition as the Back key.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
