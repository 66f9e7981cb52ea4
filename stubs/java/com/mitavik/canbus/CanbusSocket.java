// Stand-in for the CAN vendor library: a socket on one CAN/J1708 channel.
package com.mitavik.canbus;

public abstract class CanbusSocket {
    public abstract void open();

    public abstract void close();

    public abstract int getId();

    public abstract CanbusFrame read();

    public abstract J1708Frame readJ1708();

    public abstract void write(CanbusFrame packet);

    public abstract void writeJ1708(J1708Frame packet);

    public abstract void setFilters(CanbusSoftwareFilter[] filters);
}
