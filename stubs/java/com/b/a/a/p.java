// Stand-in for the vehicle-adapter device library: which fault codes an alarm watches.
package com.b.a.a;

public enum p {
    ACTIVE,
    INACTIVE
}
