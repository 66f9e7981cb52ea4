/*
 * Bounded value that draws a new random number between its bounds on each refresh, or returns the
 * bound itself when min equals max.
 */
package com.solnonia.vtlib.vbus.util;

import com.solnonia.vtlib.util.LcgRandom;

public class RandomValue extends BoundedValue {
    public RandomValue(double min, double max) {
        super(min, max);
        // Fills the value at once, so getValue returns a number before the first get.
        refresh();
    }

    @Override
    protected Double compute() {
        return getMin().equals(getMax()) ? getMax() : LcgRandom.getInstance().nextDoubleInRange(getMin(), getMax());
    }
}
