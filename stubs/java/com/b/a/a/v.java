// Stand-in for the vehicle-adapter device library: one vehicle-data event.
package com.b.a.a;

public class v {
    private final m type;
    private final z value;

    public v(m type, z value) {
        this.type = type;
        this.value = value;
    }

    public m a() {
        return type;
    }

    public z c() {
        return value;
    }
}
