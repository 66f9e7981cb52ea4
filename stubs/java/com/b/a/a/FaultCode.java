// Stand-in for the vehicle-adapter device library: a diagnostic trouble code as the adapter reports it.
package com.b.a.a;

public class FaultCode {
    private final String code;

    public FaultCode(String code) {
        this.code = code;
    }

    public String a() {
        return code;
    }
}
