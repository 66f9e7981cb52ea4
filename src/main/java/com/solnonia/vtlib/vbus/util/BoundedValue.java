/*
 * Numeric supplier kept between a min and a max. Subclasses compute a fresh value, refresh rounds
 * it to three decimals and stores it, and get calls refresh, so each read produces a new value.
 * setValue clamps to the bounds, but refresh stores compute's result as returned.
 */
package com.solnonia.vtlib.vbus.util;

public abstract class BoundedValue implements ValueSupplier {

    private double value;

    private double min;

    private double max;

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }

    public BoundedValue(Double min, Double max) {
        this.min = min;
        this.max = max;
    }

    public void setValue(double newValue) {
        if (newValue > max)
            this.value = max;
        else if (newValue < min)
            this.value = min;
        else
            this.value = newValue;
    }

    public Double getValue() {
        return value;
    }

    public Double refresh() {
        Double data = compute();
        // Rounds to three decimals; for example 12.34567 becomes 12346 / 1000.0 = 12.346.
        value = Math.round(data * 1000) / 1000.0;

        return value;
    }

    protected abstract Double compute();

    @Override
    public Object get() {
        return refresh();
    }
}
