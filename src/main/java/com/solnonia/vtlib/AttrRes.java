package com.solnonia.vtlib;

/**
 * Each field holds the ID of the theme attribute with the same name in R.attr. Resolve it
 * against the current theme (Theme.resolveAttribute) to get the value.
 */
public final class AttrRes {

    public final static int colorAccent = R.attr.colorAccent;
    public final static int colorPrimary = R.attr.colorPrimary;
    public final static int colorPrimaryDark = R.attr.colorPrimaryDark;
    public final static int dayNightTextColorPrimary = R.attr.dayNightTextColorPrimary;
}
