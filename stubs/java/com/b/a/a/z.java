// Stand-in for the vehicle-adapter device library: one sampled vehicle-data value.
package com.b.a.a;

import org.joda.time.DateTime;

public class z {
    private final Double value;
    private final DateTime time;

    public z(Double value, DateTime time) {
        this.value = value;
        this.time = time;
    }

    public Double a() {
        return value;
    }

    public DateTime b() {
        return time;
    }
}
