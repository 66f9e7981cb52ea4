/*
 * Opens or closes a card when its header is tapped. The listener flips the row's selected flag and
 * rebinds the body first. When expanding, it shows the body at wrap-content height and posts a
 * scroll that brings the card into view. When collapsing, it shrinks the body to zero over 200 ms
 * with ExpandCollapseAnimation.
 */
package com.solnonia.drivertraq.adapter;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

class ExpandToggleListener implements View.OnClickListener {

    final DailyLogViewHolder owner;
    final LogCardAdapter context;
    /**
     * The card's root view. ScrollToRowRunnable scrolls the list by its top offset.
     */
    final View view;

    ExpandToggleListener(DailyLogViewHolder owner, LogCardAdapter context, View view) {
        this.owner = owner;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        // This holds the state before the tap, so true means the card is now collapsing.
        boolean expanded = owner.row.isSelected();
        owner.row.setSelected(!expanded);

        // Runs after the flip, so an expanding card's body is filled before it is shown. For a
        // collapsing card the call does nothing.
        owner.bindCycle();

        Handler scrollHandler = new Handler();

        if (!expanded) {
            // The params are replaced with WRAP_CONTENT because a previous collapse left a fixed
            // height of 0 in them.
            owner.expandableContent.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            owner.expandableContent.setVisibility(View.VISIBLE);
            // Posted rather than run at once, so the scroll happens on a later turn of the main
            // thread, after the body has been made visible.
            scrollHandler.postDelayed(new ScrollToRowRunnable(this), 2L);
        } else {
            Animation animation = new ExpandCollapseAnimation(
                    owner,
                    owner.expandableContent.getHeight(),
                    0);
            animation.setDuration(200L);
            animation.setInterpolator(new LinearInterpolator());
            owner.expandableContent.startAnimation(animation);
        }
    }
}
