package com.valbelor.xtremeplay.prp.Utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a time zone as the GMT offset that the guide settings store, e.g. "GMT+02:00".
 */
public class TimeZoneFormatter {

    // The offset is taken now, so summer time counts.
    public static String formatGmtOffset(TimeZone zone) {
        int minutes = zone.getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%c%02d:%02d",
                minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
