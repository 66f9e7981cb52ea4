/*
 * One field test: whether a value is missing, and its name.
 */
package com.solnonia.vtlib.malfunction;

abstract class FieldCheck {
    public abstract boolean isMissing();
    public abstract String getFieldName();
}
