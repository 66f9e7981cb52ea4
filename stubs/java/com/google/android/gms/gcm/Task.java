// Stand-in for Google Play services GCM: a job for GcmNetworkManager, named by its service and tag.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_ANY = 2;

    final String serviceName;
    final String tag;
    final Bundle extras;
    final boolean updateCurrent;
    final int requiredNetwork;

    Task(String serviceName, String tag, Bundle extras, boolean updateCurrent, int requiredNetwork) {
        if (serviceName == null || tag == null) {
            throw new IllegalArgumentException("A task needs a service and a tag");
        }
        this.serviceName = serviceName;
        this.tag = tag;
        this.extras = extras != null ? extras : new Bundle();
        this.updateCurrent = updateCurrent;
        this.requiredNetwork = requiredNetwork;
    }
}
