/*
 * Animates a card's expandable body from one height to another by rewriting its layout height on
 * each frame. The body is hidden whenever the height reaches zero or less, and shown otherwise.
 * ExpandToggleListener uses it to collapse a card from its current height to 0.
 */
package com.solnonia.drivertraq.adapter;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {

    private final int startHeight;
    /**
     * Stored as a delta so each frame is start + delta * t. It is negative when shrinking.
     */
    private final int heightDelta;
    final DailyLogViewHolder owner;

    public ExpandCollapseAnimation(
            DailyLogViewHolder owner,
            int startHeight,
            int endHeight
    ) {
        super();
        this.owner = owner;
        this.startHeight = startHeight;
        heightDelta = endHeight - startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // For example, a start of 300 and an end of 0 give 150 at t=0.5, and 0 at t=1, at which
        // point the body becomes GONE.
        int newHeight = (int) (startHeight + heightDelta * interpolatedTime);
        owner.expandableContent.getLayoutParams().height = newHeight;

        if (newHeight <= 0) {
            owner.expandableContent.setVisibility(View.GONE);
        } else {
            owner.expandableContent.setVisibility(View.VISIBLE);
        }
        // Changing the params object in place does not trigger a layout pass, so one is requested
        // on every frame.
        owner.expandableContent.requestLayout();
        Rect scrollBounds = new Rect();
        Point globalOffset = new Point();
        owner.expandableContent.getGlobalVisibleRect(scrollBounds, globalOffset);
    }

    /**
     * Returning true tells the framework that this animation changes the view's bounds.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
