/*
 * Ascending percent-remaining cut-offs for CountdownDialog: at most 25, 50 and 100, matched by
 * index to TimeRemainingColorList.
 */
package com.solnonia.vtlib.util;

import java.util.ArrayList;

class PercentThresholdList extends ArrayList<Integer> {

    final CountdownDialog owner;

    PercentThresholdList(CountdownDialog owner) {
        super();

        this.owner = owner;
        add(25);
        add(50);
        add(100);
    }
}
