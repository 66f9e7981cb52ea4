/*
 * Runs the stationary timer steps in order. start resets to the first step, each step calls
 * advance when its work is done to start the next one, and advancing past the last step stops the
 * chain. cancel asks every step to cancel, whatever the current index.
 */
package com.solnonia.vtlib.vbus.service;

import java.util.ArrayList;
import java.util.List;

class StationaryTimerSequence {
    final VbusDataProcessor service;
    private List<StationaryTimerStep> steps;
    private int index;

    public StationaryTimerSequence(VbusDataProcessor service) {
        this.service = service;
        this.steps = new ArrayList<>();
        this.index = (0);
        // The three-second step advances into the on-duty confirmation step.
        steps.add(new ThreeSecondStationaryTimer(service, this)); //3 second stationary timer will start the 5 minute stationary timer
        steps.add(new OnDutyConfirmTimer(service, this));
    }

    public void start() {
        // Resetting here lets the sequence run again after a partial or finished run.
        index = 0;
        steps.get(index).start();
    }

    public void cancel() {
        for (StationaryTimerStep step : steps) {
            step.cancel();
        }
    }

    public void advance() {
        index++;

        // With two steps, index 2 ends the chain; index stays past the end until start resets it.
        if (index < steps.size()) {
            steps.get(index).start();
        }
    }
}
