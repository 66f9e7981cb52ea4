/*
 * First step of the stationary sequence. start posts its task on the processor's timer handler
 * with a three-second (3000 ms) delay. If cancel runs within that window the task is removed, and
 * the driving flag is never cleared.
 */
package com.solnonia.vtlib.vbus.service;

import org.joda.time.Duration;

class ThreeSecondStationaryTimer extends StationaryTimerStep {
    final VbusDataProcessor service;
    /**
     * The same instance is posted and removed, which removeCallbacks needs in order to find it.
     */
    private Runnable threeSecondRunnable = new ThreeSecondStationaryTask(this);

    public ThreeSecondStationaryTimer(VbusDataProcessor owner, StationaryTimerSequence sequence) {
        super(owner, sequence);
        this.service = owner;
    }

    @Override
    protected void start() {
        this.service.timerHandler.postDelayed(this.threeSecondRunnable, Duration.standardSeconds(3).getMillis());
    }

    @Override
    public void cancel() {
        this.service.timerHandler.removeCallbacks(threeSecondRunnable);
    }
}
