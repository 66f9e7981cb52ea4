// Stand-in for the vehicle-adapter device library (obfuscated names as its callers use them): the
// answer to one request, (error, result). a() tells whether to answer on the main thread (the
// default) or on the library's worker thread.
package com.b.a.a;

public abstract class aa<T> {

    public abstract void a(Throwable error, T result);

    public boolean a() {
        return true;
    }
}
