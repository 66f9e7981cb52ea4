/*
 * Appends _1, _2 and so on until the name differs from every existing name, ignoring case; e.g.
 * "Trip" against {"trip", "TRIP_1"} gives "Trip_2".
 */
package com.solnonia.vtlib.util;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class UniqueNameUtils {
    public static String makeUnique(String name, Collection<String> existingNames) {
        int suffix = 0;

        Set<String> existingNamesSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        existingNamesSet.addAll(existingNames);

        String uniqueName = name;

        while (existingNamesSet.contains(uniqueName)) {
            // The suffix is always added to the original name, so suffixes never stack.
            uniqueName = name + "_" + (++suffix);
        }

        return uniqueName;
    }
}
