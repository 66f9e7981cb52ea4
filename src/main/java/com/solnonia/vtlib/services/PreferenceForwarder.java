/*
 * Passes every shared-preference change straight to the owning TrackingComponent's
 * onPreferenceChanged, so subclasses react by overriding that method instead of registering
 * listeners themselves.
 */
package com.solnonia.vtlib.services;

import android.content.SharedPreferences;

/**
 * Forwards SharedPreferences changes to the owning component.
 */
class PreferenceForwarder implements SharedPreferences.OnSharedPreferenceChangeListener {

    final TrackingComponent owner;

    PreferenceForwarder(TrackingComponent owner) {
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        owner.onPreferenceChanged(preferences, key);
    }
}
