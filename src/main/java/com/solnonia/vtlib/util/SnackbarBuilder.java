package com.solnonia.vtlib.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.vtlib.AttrRes;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ViewIds;

/**
 * Wraps a Snackbar with the app's styling. The setters return this for chaining, and nothing
 * appears until show() is called.
 */
public class SnackbarBuilder {

    private Snackbar snackbar;
    private Context context;

    /**
     * Constructor that build and configure a snackbar. Call #show when everything is setup.
     *
     * @param context  the context
     * @param parent   the parent
     * @param text     the text
     */
    public SnackbarBuilder(Context context, View parent, String text) {
        this.context = context;
        // The background takes the theme's colorPrimaryDark attribute, not a fixed color.
        int actionColor = VtUtils.resolveThemeAttribute(this.context, AttrRes.colorPrimaryDark);
        snackbar = Snackbar.make(parent, text, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(actionColor);
        TextView messageTextView = (TextView) snackbarView.findViewById(ViewIds.snackbar_text);
        // Below API 23, setTextAppearance exists only in the Context form. From 23 on, the style
        // id alone is passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            messageTextView.setTextAppearance(context, ResStyles.TextAppearance_Large);
        } else {
            messageTextView.setTextAppearance(ResStyles.TextAppearance_Large);
        }
        // The color is set after the text appearance because applying a style can reset the text
        // color.
        messageTextView.setTextColor(ContextCompat.getColor(this.context, ColorIds.White));
        // The large text appearance would otherwise let long messages grow. Two lines is the cap.
        messageTextView.setMaxLines(2);
    }

    /**
     * Styles the action button, adds a separator before it and sets the action.
     *
     * @param buttonText  the button text
     * @param listener    the click listener
     * @return this builder
     */
    public SnackbarBuilder setAction(final String buttonText, final View.OnClickListener listener) {

        ViewGroup snackbarLayout = (ViewGroup) snackbar.getView();
        Button snackbarAction = (Button) snackbarLayout.findViewById(ViewIds.snackbar_action);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            snackbarAction.setTextAppearance(context, ResStyles.TextAppearance_Large);
        } else {
            snackbarAction.setTextAppearance(ResStyles.TextAppearance_Large);
        }
        snackbarAction.setTextColor(Color.WHITE);

        LinearLayout separatorLayout = new LinearLayout(context);
        // The separator is a 2-pixel-wide vertical bar in raw pixels, as tall as the snackbar. The
        // button margins below are also raw pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        separatorLayout.setLayoutParams(layoutParams);
        separatorLayout.setBackgroundColor(Color.WHITE);
        separatorLayout.setGravity(Gravity.CENTER);

        // The cast requires the action button's parent to be a LinearLayout.
        LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) snackbarAction.getLayoutParams();
        buttonLayoutParams.setMargins(0, 10, 10, 10);
        snackbarAction.setLayoutParams(buttonLayoutParams);

        // The separator goes in at the button's own index, so it sits just before the button. Each
        // call to setAction adds another separator.
        snackbarLayout.addView(separatorLayout, snackbarLayout.indexOfChild(snackbarAction));
        snackbar.setAction(buttonText, listener);
        return this;
    }

    /**
     * Sets the duration of the snackbar.
     *
     * @param duration  the duration
     * @return this builder
     */
    public SnackbarBuilder setDuration(int duration) {
        snackbar.setDuration(duration);
        return this;
    }


    /**
     * Show snackbar.
     */
    public void show() {
        snackbar.show();
    }
}
