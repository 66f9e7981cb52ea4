// Stand-in for the vehicle-adapter device library: one fault-code event.
package com.b.a.a;

public class q {
    private final FaultCode code;

    public q(FaultCode code) {
        this.code = code;
    }

    public FaultCode c() {
        return code;
    }
}
