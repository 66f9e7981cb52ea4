/*
 * Converts a name to a constant of the given enum type. When the name is null or matches no
 * constant, it logs a warning and returns the supplied default.
 */
package com.solnonia.vtlib.util;

import android.util.Log;

public class EnumParser {

    private static final String logTag = EnumParser.class.getName();

    public static <E extends Enum<E>> E parseEnum(
        Class<E> enumClass,
        String enumName,
        E defaultValue
    ) {

        E parsed = defaultValue;

        try {
            parsed = Enum.valueOf(enumClass, enumName);
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.w(logTag, "Error parsing enum from name '" + enumName + "' using supplied default: '"
                + defaultValue + "'", e);
        }

        return parsed;
    }

}
