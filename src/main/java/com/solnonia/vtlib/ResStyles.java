package com.solnonia.vtlib;

/**
 * Each field holds the ID of the style resource in R.style; a dot in the style name
 * becomes an underscore in the field name.
 */
public final class ResStyles {

    public final static int AppBaseTheme_Dialog_HosRecap = R.style.AppBaseTheme_Dialog_HosRecap;
    public final static int AppTheme_Dialog_Large = R.style.AppTheme_Dialog_Large;
    public final static int DefaultColorScheme = R.style.DefaultColorScheme;
    public final static int FontStyleHuge = R.style.FontStyleHuge;
    public final static int FontStyleLarge = R.style.FontStyleLarge;
    public final static int FontStyleNormal = R.style.FontStyleNormal;
    public final static int FontStyleSmall = R.style.FontStyleSmall;
    public final static int TextAppearance_Large = R.style.TextAppearance_Large;
    public final static int ViolationCircle = R.style.ViolationCircle;
}
