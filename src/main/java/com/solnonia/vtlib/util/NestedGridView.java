/*
 * A GridView whose height is rows times (tallest child height + 8) pixels. It uses the heights of
 * children from the previous layout and remembers the largest height it has seen.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NestedGridView extends GridView {

    private int maxChildHeight;

    public NestedGridView(Context context) {
        super(context);
    }

    public NestedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST);

        int height = 0;
        int rowCount;

        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                // getHeight() reflects the last layout, so on the first pass all children report
                // 0.
                if (height < getChildAt(i).getHeight()) {
                    height = getChildAt(i).getHeight();
                }
            }
        }

        // maxChildHeight only ever grows, so the rows never shrink after a tall child has
        // appeared.
        if (maxChildHeight < height) {
            maxChildHeight = height;
        }

        // Row count is the ceiling of children divided by columns: 7 children in 3 columns give 3
        // rows. Both branches give the same result for exact multiples.
        if ((getChildCount() % getNumColumns()) == 0) {
            rowCount = getChildCount() / getNumColumns();
        } else {
            rowCount = (int) Math.ceil((double) getChildCount() / (double) getNumColumns());
        }

        int measuredHeight = getMeasuredHeight();

        if (rowCount > 0) {
            measuredHeight = (maxChildHeight + 8) * rowCount;
        }

        // 0x00FFFFFF with AT_MOST gives super the largest size a MeasureSpec can carry. The
        // computed height then replaces super's height when there is at least one row.
        super.onMeasure(widthMeasureSpec, expandSpec);

        if (rowCount > 0) {
            setMeasuredDimension(getMeasuredWidth(), measuredHeight);
        }
    }

}
