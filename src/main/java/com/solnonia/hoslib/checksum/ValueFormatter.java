/*
 * Turns numbers, durations, flags and roles into short strings: hex, capped miles and hours, and
 * letter codes. Distances arrive in km and are converted to miles. When isOdometerDisabled is
 * true, the mile and hour formatters return an empty string.
 */
package com.solnonia.hoslib.checksum;

import java.util.List;
import java.util.Locale;

import org.joda.time.Duration;

public class ValueFormatter
{
    /**
     * Keeps only the low 8 bits as two uppercase hex digits, so -1 and 255 both give "FF";
     * toHexByteUnsigned gives the same result.
     */
    public String toHexByte(int i)
    {
        return String.format("%02X", i & 0xff);
    }

    public String toHexByteUnsigned(int i)
    {
        return String.format("%02X", i & 0xff);
    }

    public String toHexShort(int i)
    {
        return String.format("%04X", 0xffff & i);
    }

    /**
     * Converts km to miles, caps at 9999 and rounds to a whole number in the default locale, e.g.
     * 100 km gives "62".
     */
    public String formatMiles(double km, boolean isOdometerDisabled)
    {
        final int fiveDigits = 9999;

        if (isOdometerDisabled) return "";
        return String.format(Locale.getDefault(), "%.0f", (Math.min(km * 0.621371192, fiveDigits)));
    }

    public String formatLargeMiles(double km, boolean isOdometerDisabled)
    {
        final int sevenDigits = 9999999;

        if (isOdometerDisabled) return "";
        return String.format(Locale.getDefault(), "%.0f", (Math.min(km * 0.621371192, sevenDigits)));
    }

    /**
     * Divides whole seconds by 3600 and shows one decimal, capped at 99.9, e.g. 5400 s gives
     * "1.5"; getStandardSeconds drops milliseconds.
     */
    public String formatHours(Duration engineHours, boolean isOdometerDisabled)
    {
        final double fiveDigits = 99.9;

        if (isOdometerDisabled) return "";
        return String.format(Locale.getDefault(), "%.1f", Math.min(engineHours.getStandardSeconds() / 3600d, fiveDigits));
    }

    public String formatLargeHours(Duration engineHours, boolean isOdometerDisabled)
    {
        final double sevenDigits = 99999.9;

        if (isOdometerDisabled) return "";
        return String.format(Locale.getDefault(), "%.1f", Math.min(engineHours.getStandardSeconds() / 3600d, sevenDigits));
    }

    /**
     * Caps at 6 miles, e.g. 20 km (about 12.4 miles) gives "6".
     */
    public String formatSmallMiles(double km)
    {
        final int threeDigits = 6;

        return String.format(Locale.getDefault(), "%.0f", (Math.min(km * 0.621371192, threeDigits)));
    }

    public String encodeEngineFlag(boolean engineFlag)
    {
        return engineFlag ? "E" : "0";
    }

    public String roleCode(List<String> roles)
    {
        // Any list holding "ROLE_DRIVER" gives "D"; every other list, including an empty one,
        // gives "S".
        return roles.contains("ROLE_DRIVER") ? "D" : "S";
    }

    public String formatSpecialValue(double value, boolean isOdometerDisabled)
    {
        String format = isOdometerDisabled ? "%.1f" : "%.2f";

        // Exact values 1000, 1001 and 1002 become "X", "M" and "E"; any other value is printed
        // with the precision chosen above.
        if (value == 1002)
            return "E";
        else if (value == 1001)
            return "M";
        else if (value == 1000)
            return "X";
        else
            return String.format(Locale.getDefault(), format, value);
    }

    public String encodeFlag(boolean engineFlag)
    {
        return engineFlag ? "1" : "0";
    }

    public String toHexLong(long value)
    {
        // Keeps only the low 16 bits with no padding, so 0x12345 gives "2345" and 0x5 gives "5".
        return String.format("%X", 0xffff & value);
    }

    public String formatTwoDigits(long value)
    {
        // Takes the absolute value and pads to at least two digits, so -5 gives "05".
        return String.format(Locale.getDefault(),"%02d", Math.abs(value));
    }
}
