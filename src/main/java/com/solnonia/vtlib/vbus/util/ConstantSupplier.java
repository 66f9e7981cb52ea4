/*
 * Returns the same value on every get. The simulator uses it for fixed readings and fixed phase
 * lengths.
 */
package com.solnonia.vtlib.vbus.util;

public class ConstantSupplier<T> implements ValueSupplier<T> {
    private T value;

    public ConstantSupplier(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return getValue();
    }

    public T getValue() {
        return value;
    }
}
