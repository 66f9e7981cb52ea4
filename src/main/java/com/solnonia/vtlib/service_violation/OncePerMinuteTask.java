/*
 * Executor job that runs the per-minute violation check, skipping it for an unidentified-driver
 * account.
 */
package com.solnonia.vtlib.service_violation;

class OncePerMinuteTask implements Runnable {
    final ViolationHosEngine engine;

    OncePerMinuteTask(ViolationHosEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (!engine.account.isUnidentifiedDriver())
            engine.notifyNewViolations();
    }
}
