/*
 * Replaces the layout's background with a GradientDrawable that runs from bottom to top, with
 * optional rounded corners taken from XML attributes. It can also force itself to be square during
 * measurement. The XML constructors read the attributes first and then convert any plain color
 * background into the gradient form. The single-argument constructor does neither, so square and
 * hasBorderRadius stay false.
 */
package com.solnonia.vtlib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solnonia.vtlib.StyleableIds;

/**
 * <code>ExtendedLinearLayout</code> contains the functionality to make LinearLayout as square and set
 * layout background to gradient
 */
public class ExtendedLinearLayout extends LinearLayout {

    /**
     * A dimension in pixels that defaults to 30 when the attribute is absent. It is applied only
     * when hasBorderRadius is true.
     */
    private float cornerRadius;
    private boolean square;
    private boolean hasBorderRadius;

    public ExtendedLinearLayout(Context context) {
        super(context);
    }

    public ExtendedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        // Must run after readAttributes, because setGradientBackground reads hasBorderRadius and
        // cornerRadius.
        applyCurrentBackgroundColor();
    }

    public ExtendedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        applyCurrentBackgroundColor();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.ExtendedLinearLayout, 0, 0);

        try {
            cornerRadius = a.getDimension(StyleableIds.ExtendedLinearLayout_radius, 30);
            square = a.getBoolean(StyleableIds.ExtendedLinearLayout_isSquare, false);
            hasBorderRadius = a.getBoolean(StyleableIds.ExtendedLinearLayout_hasBorderRadius, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square) {
            // use the spec with the smaller size for both dimensions
            if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)) {
                heightMeasureSpec = widthMeasureSpec;
            } else {
                widthMeasureSpec = heightMeasureSpec;
            }
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only a ColorDrawable background keeps its color. Any other background, or none at all, is
     * replaced by color 0, which is fully transparent in ARGB.
     */
    private void applyCurrentBackgroundColor() {
        int startColor = 0;
        int endColor = startColor;

        Drawable currentBackground = getBackground();
        if (currentBackground instanceof ColorDrawable) {
            startColor = ((ColorDrawable) currentBackground).getColor();
            endColor = startColor;
        }

        setGradientBackground(startColor, endColor);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // A plain color goes through the gradient path with equal end colors, so the corner radius
        // still applies.
        setGradientBackground(backgroundColor, backgroundColor);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setGradientBackground(int startColor, int endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{startColor, endColor});

        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        if (hasBorderRadius) {
            gradientDrawable.setCornerRadius(cornerRadius);
        }

        // setBackground exists only from API 16. Older platforms use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(gradientDrawable);
        } else {
            setBackground(gradientDrawable);
        }
    }

}
