/*
 * An ExpandableListView that, when fitToContent is true, sets its height to the summed height of
 * its adapter rows. This lets it sit inside a scrolling parent without scrolling itself. When
 * inflated from XML, fitting is turned off on large and xlarge screens. The code-only constructor
 * leaves it on.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

public class NestedExpandableListView extends ExpandableListView {

    /**
     * Added to the final height after any clamping. Nothing in this class changes it from 0.
     */
    private int extraHeight = 0;
    private boolean fitToContent = true;

    public NestedExpandableListView(Context context) {
        super(context, null);
    }

    public NestedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        fitToContent = !isLargeScreen();
    }

    private boolean isLargeScreen() {
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Measure the height of all list children
     *
     * @param adapter
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     *
     * @return height of the first 500 children + dividers
     */
    private int measureChildrenHeight(ListAdapter adapter, int widthMeasureSpec, int heightMeasureSpec) {
        int totalListHeight = 0;
        int i;
        // Measures at most 500 rows, so longer lists come out too short. One divider is counted
        // per measured row: 3 rows of 40 px with 2 px dividers give 120 + 6 = 126.
        for (i = 0; i < adapter.getCount() && i < 500; i++) {
            // Passing a null convertView makes the adapter build a new view for every row on every
            // measure pass.
            View childView = adapter.getView(i, null, this);

            if (childView instanceof ViewGroup) {
                // ViewGroup rows get WRAP_CONTENT list layout params before measuring.
                ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                childView.setLayoutParams(layoutParams);
            }

            // Each row is measured with the list's own specs, including the incoming height spec
            // and its mode.
            childView.measure(widthMeasureSpec, heightMeasureSpec);
            totalListHeight += childView.getMeasuredHeight();
        }
        return totalListHeight + (i * getDividerHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!fitToContent) {
            return; // No need to do anything, stick with the assigned values
        }

        int measuredHeight = 0;
        int measureSpecHeight = MeasureSpec.getMode(heightMeasureSpec);
        int providedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY keeps the height that super computed. Otherwise the content sum is used, and
        // AT_MOST clamps it: an AT_MOST of 300 with content of 450 gives 300, while UNSPECIFIED
        // gives 450.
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

        setMeasuredDimension(getMeasuredWidth(), measuredHeight + extraHeight);
    }
}
