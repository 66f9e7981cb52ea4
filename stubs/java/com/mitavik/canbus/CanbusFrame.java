// Stand-in for the CAN vendor library: one CAN frame (the native layer is not part of this build).
package com.mitavik.canbus;

public class CanbusFrame {
}
