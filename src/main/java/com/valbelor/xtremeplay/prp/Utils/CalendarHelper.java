/*
 * Looks up the id of the first calendar row, then inserts the event with both times parsed in the
 * device's default zone. It then inserts a reminder tied to the new event's id, taken from the URI
 * the insert returns. The event must exist before the reminder, because the reminder needs that
 * id.
 */
package com.valbelor.xtremeplay.prp.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Puts a programme into the device's first calendar, with an alert before it starts. Needs the
 * calendar permissions; any failure is thrown to the caller, which shows it.
 */
public class CalendarHelper {

    /**
     * The alert fires this many minutes before DTSTART.
     */
    private static final int ALERT_MINUTES = 10;

    /**
     * start and end are "yyyy-MM-dd HH:mm:ss" in the device's zone (AppUtils.convertTime).
     */
    public static void addCalendarEvent(Context context, String title, String description,
                                        String start, String end) throws ParseException {
        // No zone is set, so parsing uses the device's default zone, which matches EVENT_TIMEZONE
        // below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ContentResolver resolver = context.getContentResolver();

        long calendarId;
        try (Cursor calendars = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            // A null cursor or a calendar table with no rows stops here, before anything is
            // written.
            if (calendars == null || !calendars.moveToFirst())
                throw new IllegalStateException("No calendar on this device");
            // Only _ID was asked for, so it is column 0.
            calendarId = calendars.getLong(0);
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        // Both times are parsed before the insert, so a bad time throws ParseException and nothing
        // is added.
        event.put(CalendarContract.Events.DTSTART, format.parse(start).getTime());
        event.put(CalendarContract.Events.DTEND, format.parse(end).getTime());
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);

        ContentValues reminder = new ContentValues();
        // The last path segment of the event URI is the new event's row id.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, ALERT_MINUTES);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }
}
