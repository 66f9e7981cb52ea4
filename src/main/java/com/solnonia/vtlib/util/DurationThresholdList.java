/*
 * Ascending duration cut-offs for CountdownDialog's colour choice: under 1 hour, under 3 hours,
 * and under 1000 days as a catch-all, matched by index to TimeRemainingColorList.
 */
package com.solnonia.vtlib.util;

import java.util.ArrayList;

import org.joda.time.Duration;

class DurationThresholdList extends ArrayList<Duration> {

    final CountdownDialog owner;

    DurationThresholdList(CountdownDialog owner) {
        super();

        this.owner = owner;
        add(Duration.standardHours(1));
        add(Duration.standardHours(3));
        add(Duration.standardDays(1000));
    }
}
