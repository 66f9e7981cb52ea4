package com.solnonia.vtlib.tracking;

import java.util.Set;

/**
 * Posted to the main looper, so listeners may update their views.
 */
class FixNotice implements Runnable {
    final Set<FixListener> listeners;
    final PositionFix fix;

    FixNotice(Set<FixListener> listeners, PositionFix fix) {
        this.listeners = listeners;
        this.fix = fix;
    }

    @Override
    public void run() {
        for (FixListener listener : listeners) {
            listener.onFix(fix);
        }
    }
}
