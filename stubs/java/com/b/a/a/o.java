// Stand-in for the vehicle-adapter device library: a vehicle bus of the adapter.
package com.b.a.a;

public enum o {
    CAN0,
    CAN1
}
