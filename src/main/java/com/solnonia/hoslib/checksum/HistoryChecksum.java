/*
 * Computes a one-byte check value for a driver history record. It adds the character weights of
 * the record's formatted fields (event type, date, time, odometer and engine hours, coordinates,
 * VIN and username) into an int, then scrambles the low byte with mixByte. ValueFormatter produces
 * the strings that get weighted, so changing a format there changes every checksum. mixLowByte and
 * mixShort are public variants of the same rotation with other XOR masks.
 */
package com.solnonia.hoslib.checksum;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.EventType;

import org.joda.time.Duration;

public class HistoryChecksum
{
    // Checksum code.
    public int computeChecksum(IDriverHistory history, IDriverHistory lastHistory, boolean isOdometerDisabled)
    {
        ValueFormatter util = new ValueFormatter();
        int result = 0;
        result += history.getEventType().getType();

        // Certification events add the certification count instead of the event code
        if (history.getEventType() == EventType.Certify) result += Math.min(history.getCertificationCount(), 9);
        else result += history.getEventType().getCode();

        // Joda formats in the DateTime's own zone, so the same instant in another zone gives other
        // digits; e.g. the time "143005" adds 1+4+3+0+0+5 = 13.
        result += checksumString(history.getEventTime().toString("MMddyy"));
        result += checksumString(history.getEventTime().toString("HHmmss"));

        // Odometer and engine-hour strings are blanked when disabled, except for type 6 events,
        // which keep them.
        boolean blankOdo = isOdometerDisabled && (history.getEventType().getType() != 6);

        // Types 1 to 3 checksum the distance and engine time since lastHistory; a null lastHistory
        // makes the baseline zero, so the full reading is used, still capped at 9999 miles and
        // 99.9 hours.
        if ((history.getEventType().getType() == 1) || (history.getEventType().getType() == 2) || (history.getEventType().getType() == 3))
        {
            double odometer = lastHistory == null ? 0 : lastHistory.getOdometerKm();
            Duration elapsedEngineTime = lastHistory == null ? Duration.ZERO : lastHistory.getEngineHours();

            // E.g. 16.09 km since the last record is about 9.998 miles, formatted "10", weight 1.
            result += checksumString(util.formatMiles(history.getOdometerKm() - odometer, blankOdo));
            result += checksumString(util.formatHours(history.getEngineHours().minus(elapsedEngineTime), blankOdo));
        }
        else
        {
            result += checksumString(util.formatLargeMiles(history.getOdometerKm(), blankOdo));
            result += checksumString(util.formatLargeHours(history.getEngineHours(), blankOdo));
        }

        // Coordinate precision follows isOdometerDisabled itself, not blankOdo: one decimal when
        // true, two otherwise.
        result += checksumString(util.formatSpecialValue(history.getLatitude(), isOdometerDisabled));
        result += checksumString(util.formatSpecialValue(history.getLongitude(), isOdometerDisabled));

        // Both strings must be non-null, since checksumString calls length() on them.
        result += checksumString(history.getVin());
        result += checksumString(history.getUsername());

        result = mixByte(result);

        return result;
    }

    public int checksumString(String s)
    {
        int sum = 0;
        for (int i = 0; i < s.length(); i++)
            sum += charWeight(s.charAt(i));
        return sum;
    }


    /**
     * Only the low byte of the sum is used; e.g. 300 has low byte 0x2C, which rotates to 0x61, and
     * XOR 0xC3 gives 0xA2 = 162. The final mask removes the sign extension of the rotated byte.
     */
    private int mixByte(int value)
    {
        return (rotateByte((byte) (value & 0xFF), 3) ^ 0xC3) & 0xFF;
    }

    public int mixLowByte(int value)
    {
        return (rotateByte((byte) (value & 0xFF), 3) ^ 0x96) & 0xFF;
    }

    /**
     * Rotates each byte on its own, not across all 16 bits, then XORs 0x969C; e.g. 0x0102 becomes
     * 0x0810, then 0x9E8C.
     */
    public int mixShort(int value)
    {
        short s = (short) (value & 0xFFFF);
        byte lb = rotateByte((byte) (s & 0x00FF), 3);
        byte hb = rotateByte((byte) ((s & 0xFF00) >> 8), 3);
        s = (short) ((hb << 8) | (lb & 0xFF));
        s ^= 0x969C;

        return s & 0xFFFF;
    }


    /**
     * Rotates left by d within 8 bits; masking with 0xFF keeps >>> from shifting in copies of the
     * sign bit.
     */
    private byte rotateByte(byte b, int d)
    {
        return (byte)((b & 0xFF) << d | (b & 0xFF) >>> (8 - d));
    }

    /**
     * ASCII digits weigh 0-9, A-Z 17-42 and a-z 49-74, while spaces and punctuation weigh 0; e.g.
     * "AB1" gives 17+18+1 = 36.
     */
    private int charWeight(char c)
    {
        if (Character.isDigit(c)) return (int) c - (int) '0';
        else if (Character.isLetter(c) && Character.isUpperCase(c)) return (int) c - (int) 'A' + 17;
        else if (Character.isLetter(c) && Character.isLowerCase(c)) return (int) c - (int) 'a' + 49;
        else return 0;
    }
}
