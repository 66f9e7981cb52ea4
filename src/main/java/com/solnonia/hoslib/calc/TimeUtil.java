package com.solnonia.hoslib.calc;

import com.solnonia.hoslib.model.IDriverHos;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Collection of helper methods for time calculations and formatting
 */
public class TimeUtil {

    public static final Duration thirtyMinutes = Duration.standardMinutes(30);
    public static final Duration oneHour = Duration.standardHours(1);
    public static final Duration twoHours = Duration.standardHours(2);
    public static final Duration eightHours = Duration.standardHours(8);
    public static final Duration tenHours = Duration.standardHours(10);
    public static final Duration thirtyFourHours = Duration.standardHours(34);
    /**
     * An end timestamp equal to this marks a record with no end yet. The duration checks below
     * return false for such a record.
     */
    public static final DateTime farFuture = new DateTime(10000, 1, 1, 0, 0);
    public static final Duration hundredThousandDays = Duration.standardDays(100000);

    /**
     * Joda formatters are immutable, so these instances are shared. Each format method applies the
     * JVM default zone at call time, not the zone of the input.
     */
    private static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("hh:mm a");
    private static final DateTimeFormatter timeWithSecondsFormat = DateTimeFormat.forPattern("hh:mm:ss a");
    private static final DateTimeFormatter dayFormat = DateTimeFormat.forPattern("EEE MMM dd");
    private static final DateTimeFormatter longDateFormat = DateTimeFormat.forPattern("EEE MMM dd, yyyy");
    private static final DateTimeFormatter slashDateTimeFormat = DateTimeFormat.forPattern("MM/dd/yy HH:mm:ss");
    private static final DateTimeFormatter shortDateTimeFormat = DateTimeFormat.forPattern("d-MMM-yy HH:mm");
    private static final DateTimeFormatter shortDateTimeSecondsFormat = DateTimeFormat.forPattern("d-MMM-yy HH:mm:ss");

    /**
     * Zero fields are skipped, and every suffix except seconds ends in a space. For example, 90
     * minutes prints "1 hour 30 min " with a trailing space.
     */
    private static final PeriodFormatter durationFormat = new PeriodFormatterBuilder()
            .appendDays()
            .appendSuffix(" day ", " days ")
            .appendHours()
            .appendSuffix(" hour ", " hours ")
            .appendMinutes()
            .appendSuffix(" min ", " min ")
            .appendSeconds()
            .appendSuffix(" sec", " sec")
            .toFormatter();

    /**
     * The " and " separator appears only between two printed fields. So 90 minutes gives "1 hour
     * and 30 minutes" and 60 minutes gives "1 hour".
     */
    private static final PeriodFormatter hoursMinutesFormat = new PeriodFormatterBuilder()
            .appendHours()
            .appendSuffix(" hour", " hours")
            .appendSeparator(" and ")
            .appendMinutes()
            .appendSuffix(" minute", " minutes")
            .printZeroNever()
            .toFormatter();

    /**
     * Rounds a duration to the nearest minute.
     * Example durations include:
     * 45 sec => 1 minute
     * 28 sec => 0 minutes
     * @param outputDuration A duration to round
     * @return A new duration rounded to the nearest minute
     */
    public static Duration roundToMinute(Duration outputDuration) {
        // Adds half a minute, then drops the part below a whole minute. 45 s becomes 75 s, then 60
        // s; 28 s becomes 58 s, then 0.
        Duration offset = new Duration(30000);
        outputDuration = outputDuration.plus(offset);
        outputDuration = outputDuration.minus(new Duration(outputDuration.getMillis() % 60000L));
        return outputDuration;
    }

    /**
     * Drops the milliseconds below the whole second, so 12:00:05.750 becomes 12:00:05.000.
     */
    public static DateTime truncateToSecond(DateTime dateTime) {
        return dateTime.minus(new Duration(dateTime.getMillis() % 1000));
    }

    /**
     * On equal instants the second argument is returned.
     */
    public static DateTime earlierOf(DateTime date1, DateTime date2) {
        return date1.isBefore(date2) ? date1 : date2;
    }

    /**
     * On equal instants the first argument is returned.
     */
    public static DateTime laterOf(DateTime date1, DateTime date2) {
        return date1.isBefore(date2) ? date2 : date1;
    }

    /**
     * On equal durations the second argument is returned, and the same holds for longerOf.
     */
    public static Duration shorterOf(Duration duration1, Duration duration2) {
        return duration1.isShorterThan(duration2) ? duration1 : duration2;
    }

    public static Duration shortestOf(Duration duration1, Duration duration2, Duration duration3) {
        return shorterOf(shorterOf(duration1, duration2), duration3);
    }

    public static Duration shortestOf(Duration duration1, Duration duration2, Duration duration3, Duration duration4) {
        return shorterOf(shorterOf(shorterOf(duration1, duration2), duration3), duration4);
    }

    public static Duration longerOf(Duration duration1, Duration duration2) {
        return duration1.isLongerThan(duration2) ? duration1 : duration2;
    }

    /**
     * Compares the duration of a DriverHos to a desired duration
     * @param dhos The DriverHos to compare
     * @param compareToDuration The duration to compare dhos duration to
     * @return True if the dhos duration is longer than the compared to duration, otherwise false
     */
    public static boolean exceedsDuration(IDriverHos dhos, Duration compareToDuration) {
        // A null or open-ended record never counts. Otherwise the span from event time to end
        // timestamp must be strictly longer.
        if (dhos != null && !dhos.getEndTimestamp().isEqual(farFuture)) {
            Duration recordDuration = new Duration(dhos.getEventTime(), dhos.getEndTimestamp());
            return recordDuration.isLongerThan(compareToDuration);
        }
        return false;
    }

    /**
     * Compares the duration of a DriverHos to a desired duration
     * @param dhos The DriverHos to compare
     * @param compareToDuration The duration to compare dhos duration to
     * @return True if the dhos duration is the same as the compared to duration, otherwise false
     */
    public static boolean matchesDuration(IDriverHos dhos, Duration compareToDuration) {
        // Uses the same guard as exceedsDuration and needs an exact match to the millisecond.
        if (dhos != null && !dhos.getEndTimestamp().isEqual(farFuture)) {
            Duration recordDuration = new Duration(dhos.getEventTime(), dhos.getEndTimestamp());
            return recordDuration.isEqual(compareToDuration);
        }
        return false;
    }

    /**
     * Compares the duration of a DriverHos to a desired duration
     * @param dhos The DriverHos to compare
     * @param compareToDuration The duration to compare dhos duration to
     * @return True if the dhos duration is the same as or longer than the compared to duration, otherwise false
     */
    public static boolean isAtLeastDuration(IDriverHos dhos, Duration compareToDuration) {
        if (dhos != null && !dhos.getEndTimestamp().isEqual(farFuture))  {
            return (matchesDuration(dhos, compareToDuration) || exceedsDuration(dhos, compareToDuration));
        }
        return false;
    }

    public static String formatHoursMinutesSeconds(Duration outputDuration) {
        // Negative durations print as 00:00. The value is rounded to the minute and printed as
        // hours:minutes, and hours do not wrap at 24: 25 h 29 min 40 s prints "25:30".
        outputDuration = longerOf(outputDuration, Duration.ZERO);
        outputDuration = roundToMinute(outputDuration);
        final PeriodFormatter formatter = new PeriodFormatterBuilder()
                .printZeroAlways().minimumPrintedDigits(2).appendHours()
                .appendSeparator(":")
                .printZeroAlways().minimumPrintedDigits(2).appendMinutes()
                .appendSeparator(":")
                .toFormatter();


        return formatter.print(outputDuration.toPeriod());
    }

    public static String formatMinutesSeconds(Duration outputDuration) {
        // Negative durations clamp to zero. Seconds are not rounded and milliseconds are dropped,
        // so 90.9 s prints "1m 30s".
        outputDuration = longerOf(outputDuration, Duration.ZERO);
        final PeriodFormatter formatter = new PeriodFormatterBuilder()
                .printZeroAlways().appendMinutes()
                .appendSuffix("m ")
                .printZeroAlways().minimumPrintedDigits(2).appendSeconds()
                .appendSuffix("s")
                .toFormatter();
        return formatter.print(outputDuration.toPeriod());
    }

    public static String formatTime12h(DateTime input) {
        return timeFormat.withZone(DateTimeZone.getDefault()).print(input);
    }

    public static String formatTimeWithSeconds(DateTime input) {
        return timeWithSecondsFormat.withZone(DateTimeZone.getDefault()).print(input);
    }

    public static String formatShortDate(LocalDate input) {
        return dayFormat.withZone(DateTimeZone.getDefault()).print(input);
    }

    public static String formatLongDate(LocalDate input) {
        return longDateFormat.withZone(DateTimeZone.getDefault()).print(input);
    }

    public static String formatSlashDateTime(DateTime input) {
        return slashDateTimeFormat.withZone(DateTimeZone.getDefault()).print(input);
    }

    public static String formatShortDateTime(DateTime input) {
        return shortDateTimeFormat.withZone(DateTimeZone.getDefault()).print(input);
    }

    public static String formatShortDateTimeSeconds(DateTime input) {
        return shortDateTimeSecondsFormat.withZone(DateTimeZone.getDefault()).print(input);
    }

    public static String formatDuration(Duration input) {
        return durationFormat.print(new Period(input).normalizedStandard());
    }

    public static String formatHoursAndMinutes(Duration input) {
        // Rounding to the nearest minute comes first, so 89 min 40 s prints "1 hour and 30
        // minutes".
        input = roundToMinute(input);
        return hoursMinutesFormat.print(input.toPeriod());
    }
}
