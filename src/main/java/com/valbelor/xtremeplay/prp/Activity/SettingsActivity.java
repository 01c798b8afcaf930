package com.valbelor.xtremeplay.prp.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.TimeZoneFormatter;

import java.util.TimeZone;

/**
 * The settings that the other screens read: the guide download at login (EPGAuto), the guide's
 * time zone (EPGTimeZone, first word a zone such as "GMT+01:00", or the device's own with
 * EPGAutoTimeZone), the stream file extension (StreamFormat, with its dot), the internal player
 * (PlayerMode) and how it shows (InternalPlayerSetMode, 0 floating window), and the UserAgent
 * the players send. Each view writes its preference as it changes.
 */
public class SettingsActivity extends AppCompatActivity {

    private PreferenceStore prefs;
    private EditText userAgentEditText;

    private void bindSwitch(int id, final String key) {
        Switch view = findViewById(id);
        view.setChecked(prefs.getBoolean(key));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.putBoolean(key, checked);
            }
        });
    }

    /**
     * Shows the stored choice, or fallback while none is stored. With asIndex the choice's
     * position is stored, else its text.
     */
    private void bindSpinner(int id, int arrayId, final String key, String fallback, final boolean asIndex) {
        final String[] choices = getResources().getStringArray(arrayId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_selected, choices);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner spinner = findViewById(id);
        spinner.setAdapter(adapter);
        String stored = asIndex ? "" : prefs.getString(key);
        spinner.setSelection(asIndex ? prefs.getInt(key) : indexOfChoice(choices, stored.isEmpty() ? fallback : stored));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                if (asIndex) prefs.putInt(key, position);
                else prefs.putString(key, choices[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // The choice whose first word is value's first word; 0 when none is.
    private static int indexOfChoice(String[] choices, String value) {
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].split(" ")[0].equals(value.split(" ")[0])) return i;
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(getString(R.string.settings_title));
        prefs = PreferenceStore.getInstance(this);

        bindSwitch(R.id.epgAutoSwitch, "EPGAuto");
        bindSwitch(R.id.epgAutoTimeZoneSwitch, "EPGAutoTimeZone");
        bindSwitch(R.id.playerModeSwitch, "PlayerMode");
        bindSpinner(R.id.epgTimeZoneSpinner, R.array.timezone_arraylist, "EPGTimeZone",
                TimeZoneFormatter.formatGmtOffset(TimeZone.getDefault()), false);
        bindSpinner(R.id.streamFormatSpinner, R.array.stream_format_arraylist, "StreamFormat", "", false);
        bindSpinner(R.id.playerSetModeSpinner, R.array.player_mode_arraylist, "InternalPlayerSetMode", "", true);

        userAgentEditText = findViewById(R.id.userAgentEditText);
        userAgentEditText.setText(prefs.getString("UserAgent"));
    }

    // The user agent is kept as typed when the screen is left.
    @Override
    protected void onPause() {
        super.onPause();
        prefs.putString("UserAgent", userAgentEditText.getText().toString().trim());
    }
}
