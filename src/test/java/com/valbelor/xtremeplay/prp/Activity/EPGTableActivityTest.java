/*
 * Walks from a live channel row to its EPG table and through the reminder flow. The guide lists
 * the channel's programmes and shows the current one in bold. The first expansion asks for
 * calendar permission. For a future programme, expanding opens a dialog that writes an event into
 * the calendar. A ContentProvider registered under CalendarContract's authority stores inserted
 * events in a static list, so the test can read back the values the activity wrote.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EPGTableActivityTest extends ServerBackedTest {

    /** The device's calendar: one calendar, and the events put into it. */
    public static class Calendar extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance created by Robolectric received.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * The query arguments are ignored: every query on any URI returns the same one-row cursor.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor calendars = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            calendars.addRow(new Object[]{7L});
            return calendars;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (uri.equals(CalendarContract.Events.CONTENT_URI)) events.add(values);
            // The returned id is the count after the insert, so recorded events get ids 1, 2 and
            // so on.
            return ContentUris.withAppendedId(uri, events.size());
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void showsTheChannelsProgrammesAndAFutureOneOffersAReminder() throws InterruptedException {
        // Opened from the guide button of City News' row.
        Intent intent = new Intent().putExtra("id", 1).putExtra("name", "News");
        LiveChannelsActivity live = Robolectric.buildActivity(LiveChannelsActivity.class, intent).setup().get();
        RecyclerView rows = live.findViewById(R.id.live_channels);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Measuring and laying out the RecyclerView creates its row views, which getChildAt needs.
        // Row index 1 is City News.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        rows.getChildAt(1).findViewById(R.id.epg_icon).performClick();
        EPGTableActivity guide = Robolectric.buildActivity(EPGTableActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        assertEquals("City News", guide.getTitle().toString());
        waitFor(() -> EPGTableActivity.progressBar.getVisibility() == View.GONE);

        // Three programmes; the one on now (get_short_epg) is in bold.
        ExpandableListView list = guide.findViewById(R.id.expandableListView);
        assertEquals(3, EPGTableActivity.epgAdapter.getGroupCount());
        // Group 1 is the programme on now. Its title ends with the programme name and is drawn in
        // bold.
        TextView now = EPGTableActivity.epgAdapter.getGroupView(1, false, null, list).findViewById(R.id.listTitle);
        assertTrue(now.getText().toString().endsWith("City Hall Live"));
        assertEquals(Typeface.BOLD, now.getTypeface().getStyle());

        // Without calendar access the first expansion only asks for it.
        list.expandGroup(2);
        // No dialog yet, because without the permission the expansion only asks for it.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registers the test provider under the calendar authority, so the activity's calendar
        // queries and inserts reach it.
        Robolectric.buildContentProvider(Calendar.class).create(CalendarContract.AUTHORITY);
        // Programmes that aired or are on now offer none.
        list.expandGroup(0);
        list.expandGroup(1);
        assertNull(ShadowDialog.getLatestDialog());
        // Collapsed and then expanded again because expanding is what triggers the offer. With
        // access granted, group 2 now shows the reminder dialog.
        list.collapseGroup(2);
        list.expandGroup(2);
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Reminder added", ShadowToast.getTextOfLatestToast());
        ContentValues event = Calendar.events.get(0);
        // The title joins the programme name and the channel name with a comma.
        assertEquals("Local Stories, City News", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("People of the city.", event.getAsString(CalendarContract.Events.DESCRIPTION));
        // The event spans the programme's one-hour slot, measured in milliseconds.
        assertEquals(3600 * 1000L, event.getAsLong(CalendarContract.Events.DTEND)
                - event.getAsLong(CalendarContract.Events.DTSTART));
        // The event is placed in the calendar whose id the provider's query returned.
        assertEquals(7L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
    }
}
