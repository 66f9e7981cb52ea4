/*
 * Bounded value that starts at a random point between its bounds, rounded to one decimal. On each
 * refresh it moves by a random step between minStep and maxStep and is clamped to the bounds.
 */
package com.solnonia.vtlib.vbus.util;

import com.solnonia.vtlib.util.LcgRandom;

public class RandomWalkValue extends BoundedValue {

    private double minStep;
    private double maxStep;

    public RandomWalkValue(double min, double max, double minStep, double maxStep) {
        super(min, max);
        this.minStep = minStep;
        this.maxStep = maxStep;
        // The starting point is rounded to one decimal; for example 57.26 gives Math.round(572.6)
        // = 573, and 573 / 10.0 = 57.3.
        setValue(Math.round(LcgRandom.getInstance().nextDoubleInRange(min, max) * 10) / 10.0);
    }

    @Override
    protected Double compute() {

        //Random walk
        Double value = getValue() + randomStep();

        //Clamp to bounds
        if (value > getMax()) {
            value = getMax();
        } else if (value < getMin()) {
            value = getMin();
        }

        return value;
    }

    private Double randomStep() {
        // Equal step bounds skip the generator and give a steady drift, for example +1 per read
        // for engine hours.
        return minStep == maxStep ? maxStep : LcgRandom.getInstance().nextDoubleInRange(minStep, maxStep);
    }
}
