// Stand-in for the CAN vendor library: a software frame filter.
package com.mitavik.canbus;

public class CanbusSoftwareFilter {
}
