/*
 * Shows one channel's short programme guide in an expandable list and lets the user set calendar
 * reminders. onCreate reads the id and title extras, keeps the title in the static programTitle,
 * binds the static list and progress bar, and starts PlayerApiClient.loadShortEpg. setupEpgList
 * and hideProgressBar are static and work through those fields, so onCreate must run first.
 * Expanding a later programme either requests calendar permissions or opens a reminder dialog,
 * which adds a calendar event through CalendarHelper.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.adapter.EpgTableAdapter;
import app.imagecache.PlayerApiClient;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.CalendarHelper;

import java.util.List;

/**
 * EPG Table page Activy.
 */
@SuppressLint("Registered")
public class EPGTableActivity extends AppCompatActivity
{
    public static ExpandableListView epgListView;
    public static ExpandableListAdapter epgAdapter;

    public static ProgressBar progressBar;

    /**
     * Channel title from the intent, appended to each reminder's event title, e.g. News, Channel
     * One.
     */
    public static String programTitle;

    /**
     * A confirmed dialog adds an event named title, a comma and programTitle. Any exception from
     * CalendarHelper becomes an error toast instead of a crash, and Cancel only dismisses.
     */
    public static void showReminderDialog(final Context context,
                                          final String title,
                                          final String description,
                                          final String start,
                                          final String end)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setTitle(title);
        builder.setMessage(context.getString(R.string.reminder_dialog_message));
        builder.setPositiveButton(context.getString(R.string.reminder_dialog_setup), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    CalendarHelper.addCalendarEvent(context,
                            title + ", " + programTitle,
                            description,
                            start,
                            end);

                    AppUtils.showToast(context, context.getString(R.string.reminder_message_config));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AppUtils.showToast(context, context.getString(R.string.reminder_message_error));
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Do nothing
            }
        });
        builder.show();
    }

    /**
     * The lists are read by group position, so names, description, starts and ends need an entry
     * for each expandable group.
     */
    public static void setupEpgList(final Context c,
                                    final List<String> names,
                                    final List<String> subHeader,
                                    final List<String> description,
                                    final List<String> starts,
                                    final List<String> ends,
                                    int currentProgramIndex)
    {
        // Load the adapter
        epgAdapter = new EpgTableAdapter(c, subHeader, description, currentProgramIndex);
        epgListView.setAdapter(epgAdapter);

        int threshold = 0;
        if (currentProgramIndex > 0)
        {
            // Scrolls a little above the current programme. Example: index 10 with 40 subheaders
            // gives 10 - 40/10 = 6, so group 6 is shown first. Integer division drops fractions,
            // and index 0 skips scrolling.
            threshold = currentProgramIndex - (subHeader.size() / currentProgramIndex);

            epgListView.setSelection(threshold);
        }

        // Reminders can only be set for groups past the programme on now
        final int reminderThreshold = currentProgramIndex;

        // Hide the group indicator
        epgListView.setGroupIndicator(null);
        epgListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Only groups strictly past reminderThreshold get reminders. With current index 5,
                // that is group 6 onward.
                if (groupPosition > reminderThreshold)
                {
                    // Read and write calendar permissions are requested with code 200, which needs
                    // c to be an Activity. This expansion then shows no dialog; a later expansion
                    // with permissions granted opens it. Below API 23 the dialog shows directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCalendarPermissions(c)) {
                        ActivityCompat.requestPermissions((Activity)c,
                                new String[]{Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR},
                                200);
                    } else {
                        showReminderDialog(c,
                                names.get(groupPosition),
                                description.get(groupPosition),
                                starts.get(groupPosition),
                                ends.get(groupPosition));
                    }


                }
            }
        });

        epgListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int groupPosition)
            {
            }
        });

        epgListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
            {

                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        });
    }

    /**
     * True only when both the read and write calendar permissions are granted.
     */
    public static boolean hasCalendarPermissions(Context context) {
        int resultReadCalendar = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_CALENDAR);
        int resultWriteCalendar = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_CALENDAR);
        return (resultReadCalendar == PackageManager.PERMISSION_GRANTED && resultWriteCalendar == PackageManager.PERMISSION_GRANTED);
    }

    public static void hideProgressBar()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epgtable);

        progressBar = findViewById(R.id.epgTableProgressBar);

        // Set the epg data
        int id = getIntent().getIntExtra("id", 0);
        // A missing id extra gives 0, and a missing title gives null.
        programTitle = getIntent().getStringExtra("title");

        setTitle(programTitle);
        epgListView = findViewById(R.id.expandableListView);

        // Load the epg informations
        PlayerApiClient apiClient = new PlayerApiClient();
        apiClient.loadShortEpg(this, id);
    }
}
