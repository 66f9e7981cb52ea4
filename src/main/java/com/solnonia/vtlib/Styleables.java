package com.solnonia.vtlib;

/**
 * Declare-styleable arrays in R.styleable.
 */
public final class Styleables {

    public final static int[] GridView = R.styleable.GridView;
}
