/*
 * Single-method source of a value; the simulator reads its suppliers once per generated record.
 */
package com.solnonia.vtlib.vbus.util;

public interface ValueSupplier<T> {
    public T get();
}
