// Stand-in for the vehicle-adapter device library: listener for the state of a client's event
// channel. b(..) is told when the channel is lost; a(..) reopens it after a delay.
package com.b.a.a;

import android.os.Handler;
import android.os.Looper;

import com.b.a.a_2;

public class c {

    public void b(a_2 device, int port) {
    }

    public final void a(a_2 device, long delayMillis, int port) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> device.a(port, this), delayMillis);
    }
}
