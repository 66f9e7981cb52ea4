package com.solnonia.drivertraq.codec;

/**
 * Clears the click count of the owning listener.
 */
class ClickResetRunnable implements Runnable {
    final DebouncedClickListener owner;

    /**
     * Instantiates a new Click reset runnable.
     *
     * @param owner the owner
     */
    ClickResetRunnable(DebouncedClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reopens the owner so its next click is handled.
        owner.clickCount = 0;
    }
}
