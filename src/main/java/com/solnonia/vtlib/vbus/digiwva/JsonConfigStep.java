package com.solnonia.vtlib.vbus.digiwva;

import org.json.JSONObject;

/**
 * Base for steps that send one JSON object. execute calls endpoint, then buildConfig, which
 * reports progress, and passes both to the shared client with a JsonConfigCallback. The client
 * must already be set by DeviceCheckStep.
 */
public abstract class JsonConfigStep extends ConfigStep {

    final WvaConfigurator configurator2;

    public JsonConfigStep(WvaConfigurator configurator, WvaConfigurator controller) {
        super(configurator, controller);
        configurator2 = configurator;
    }

    @Override
    protected void execute() {
        String url = endpoint();
        JSONObject content = buildConfig();
        configurator2.client.a(url, content, new JsonConfigCallback(this));
    }

    public abstract String endpoint();

    /**
     * Hook with no body, called before proceed after a successful send; none of the shown steps
     * override it.
     */
    public void onConfigured() {

    }

    public abstract JSONObject buildConfig();
}
