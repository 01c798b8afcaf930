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

/**
 * The views are kept in static fields and assigned when the view is created. The static helpers
 * below use them, so they must only run after that.
 */
public class EPGTable extends Fragment {


    public static ExpandableListView expandableListView;
    public static ExpandableListAdapter adapter;
    public static ProgressBar progressBar;
    public static TextView noEpgTextView;
    public static String title;
    public int id;

    public EPGTable() {

    }

    /**
     * The reminder title joins the programme title and the static channel title with ", ". Any
     * exception from adding the reminder is caught and reported with the error message instead of
     * propagating.
     */
    public static void showReminderDialog(Context context, String title, String start_time, String stop_time, String channel_id) {


        final AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(context, R.style.DialogStyle);
        confirmationDialog.setTitle(title);
        confirmationDialog.setMessage(context.getString(R.string.reminder_dialog_message));
        confirmationDialog.setPositiveButton(context.getString(R.string.reminder_dialog_setup), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int btnId) {
                try {
                    CalendarHelper.addCalendarEvent(context, title + ", " + EPGTable.title, start_time, stop_time, channel_id);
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
     * The title, start, stop and channel-id lists are read by group position. Each must hold an
     * entry for every group the user can expand.
     */
    public static void populateGroups(Context context, final List<String> titles, List<String> descriptions, List<String> start_time, List<String> stop_time, List<String> channel_ids, int size) {
        adapter = new EpgTableAdapter(context, descriptions, start_time, size);
        expandableListView.setAdapter(adapter);
        int current_time = 0;
        // The size check avoids division by zero. With size 0 nothing is selected and current_time
        // stays 0. Example: size 10 with 30 descriptions gives 10 - 30 / 10 = 7, so group 7 is
        // selected.
        if (size > 0) {
            current_time = size - descriptions.size() / size;
            expandableListView.setSelection(current_time);
        }
        // Reminders are only offered for groups after the programme on now
        int finalCurrent_time = size;
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // In the example above, only groups 11 and later open the reminder flow.
                if (groupPosition > finalCurrent_time) {
                    // Without both permissions this expand only requests them (request code 200)
                    // and shows no dialog, so the group has to be expanded again afterwards. The
                    // context must be an Activity for the cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCalendarPermission(context)) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR}, 200);
                    } else {
                        showReminderDialog(context, titles.get(groupPosition), start_time.get(groupPosition), stop_time.get(groupPosition), channel_ids.get(groupPosition));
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
                return false;
            }
        });
    }

    public static boolean hasCalendarPermission(Context context) {
        int hasRead = ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.READ_CALENDAR);
        int hasWrite = ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.WRITE_CALENDAR);
        // Read and write must both be granted; if only one is granted this returns false.
        return hasRead == PackageManager.PERMISSION_GRANTED && hasWrite == PackageManager.PERMISSION_GRANTED;
    }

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
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View myFragment = layoutInflater.inflate(R.layout.fragment_epgtable, viewGroup, false);
        progressBar = myFragment.findViewById(R.id.epgTableProgressBar);
        expandableListView = myFragment.findViewById(R.id.expandableListView);
        noEpgTextView = myFragment.findViewById(R.id.noEPGTextView);
        progressBar.setVisibility(View.VISIBLE);
        noEpgTextView.setVisibility(View.GONE);
        Bundle bundle1 = getArguments();
        if (bundle1 != null) {
            // Without arguments, id keeps its default of 0 and the no-EPG text is shown.
            id = bundle1.getInt("id");
            title = bundle1.getString("title");
        }
        if (id <= 0) {
            noEpgTextView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        new PlayerApiClient().loadShortEpg(myFragment.getContext(), id);
        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
