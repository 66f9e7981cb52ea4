package com.solnonia.vtlib.util;

import android.content.Context;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

    public ExpandedGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure with a very large AT_MOST height so the grid takes the full height of its items
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        // The grid reports the full height of all rows instead of scrolling. The >> 2 keeps the
        // size inside MeasureSpec's 30-bit size field.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
