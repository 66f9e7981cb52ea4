package com.solnonia.drivertraq.codec;

import android.view.View;

/**
 * An implementation of {@link View.OnClickListener} which debounces the click listener in a
 * configurable window (150ms by default). Any click events received after the first one
 * within that window will be ignored.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private final long delayMillis;

    /**
     * Package-private so ClickResetRunnable can clear it.
     */
    int clickCount = 0;

    /**
     * Instantiates a new Base debounced on click listener.
     *
     * @param delayMillis the delay in milliseconds
     */
    public DebouncedClickListener(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Instantiates a new Base debounced click listener.
     */
    public DebouncedClickListener() {
        this(150L);
    }

    private final Runnable resetRunnable = new ClickResetRunnable(this);

    @Override
    public final void onClick(View view) {
        clickCount++;

        // Only the first click in a window reaches the handler; later clicks just raise the count.
        if (clickCount == 1) {
            try {
                onDebouncedClick(view);
            } finally {
                // Posted in finally, so clicks are accepted again after delayMillis even if the
                // handler throws.
                view.postDelayed(resetRunnable, delayMillis); // post a reset to pickup further click events to see whether they're additional clicks.
            }
        }
    }

    /**
     * Called when a debounced click was received.
     *
     * @param view the view
     */
    protected abstract void onDebouncedClick(View view);
}
