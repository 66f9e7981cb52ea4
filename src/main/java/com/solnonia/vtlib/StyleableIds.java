/*
 * Copies declare-styleable arrays and their attribute indexes into public constants, each array
 * followed by the index fields that carry its name as a prefix.
 */
package com.solnonia.vtlib;

/**
 * The declare-styleable arrays in R.styleable and the indexes of their attributes in them.
 */
public final class StyleableIds {

    /**
     * The field refers to the very array object it is read from, so its elements must not be
     * written. An index such as ExtendedLinearLayout_radius only fits a TypedArray obtained with
     * this array.
     */
    public final static int[] ExtendedLinearLayout = R.styleable.ExtendedLinearLayout;
    public final static int ExtendedLinearLayout_hasBorderRadius = R.styleable.ExtendedLinearLayout_hasBorderRadius;
    public final static int ExtendedLinearLayout_isSquare = R.styleable.ExtendedLinearLayout_isSquare;
    public final static int ExtendedLinearLayout_radius = R.styleable.ExtendedLinearLayout_radius;
    public final static int[] NestedListView = R.styleable.NestedListView;
    public final static int NestedListView_additionalSpace = R.styleable.NestedListView_additionalSpace;
    public final static int NestedListView_showAllOnLargePortrait = R.styleable.NestedListView_showAllOnLargePortrait;
    public final static int[] NestedScrollView = R.styleable.NestedScrollView;
    public final static int NestedScrollView_allowScrollOnLargePortrait = R.styleable.NestedScrollView_allowScrollOnLargePortrait;
}
