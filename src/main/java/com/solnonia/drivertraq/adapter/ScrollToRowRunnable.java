package com.solnonia.drivertraq.adapter;

/**
 * Runs later on the click's handler, so it reads the card's top at that time.
 */
class ScrollToRowRunnable implements Runnable {

    final ExpandToggleListener expandToggle;

    ScrollToRowRunnable(ExpandToggleListener expandToggle) {
        this.expandToggle = expandToggle;
    }

    @Override
    public void run() {
        // Scroll the list by the card's top offset so the expanded card comes into view.
        expandToggle.owner.context.recyclerView.smoothScrollBy(0, expandToggle.view.getTop());
    }
}
