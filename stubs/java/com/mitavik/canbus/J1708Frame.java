// Stand-in for the CAN vendor library: one J1708 frame (the native layer is not part of this build).
package com.mitavik.canbus;

public class J1708Frame {
}
