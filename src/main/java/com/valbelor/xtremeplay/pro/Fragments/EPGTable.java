/*
 * Shows a channel's short programme guide as an expandable list and lets the user turn a later
 * programme into a calendar reminder. onCreateView reads the channel id and title from the
 * arguments, binds the shared static views in a loading state and asks PlayerApiClient for the
 * guide without waiting for it. setupChannelList later fills the list from parallel lists indexed
 * by group position. Expanding a group past the current programme either asks for calendar
 * permission or opens showReminderDialog, which writes the event through CalendarHelper.
 */
package com.valbelor.xtremeplay.pro.Fragments;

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

import com.valbelor.xtremeplay.prp.Utils.CalendarHelper;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.R;

import java.util.List;

/**
 * The views are static so the static methods below can reach them. Those methods need onCreateView() to have
 * run first.
 */
public class EPGTable extends Fragment {

    public static ExpandableListView expandableList;

    public static ExpandableListAdapter adapter;

    public static ProgressBar progressBar;

    public static TextView noEpgText;

    /**
     * Static so the reminder dialog can append the channel name to the event title. It holds the
     * title from the most recent onCreateView.
     */
    public static String title;
    public int channelId;

    public static void showReminderDialog(final Context context, final String title, final String startTime, final String endTime, final String programId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        builder.setTitle(title);

        builder.setMessage(context.getString(R.string.reminder_dialog_message));

        builder.setPositiveButton(context.getString(R.string.reminder_dialog_setup), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                try {
                    // The event title joins programme and channel: programme "News" on a channel
                    // titled "One" gives "News, One". Any exception shows the error toast instead
                    // of the success toast.
                    CalendarHelper.addCalendarEvent(context,
                            title + ", " + EPGTable.title,
                            startTime,
                            endTime,
                            programId);

                    AppUtils.showToast(context, context.getString(R.string.reminder_message_config));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, context.getString(R.string.reminder_message_error));
                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        builder.show();

    }

    public static void setupChannelList(final Context context, final List<String> titles, final List<String> programIds, final List<String> startTimes, final List<String> endTimes, final List<String> infos, int lastPosition) {

        // The adapter sees only programIds and startTimes. The expand listener reads titles,
        // endTimes and infos by group position, so every list must share one order and be at least
        // as long as the group count.
        adapter = new EpgTableAdapter(context, programIds, startTimes, lastPosition);

        expandableList.setAdapter(adapter);

        int lastSelectedPosition = 0;
        // The guard also keeps the division below from running with zero. With 20 programmes and
        // lastPosition 5, integer division gives 5 - 20 / 5 = 1 as the row scrolled to.
        if (lastPosition > 0) {
            lastSelectedPosition = lastPosition - (programIds.size() / lastPosition);
            expandableList.setSelection(lastSelectedPosition);
        }

        // Only groups after the programme on now offer a reminder
        final int expandIndex = lastPosition;

        expandableList.setGroupIndicator(null);

        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // The comparison is strict. With lastPosition 5, expandIndex is 5, so only
                // groups 6 and later open the dialog.
                if (groupPosition > expandIndex) {

                    // Before Android M, calendar permissions are granted at install, so the check
                    // runs only from M on. When it fails, the permissions are requested and no
                    // dialog opens for this expansion.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCalendarPermission(context)) {

                        // The context must be an Activity here, or the cast throws.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 200);
                    } else {
                        // The infos entry is passed as the programId of the calendar event.
                        showReminderDialog(context, titles.get(groupPosition), startTimes.get(groupPosition), endTimes.get(groupPosition), infos.get(groupPosition));
                    }
                }
            }

        });

        expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });
    }

    public static boolean hasCalendarPermission(Context context) {
        int readPermission = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_CALENDAR);
        int writePermission = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_CALENDAR);
        // Both permissions must be granted; having only one counts as missing.
        return (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED);
    }

    public static void hideProgressBar() {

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

        View rootView = inflater.inflate(R.layout.fragment_epgtable, container, false);

        progressBar = rootView.findViewById(R.id.epgTableProgressBar);

        expandableList = rootView.findViewById(R.id.expandableListView);
        noEpgText = rootView.findViewById(R.id.noEPGTextView);

        progressBar.setVisibility(View.VISIBLE);
        noEpgText.setVisibility(View.GONE);

        Bundle args = getArguments();

        if (args != null) {

            // getInt returns 0 when the key is absent, and channelId also stays 0 when there are
            // no arguments, so either case reaches the no-guide branch below.
            this.channelId = args.getInt("id");
            title = args.getString("title");
        }

        if (channelId <= 0) {
            noEpgText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // The request is made for any channelId and returns without a result here. The views stay
        // in the loading state until hideProgressBar is called.
        PlayerApiClient apiClient = new PlayerApiClient();
        apiClient.loadShortEpg(rootView.getContext(), channelId);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

}
