/*
 * A fragment that lists a stream's short programme guide in an expandable list and offers calendar
 * reminders for later programmes. onCreateView stores its views in static fields and reads the
 * stream id and title from the arguments. It then asks PlayerApiClient to load the short EPG for
 * that id. populateGroups and hideProgress are static so they can be called without an instance,
 * but both use the static views, so onCreateView must have run first. Expanding a group after the
 * current programme either requests calendar permissions or opens a dialog that adds a calendar
 * event.
 */
package com.valbelor.xtremeplay.prp.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ui.adapter.EpgTableAdapter;
import app.imagecache.PlayerApiClient;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.CalendarHelper;

import java.util.List;

public class EPGTable extends Fragment {


    /**
     * These static views belong to the most recently created fragment. Each onCreateView replaces
     * them.
     */
    public static ExpandableListView expandableListView;
    public static ExpandableListAdapter adapter;
    public static ProgressBar progressBar;
    public static TextView noEpgTextView;
    /**
     * Appended to each reminder's event title, so that the event names the stream as well as the
     * programme.
     */
    public static String title;
    /**
     * Stays 0 when there are no arguments, which leads to the no-EPG message in onCreateView.
     */
    public int id;

    public EPGTable() {

    }

    /**
     * The event title is "<programme title>, <stream title>", so "News" on a stream titled "One"
     * gives "News, One". The cancel button only closes the dialog.
     */
    public static void showReminderDialog(Context context, String title, String description, String start, String end) {


        final AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(context, R.style.DialogStyle);
        confirmationDialog.setTitle(title);
        confirmationDialog.setMessage(context.getString(R.string.reminder_dialog_message));
        confirmationDialog.setPositiveButton(context.getString(R.string.reminder_dialog_setup), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int btnId) {
                try {
                    // Any exception from adding the event is caught and printed, and an error
                    // toast is shown instead of the success toast.
                    CalendarHelper.addCalendarEvent(context, title + ", " + EPGTable.title, description, start, end);
                    AppUtils.showToast(context, context.getString(R.string.reminder_message_config));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, context.getString(R.string.reminder_message_error));
                }
            }
        });
        confirmationDialog.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int btnId) {

            }
        });
        confirmationDialog.show();
    }

    /**
     * The title, description, start and end lists are read by group position. Each must hold an
     * entry for every group the user can expand.
     */
    public static void populateGroups(Context context, final List<String> titles, List<String> headers, List<String> descriptions, List<String> starts, List<String> ends, int currentIndex) {
        // Only headers and descriptions go to the adapter. The titles, starts and ends are used
        // only by the expand listener below.
        adapter = new EpgTableAdapter(context, headers, descriptions, currentIndex);
        expandableListView.setAdapter(adapter);
        int selection = 0;
        // The currentIndex check avoids division by zero. With currentIndex 0 nothing is selected
        // and selection stays 0. Example: currentIndex 10 with 30 headers gives 10 - 30 / 10 = 7,
        // so group 7 is selected.
        if (currentIndex > 0) {
            selection = currentIndex - headers.size() / currentIndex;
            expandableListView.setSelection(selection);
        }
        // Reminders are only offered for groups after the programme on now
        int reminderThreshold = currentIndex;
        // Passing null removes the list's default expand indicator.
        expandableListView.setGroupIndicator(null);
        // The listener runs on every expansion, so re-expanding a group opens the dialog again.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // In the example above, only groups 11 and later open the reminder flow.
                if (groupPosition > reminderThreshold) {
                    // A runtime check is made only on API 23 and above, because older versions
                    // grant permissions at install. The context must be an Activity for the
                    // request. When permission is requested, no dialog is shown on that expansion,
                    // so the group must be expanded again after permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCalendarPermission(context)) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR}, 200);
                    } else {
                        // All four lists are read at the same groupPosition, so a short list
                        // throws here.
                        showReminderDialog(context, titles.get(groupPosition), descriptions.get(groupPosition), starts.get(groupPosition), ends.get(groupPosition));
                    }
                }
            }
        });

        // Listview Group collasped listener
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Listview on child click listener
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false reports the click as unhandled, so the list keeps its default
                // handling.
                return false;
            }
        });
    }

    /**
     * Returns true only when both read and write calendar permissions are granted.
     */
    public static boolean hasCalendarPermission(Context context) {
        int hasRead = ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.READ_CALENDAR);
        int hasWrite = ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.WRITE_CALENDAR);
        return hasRead == PackageManager.PERMISSION_GRANTED && hasWrite == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Throws if onCreateView has not run yet, because progressBar is only set there.
     */
    public static void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epgtable, container, false);
        progressBar = view.findViewById(R.id.epgTableProgressBar);
        expandableListView = view.findViewById(R.id.expandableListView);
        noEpgTextView = view.findViewById(R.id.noEPGTextView);
        // The progress bar stays visible until hideProgress is called.
        progressBar.setVisibility(View.VISIBLE);
        noEpgTextView.setVisibility(View.GONE);
        Bundle arguments = getArguments();
        if (arguments != null) {
            id = arguments.getInt("id");
            title = arguments.getString("title");
        }
        // A missing or non-positive id shows the no-EPG message at once, but the load below is
        // still started with that id.
        if (id <= 0) {
            noEpgTextView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // The fragment starts this load and does not keep the client.
        new PlayerApiClient().loadShortEpg(view.getContext(), id);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
