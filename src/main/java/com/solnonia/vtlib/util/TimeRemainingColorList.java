/*
 * Colour resources for CountdownDialog, one per threshold index, so entry i is used when the
 * remaining time first falls under threshold i.
 */
package com.solnonia.vtlib.util;

import com.solnonia.vtlib.ColorIds;

import java.util.ArrayList;

class TimeRemainingColorList extends ArrayList<Integer> {

    final CountdownDialog owner;

    TimeRemainingColorList(CountdownDialog owner) {
        super();

        this.owner = owner;
        add(ColorIds.time_remaining_red);
        add(ColorIds.time_remaining_amber);
        add(ColorIds.time_remaining_green);
    }
}
