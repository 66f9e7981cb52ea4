/*
 * Posted by the warning controller, this runnable broadcasts the kill intent once the one-minute
 * delay has passed.
 */
package com.solnonia.vtlib.vbus.service;

class AudibleWarningTimeoutTask implements Runnable {
    final AudibleWarningController audibleWarning;

    AudibleWarningTimeoutTask(AudibleWarningController audibleWarning) {
        this.audibleWarning = audibleWarning;
    }

    @Override
    public void run() {
        audibleWarning.killAudibleWarning();
    }
}
