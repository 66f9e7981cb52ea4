package com.solnonia.vtlib.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.e.a_2;
import org.joda.time.e.b;

/**
 * DateTimeParsers always default to UTC zone if a dateTimeString does not have zone information
 */
public class DateTimeParser {

    /**
     * Patterns ending in Z read an offset from the string. Patterns without one are paired with
     * UTC.
     */
    private static final b isoDateTimeOffsetParser = a_2.a("yyyy-MM-dd HH:mm:ssZ").e();
    private static final b isoDateTimeMillisOffsetParser = a_2.a("yyyy-MM-dd HH:mm:ss.SSSZ").e();

    private static final b isoDateOffsetParser = a_2.a("yyyy-MM-ddZ").e();

    private static final b isoDateTimeUtcParser = a_2.a("yyyy-MM-dd HH:mm:ss").a(DateTimeZone.UTC);
    private static final b isoDateTimeMillisUtcParser = a_2.a("yyyy-MM-dd HH:mm:ss.SSS").a(DateTimeZone.UTC);
    private static final b isoDateUtcParser = a_2.a("yyyy-MM-dd").a(DateTimeZone.UTC);

    // format: 06/21/2016 01:00:00 AM
    private static final b usDateTimeAmPmUtcParser = a_2.a("MM/dd/yyyy hh:mm:ss aa").a(DateTimeZone.UTC);

    // RFC 1123 format:  Tue, 04 Oct 2016 23:00:00 GMT
    private static final b rfc1123DateParser = a_2.a("EEE, dd MMM yyyy HH:mm:ss 'GMT'").a(DateTimeZone.UTC);

    private static final b tIsoDateTimeUtcParser = a_2.a("yyyy-MM-dd'T'HH:mm:ss").a(DateTimeZone.UTC);
    private static final b tIsoDateTimeMillisUtcParser = a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSS").a(DateTimeZone.UTC);
    private static final b tIsoDateTimeOffsetParser = a_2.a("yyyy-MM-dd'T'HH:mm:ssZ").e();
    /**
     * Here 'Z' is matched as literal text, not as an offset, so the time is fixed to UTC. Public
     * so callers can use it directly.
     */
    public static final b zuluDateTimeParser = a_2.a("yyyy-MM-dd'T'HH:mm:ss'Z'").a(DateTimeZone.UTC);
    private static final b tIsoDateTimeMillisOffsetParser = a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSSZ").e();
    public static final b zuluDateTimeMillisParser = a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").a(DateTimeZone.UTC);

    private static final b compactDateTimeUtcParser = a_2.a("yyyyMMdd HH:mm:ss").a(DateTimeZone.UTC);
    private static final b compactDateTimeMillisUtcParser = a_2.a("yyyyMMdd HH:mm:ss.SSS").a(DateTimeZone.UTC);
    private static final b compactDateTimeOffsetParser = a_2.a("yyyyMMdd HH:mm:ssZ").e();
    private static final b compactDateTimeMillisOffsetParser = a_2.a("yyyyMMdd HH:mm:ss.SSSZ").e();

    private static final b dmyDateTimeUtcParser = a_2.a("dd-MM-yyyy HH:mm:ss").a(DateTimeZone.UTC);
    private static final b dmyDateTimeMillisUtcParser = a_2.a("dd-MM-yyyy HH:mm:ss.SSS").a(DateTimeZone.UTC);
    private static final b dmyDateTimeOffsetParser = a_2.a("dd-MM-yyyy HH:mm:ssZ").e();
    private static final b dmyDateTimeMillisOffsetParser = a_2.a("dd-MM-yyyy HH:mm:ss.SSSZ").e();

    private static final b usDateTimeUtcParser = a_2.a("MM/dd/yyyy HH:mm:ss").a(DateTimeZone.UTC);
    private static final b usDateTimeMillisUtcParser = a_2.a("MM/dd/yyyy HH:mm:ss.SSS").a(DateTimeZone.UTC);
    private static final b usDateTimeOffsetParser = a_2.a("MM/dd/yyyy HH:mm:ssZ").e();
    private static final b usDateTimeMillisOffsetParser = a_2.a("MM/dd/yyyy HH:mm:ss.SSSZ").e();

    private static final b dotDateTimeUtcParser = a_2.a("dd.MM.yyyy'T'HH:mm:ss").a(DateTimeZone.UTC);
    private static final b dotDateTimeOffsetParser = a_2.a("dd.MM.yyyy'T'HH:mm:ssZ").e();

    /**
     * Tries 28 patterns in order and returns the first match, or null if none match. Where
     * patterns overlap, the earlier one decides the reading. A new pattern must not be placed
     * ahead of one that should claim the same strings.
     */
    public static DateTime parse(String dateTimeString) {
        DateTime result = null;
        result = parseWith(dateTimeString, tIsoDateTimeMillisOffsetParser);
        if (result == null) result = parseWith(dateTimeString, isoDateTimeOffsetParser);
        if (result == null) result = parseWith(dateTimeString, isoDateTimeMillisOffsetParser);
        if (result == null) result = parseWith(dateTimeString, isoDateOffsetParser);
        if (result == null) result = parseWith(dateTimeString, isoDateTimeUtcParser);
        if (result == null) result = parseWith(dateTimeString, isoDateTimeMillisUtcParser);
        if (result == null) result = parseWith(dateTimeString, isoDateUtcParser);
        if (result == null) result = parseWith(dateTimeString, usDateTimeAmPmUtcParser);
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

        return result;
    }

    /**
     * Only IllegalArgumentException is turned into null so parse can fall through; any other
     * exception propagates.
     */
    private static DateTime parseWith(String dateTimeString, b parser) {
        DateTime result = null;
        try {
            result = parser.e(dateTimeString);
        } catch (IllegalArgumentException ex) {
            // If the date is in wrong format, it's fine, function will return null arg
        }

        return result;
    }
}
