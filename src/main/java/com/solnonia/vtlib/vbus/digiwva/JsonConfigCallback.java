package com.solnonia.vtlib.vbus.digiwva;

import com.b.a.a.aa;

/**
 * Ends every JSON step. Any error becomes the same generic recoverable error, so the original
 * cause is not passed on. On success it runs onConfigured and then proceed.
 */
class JsonConfigCallback extends aa<Void> {

    final JsonConfigStep step;

    JsonConfigCallback(JsonConfigStep step) {
        super();
        this.step = step;
    }

    @Override
    public void a(Throwable error, Void face) {
        if (error != null) {
            step.configurator2.listener.onConfigError(
                    new ConfigException("An error occurred while configuring the web service.", true)
            );
        } else {
            step.onConfigured();
            step.proceed();
        }
    }

}
