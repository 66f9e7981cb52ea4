/*
 * Base for one step of a stationary timer sequence. Subclasses schedule their work in start and
 * undo it in cancel, and they call advance to pass control to the sequence's next step.
 */
package com.solnonia.vtlib.vbus.service;

abstract class StationaryTimerStep {
    final VbusDataProcessor owner;
    StationaryTimerSequence sequence;


    public StationaryTimerStep(VbusDataProcessor owner, StationaryTimerSequence sequence) {
        this.owner = owner;
        this.sequence = sequence;
    }

    protected void advance() { sequence.advance(); }
    protected abstract void start();

    public abstract void cancel();
}
