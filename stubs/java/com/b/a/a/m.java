// Stand-in for the vehicle-adapter device library: kind of a vehicle-data event.
package com.b.a.a;

public enum m {
    SUBSCRIPTION,
    ALARM
}
