/*
 * A ListView that can size itself to its content, like the expandable variant, when fitToContent
 * or forceExpand is set. fitToContent comes from the screen size, with an XML override for large
 * screens in portrait. forceExpand is set in code. The view registers itself as its own scroll and
 * touch listener. For adapters with more than 100 rows, it nudges the scroll position by one pixel
 * while scrollState equals SCROLL_STATE_FLING.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solnonia.vtlib.StyleableIds;

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {

    private boolean forceExpand = false;
    private int extraSpace = 0;
    /**
     * -1 matches none of the SCROLL_STATE constants.
     */
    private int scrollState = -1;
    private boolean fitToContent;

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setOnTouchListener(this);

        // This must be set before readAttributes, which ORs the attribute into it.
        fitToContent = !isLargeScreen();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.NestedListView, 0, 0);

        try {
            // The attribute is read as a plain integer and added as pixels after measuring.
            extraSpace = a.getInteger(StyleableIds.NestedListView_additionalSpace, 0);

            // In portrait on a large screen, fitToContent starts out false, so the result equals
            // this attribute. In other orientations, large screens keep fitToContent false.
            boolean showAllOnLargeLandscape = a.getBoolean(StyleableIds.NestedListView_showAllOnLargePortrait, false);

            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    if (isLargeScreen()) {
                        fitToContent = showAllOnLargeLandscape || fitToContent;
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

    /**
     * Returns this for chaining. It does not request a layout, so the change applies at the next
     * measure pass.
     */
    public NestedListView setForceExpand(boolean forceExpand) {
        this.forceExpand = forceExpand;
        return this;
    }

    /**
     * Measure the height of all list children
     *
     * @param adapter
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     *
     * @return height of the first 100 children + dividers
     */
    private int measureChildrenHeight(ListAdapter adapter, int widthMeasureSpec, int heightMeasureSpec) {
        int totalListHeight = 0;
        int i;
        // The cap here is 100 rows, while the expandable variant uses 500.
        for (i = 0; i < adapter.getCount() && i < 100; i++) {
            View childView = adapter.getView(i, null, this);

            if (childView instanceof ViewGroup) {
                ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                childView.setLayoutParams(layoutParams);
            }

            childView.measure(widthMeasureSpec, heightMeasureSpec);
            totalListHeight += childView.getMeasuredHeight();
        }
        return totalListHeight + (i * getDividerHeight());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The threshold of 100 matches the row cap used in measureChildrenHeight.
        if (getAdapter() != null && getAdapter().getCount() > 100) {
            if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                scrollBy(0, -1);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fitting runs when either flag is true.
        if (!(fitToContent || forceExpand)) {
            return; // No need to do anything, stick with the assigned values
        }

        int measuredHeight = 0;
        int measureSpecHeight = MeasureSpec.getMode(heightMeasureSpec);
        int providedHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (measureSpecHeight == MeasureSpec.EXACTLY) {
            measuredHeight = getMeasuredHeight();
        } else {
            ListAdapter listAdapter = getAdapter();
            if (listAdapter != null && !listAdapter.isEmpty()) {
                measuredHeight = measureChildrenHeight(listAdapter, widthMeasureSpec, heightMeasureSpec);
            }

            if (measureSpecHeight == MeasureSpec.AT_MOST && measuredHeight > providedHeight) {
                measuredHeight = providedHeight;
            }
        }

        // extraSpace is added after the AT_MOST clamp, so the result can exceed the provided
        // height.
        setMeasuredDimension(getMeasuredWidth(), measuredHeight + extraSpace);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Nudges the list by one pixel in the direction opposite to onScroll, under the same
        // conditions.
        if (getAdapter() != null && getAdapter().getCount() > 100) {
            if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                scrollBy(0, 1);
            }
        }

        // Return false to not consume the event
        return false;
    }
}
