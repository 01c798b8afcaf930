/*
 * Displays one help text read from the app's assets. The folder is chosen by the language of the
 * device's first locale, with a fallback to English and then to empty text.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;

import java.io.IOException;
import java.io.InputStream;

public class HelpViewActivity extends AppCompatActivity
{
    private TextView helpTextView;

    /**
     * Reads as many bytes as available() reports in a single read call and decodes them with the
     * platform default charset. An IOException yields an empty string rather than an exception.
     */
    private String readStream(InputStream is)
    {
        String ret = "";

        try
        {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            ret = new String(buffer);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    private void loadHelpFile(String filePath)
    {
        AssetManager assetManager = getAssets();
        InputStream is;
        try
        {
            is = assetManager.open("help/" + getLanguageCode() + "/" + filePath);

            helpTextView.setText(readStream(is));
        }
        catch (IOException e)
        {
            e.printStackTrace();

            // Fall back to the English help file
            try
            {
                is = assetManager.open("help/en/" + filePath);

                helpTextView.setText(readStream(is));
            }
            catch (IOException ex)
            {
                helpTextView.setText("");
                ex.printStackTrace();
            }
        }
    }

    private String getLanguageCode()
    {
        // Keeps the locale text before the first underscore, so es_ES becomes es and a bare en
        // stays en.
        return String.valueOf(ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0)).split("_")[0];
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        ActivityTransitions.applyBackwardTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String name = getIntent().getStringExtra("Title");
        String filePath = getIntent().getStringExtra("FilePath");

        setTitle(name);

        helpTextView = findViewById(R.id.helpTextView);

        loadHelpFile(filePath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
