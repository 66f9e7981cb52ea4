/*
 * Calls advance on the step's controller once the handler runs it on the main thread.
 */
package com.solnonia.vtlib.vbus.digiwva;

class AdvanceRunnable implements Runnable {

    final ConfigStep step;

    AdvanceRunnable(ConfigStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        step.controller.advance();
    }

}
