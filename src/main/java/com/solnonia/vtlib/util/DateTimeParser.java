/*
 * Parses date-time strings of unknown layout by trying a fixed list of Joda-Time formatters one
 * after another and returning the first successful result, or null when none accepts the text.
 * Formatters built with withOffsetParsed keep the offset found in the text in the returned
 * DateTime, while those fixed to UTC read zone-less text as UTC wall time. All formatters are
 * static and shared; Joda formatters are immutable and thread-safe, so parse can be called from
 * any thread.
 */
package com.solnonia.vtlib.util;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * DateTimeParsers always default to UTC zone if a dateTimeString does not have zone information
 */
public class DateTimeParser {

    /**
     * Z reads a numeric offset such as +0200, and withOffsetParsed makes the result carry that
     * offset instead of converting it to the default zone.
     */
    private static final DateTimeFormatter isoDateTimeOffsetParser = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ").withOffsetParsed();
    private static final DateTimeFormatter isoDateTimeMillisOffsetParser = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSZ").withOffsetParsed();

    /**
     * Date plus offset with no time, e.g. 2016-06-21+0200, giving midnight at that offset.
     */
    private static final DateTimeFormatter isoDateOffsetParser = DateTimeFormat.forPattern("yyyy-MM-ddZ").withOffsetParsed();

    /**
     * Zone-less text is taken as UTC, e.g. 2016-06-21 01:00:00 becomes 01:00 UTC.
     */
    private static final DateTimeFormatter isoDateTimeUtcParser = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter isoDateTimeMillisUtcParser = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
    /**
     * A bare date gives midnight UTC of that day.
     */
    private static final DateTimeFormatter isoDateUtcParser = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.UTC);

    // format: 06/21/2016 01:00:00 AM
    private static final DateTimeFormatter usDateTimeAmPmUtcParser = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss aa").withZone(DateTimeZone.UTC);

    // RFC 1123 format:  Tue, 04 Oct 2016 23:00:00 GMT
    private static final DateTimeFormatter rfc1123DateParser = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZone(DateTimeZone.UTC).withLocale(Locale.ENGLISH);

    /**
     * Same layouts with a literal T between date and time, in UTC, offset and literal-Z forms.
     */
    private static final DateTimeFormatter tIsoDateTimeUtcParser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter tIsoDateTimeMillisUtcParser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter tIsoDateTimeOffsetParser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").withOffsetParsed();
    /**
     * The trailing Z is matched as literal text and the zone is forced to UTC; public so other
     * code can use this exact layout directly.
     */
    public static final DateTimeFormatter zuluDateTimeParser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter tIsoDateTimeMillisOffsetParser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withOffsetParsed();
    public static final DateTimeFormatter zuluDateTimeMillisParser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(DateTimeZone.UTC);

    /**
     * Year, month and day run together, e.g. 20160621 01:00:00.
     */
    private static final DateTimeFormatter compactDateTimeUtcParser = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter compactDateTimeMillisUtcParser = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter compactDateTimeOffsetParser = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ssZ").withOffsetParsed();
    private static final DateTimeFormatter compactDateTimeMillisOffsetParser = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss.SSSZ").withOffsetParsed();

    /**
     * Day first with dashes, e.g. 21-06-2016 01:00:00; the four-digit year at the end keeps it
     * apart from the ISO layouts.
     */
    private static final DateTimeFormatter dmyDateTimeUtcParser = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter dmyDateTimeMillisUtcParser = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter dmyDateTimeOffsetParser = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ssZ").withOffsetParsed();
    private static final DateTimeFormatter dmyDateTimeMillisOffsetParser = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss.SSSZ").withOffsetParsed();

    /**
     * Month first with a 24-hour clock, e.g. 06/21/2016 13:00:00, unlike the AM/PM variant above.
     */
    private static final DateTimeFormatter usDateTimeUtcParser = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter usDateTimeMillisUtcParser = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter usDateTimeOffsetParser = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ssZ").withOffsetParsed();
    private static final DateTimeFormatter usDateTimeMillisOffsetParser = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss.SSSZ").withOffsetParsed();

    /**
     * Day.month.year with a literal T, e.g. 21.06.2016T01:00:00.
     */
    private static final DateTimeFormatter dotDateTimeUtcParser = DateTimeFormat.forPattern("dd.MM.yyyy'T'HH:mm:ss").withZone(DateTimeZone.UTC);
    private static final DateTimeFormatter dotDateTimeOffsetParser = DateTimeFormat.forPattern("dd.MM.yyyy'T'HH:mm:ssZ").withOffsetParsed();

    public static DateTime parse(String dateTimeString) {
        DateTime result = null;
        // Each formatter must consume the whole string, so e.g. 2016-06-21 01:00:00 fails every
        // offset pattern and the millisecond pattern before isoDateTimeUtcParser accepts it; the
        // order only matters where two patterns could accept the same text.
        result = parseWith(dateTimeString, tIsoDateTimeMillisOffsetParser);
        if (result == null) result = parseWith(dateTimeString, isoDateTimeOffsetParser);
        if (result == null) result = parseWith(dateTimeString, isoDateTimeMillisOffsetParser);
        if (result == null) result = parseWith(dateTimeString, isoDateOffsetParser);
        if (result == null) result = parseWith(dateTimeString, isoDateTimeUtcParser);
        if (result == null) result = parseWith(dateTimeString, isoDateTimeMillisUtcParser);
        if (result == null) result = parseWith(dateTimeString, isoDateUtcParser);
        if (result == null) result = parseWith(dateTimeString, usDateTimeAmPmUtcParser);
        // Locale.ENGLISH is fixed on this formatter so day and month names such as Tue and Oct
        // parse whatever the device language; the literal GMT gives a UTC result.
        if (result == null) result = parseWith(dateTimeString, rfc1123DateParser);
        if (result == null) result = parseWith(dateTimeString, tIsoDateTimeUtcParser);
        if (result == null) result = parseWith(dateTimeString, tIsoDateTimeMillisUtcParser);
        if (result == null) result = parseWith(dateTimeString, tIsoDateTimeOffsetParser);
        if (result == null) result = parseWith(dateTimeString, zuluDateTimeParser);
        if (result == null) result = parseWith(dateTimeString, zuluDateTimeMillisParser);
        if (result == null) result = parseWith(dateTimeString, compactDateTimeUtcParser);
        if (result == null) result = parseWith(dateTimeString, compactDateTimeMillisUtcParser);
        if (result == null) result = parseWith(dateTimeString, compactDateTimeOffsetParser);
        if (result == null) result = parseWith(dateTimeString, compactDateTimeMillisOffsetParser);
        if (result == null) result = parseWith(dateTimeString, dmyDateTimeUtcParser);
        if (result == null) result = parseWith(dateTimeString, dmyDateTimeMillisUtcParser);
        if (result == null) result = parseWith(dateTimeString, dmyDateTimeOffsetParser);
        if (result == null) result = parseWith(dateTimeString, dmyDateTimeMillisOffsetParser);
        if (result == null) result = parseWith(dateTimeString, usDateTimeUtcParser);
        if (result == null) result = parseWith(dateTimeString, usDateTimeMillisUtcParser);
        if (result == null) result = parseWith(dateTimeString, usDateTimeOffsetParser);
        if (result == null) result = parseWith(dateTimeString, usDateTimeMillisOffsetParser);
        if (result == null) result = parseWith(dateTimeString, dotDateTimeUtcParser);
        if (result == null) result = parseWith(dateTimeString, dotDateTimeOffsetParser);

        // Null when no formatter accepted the text.
        return result;
    }

    private static DateTime parseWith(String dateTimeString, DateTimeFormatter parser) {
        DateTime result = null;
        try {
            // parseDateTime throws IllegalArgumentException on a mismatch or on leftover
            // characters; turning that into null lets parse move on to the next formatter.
            result = parser.parseDateTime(dateTimeString);
        } catch (IllegalArgumentException ex) {
            // If the date is in wrong format, it's fine, function will return null arg
        }

        return result;
    }
}
