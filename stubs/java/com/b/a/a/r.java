// Stand-in for the vehicle-adapter device library: listener for fault-code events.
package com.b.a.a;

public abstract class r {

    public abstract void a(q event);
}
