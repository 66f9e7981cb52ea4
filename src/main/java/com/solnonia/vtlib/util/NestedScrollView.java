/*
 * A ScrollView whose scrolling can be switched off. When scrollEnabled is false, it refuses down
 * touches and never intercepts them, so the events stay with its children. It also scrolls back to
 * the top on every measure pass until it has intercepted once while enabled.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.solnonia.vtlib.StyleableIds;

public class NestedScrollView extends ScrollView {

    /**
     * The code-only constructor leaves scrolling off.
     */
    private boolean scrollEnabled = false;
    private boolean intercepted = false;

    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = !isLargeScreen();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.NestedScrollView, 0, 0);

        try {
            boolean allowScrollOnLargeLandscape = a.getBoolean(StyleableIds.NestedScrollView_allowScrollOnLargePortrait, false);

            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    if (isLargeScreen()) {
                        // In portrait on a large screen, scrollEnabled starts out false, so the
                        // result equals the attribute.
                        scrollEnabled = allowScrollOnLargeLandscape || scrollEnabled;
                    }
                    break;

                default:
                    break;
            }

        } finally {
            a.recycle();
        }
    }

    private boolean isLargeScreen() {
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // Only allow scrolling if scrolling is enabled
                // Returning false on ACTION_DOWN means this view is not sent the rest of that
                // gesture. Later actions only arrive here once a down has been accepted.
                handled = scrollEnabled && super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:// For all cases besides a down action, enable the superclass
                handled = super.onTouchEvent(event);
                break;
        }

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This local shadows the field. The field latches true the first time an intercept check
        // runs with scrolling enabled, and nothing resets it.
        boolean intercepted = false;
        if (scrollEnabled) {
            this.intercepted = true;
            intercepted = super.onInterceptTouchEvent(ev);
        }
        return intercepted;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until the latch is set, each measure pass jumps back to the top.
        if (!intercepted) {
            scrollTo(0,0);
        }
    }
}
