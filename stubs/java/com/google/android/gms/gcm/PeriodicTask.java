// Stand-in for Google Play services GCM: a task run again every period (seconds).
package com.google.android.gms.gcm;

import android.os.Bundle;

public class PeriodicTask extends Task {
    final long periodSeconds;

    PeriodicTask(Builder b) {
        super(b.service, b.tag, b.extras, b.updateCurrent, b.requiredNetwork);
        if (b.periodSeconds <= 0) {
            throw new IllegalArgumentException("A periodic task needs a period");
        }
        periodSeconds = b.periodSeconds;
    }

    public static class Builder {
        private long periodSeconds = -1;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private String service;
        private String tag;
        private Bundle extras;
        private boolean updateCurrent;

        /**
         * Google Play services may run a periodic task anywhere in a flex window that ends with
         * each period, but this stub's scheduler waits the full period.
         */
        public Builder setPeriod(long seconds) { periodSeconds = seconds; return this; }

        /** Tasks live as long as the process; none outlives it. */
        public Builder setPersisted(boolean persisted) { return this; }

        public Builder setRequiredNetwork(int state) { requiredNetwork = state; return this; }

        public Builder setService(Class<? extends GcmTaskService> service) { this.service = service.getName(); return this; }

        public Builder setTag(String tag) { this.tag = tag; return this; }

        public Builder setExtras(Bundle extras) { this.extras = extras; return this; }

        public Builder setUpdateCurrent(boolean updateCurrent) { this.updateCurrent = updateCurrent; return this; }

        public PeriodicTask build() { return new PeriodicTask(this); }
    }
}
