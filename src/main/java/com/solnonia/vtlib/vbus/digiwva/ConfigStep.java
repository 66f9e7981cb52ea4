package com.solnonia.vtlib.vbus.digiwva;

/**
 * Base of every setup step. execute starts the work, and proceed posts the advance through the
 * configurator's main-thread handler. Because of the post, the next step starts after the current
 * callback returns. Every shown constructor passes the same configurator for both arguments.
 */
public abstract class ConfigStep {

    final WvaConfigurator configurator;
    WvaConfigurator controller;

    public ConfigStep(WvaConfigurator configurator, WvaConfigurator controller) {
        this.configurator = configurator;
        this.controller = controller;
    }

    protected abstract void execute();

    public void proceed() {
        configurator.handler.post(new AdvanceRunnable(this));
    }

}
