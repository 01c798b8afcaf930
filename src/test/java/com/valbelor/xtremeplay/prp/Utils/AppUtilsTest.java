/*
 * Pins the date, time and value helpers of AppUtils with fixed inputs. Guide timestamps are
 * shifted into a GMT offset zone, unix seconds become dd/MM/yyyy or a fallback, and day
 * differences are counted. The elapsed share of a programme is computed, and ratings and blank
 * values get defaults. Only the checks that use today's date depend on the clock.
 */
package com.valbelor.xtremeplay.prp.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void guideTimesAreShownInTheChosenZone() {
        // 12:30 becomes 14:30 at GMT+02:00 and 07:30 at GMT-05:00, so the input is read as UTC
        // before shifting.
        assertEquals("14:30", AppUtils.formatTime("2024-03-01 12:30:00", "GMT+02:00"));
        assertEquals("07:30", AppUtils.formatTime("2024-03-01 12:30:00", "GMT-05:00"));
        // Late in the evening UTC is already the next day further east.
        assertEquals("02/03/2024", AppUtils.formatDate("2024-03-01 23:30:00", "GMT+02:00"));
        // convertTime keeps the full timestamp pattern, so the two-hour shift from 23:30 rolls the
        // date to the 2nd.
        assertEquals("2024-03-02 01:30:00", AppUtils.convertTime("2024-03-01 23:30:00", "GMT+02:00"));
        // Text that cannot be parsed yields an empty string rather than an exception.
        assertEquals("", AppUtils.formatTime("not a time", "GMT+02:00"));
    }

    @Test
    public void unixDatesBecomeDayMonthYearOrTheFallback() {
        // 2021-01-01 12:00 UTC is that day in every zone from -11 to +11.
        assertEquals("01/01/2021", AppUtils.normalizeDate("1609502400", "00/00/0000"));
        // Both the literal text "null" and a real null give back the fallback.
        assertEquals("00/00/0000", AppUtils.normalizeDate("null", "00/00/0000"));
        assertEquals("00/00/0000", AppUtils.normalizeDate(null, "00/00/0000"));
    }

    @Test
    public void daysAreCountedBetweenDatesOrFromToday() {
        // The result is the first date minus the second: 31 January minus 1 January is 30, and
        // swapped it is -30.
        assertEquals(30, AppUtils.daysBetween("31/01/2024", "01/01/2024"));
        assertEquals(-30, AppUtils.daysBetween("01/01/2024", "31/01/2024"));
        // Across the spring clock change a day of 23 hours is still a day.
        assertEquals(366, AppUtils.daysBetween("01/01/2025", "01/01/2024"));

        String inFiveDays = new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                .format(new Date(System.currentTimeMillis() + 5 * 86400000L));
        // An empty second date counts from today, so a date five days ahead gives 5 and today's
        // date gives 0.
        assertEquals(5, AppUtils.daysBetween(inFiveDays, ""));
        assertEquals(0, AppUtils.daysBetween(AppUtils.getCurrentDate(), ""));
    }

    @Test
    public void progressIsThePartOfTheProgrammeGoneBy() {
        // 10:30 lies 30 of the 60 minutes into 10:00 to 11:00, which is 50 percent.
        assertEquals(50, AppUtils.getProgressPercent("10:30", "10:00", "11:00"));
        assertEquals(0, AppUtils.getProgressPercent("10:00", "10:00", "11:00"));
        // A programme running past midnight.
        assertEquals(75, AppUtils.getProgressPercent("00:30", "23:00", "01:00"));
        // Over, or times that can't be read.
        assertEquals(100, AppUtils.getProgressPercent("12:00", "10:00", "11:00"));
        // A programme of zero length gives 0, as do empty times.
        assertEquals(0, AppUtils.getProgressPercent("10:30", "10:00", "10:00"));
        assertEquals(0, AppUtils.getProgressPercent("10:30", "", ""));
    }

    @Test
    public void ratingsReadAsNumbersAndShowWithADefault() {
        // Floats are compared within 0.001; empty and null ratings both read as 0.
        assertEquals(7.4f, AppUtils.parseRating("7.4"), 0.001f);
        assertEquals(0f, AppUtils.parseRating(""), 0f);
        assertEquals(0f, AppUtils.parseRating(null), 0f);
        assertEquals("8.1", AppUtils.valueOrDefault("8.1", "0"));
        assertEquals("0", AppUtils.valueOrDefault("", "0"));
        assertEquals("0", AppUtils.valueOrDefault(null, "0"));
    }
}
