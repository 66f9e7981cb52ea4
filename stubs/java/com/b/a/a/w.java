// Stand-in for the vehicle-adapter device library: listener for the vehicle-data events of one
// field. a() tells whether to be called on the main thread (the default) or on the worker thread.
package com.b.a.a;

public abstract class w {

    public abstract void a(v event);

    public boolean a() {
        return true;
    }
}
