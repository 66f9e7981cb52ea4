// Stand-in for the CAN vendor library: receives frames pushed by the native layer.
package com.mitavik.canbus;

public interface CanbusListener {
    void onPacketReceive(CanbusFrame packet);

    void onPacketReceiveJ1708(J1708Frame packet);
}
