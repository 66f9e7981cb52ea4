/*
 * Bridges a native CAN/J1708 library to a blocking read API. Native code pushes received frames
 * into two bounded queues through the listener callbacks, and read and readJ1708 drain those
 * queues. Writes skip the queues and go straight to native send calls with the stored socket id.
 * open() must run before any frames arrive, because it registers this object as the native
 * callback.
 */
package com.mitavik.canbus;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class QBridgeCanbusSocket extends CanbusSocket implements CanbusListener{
    private final static String TAG = "CanbusSocket";

    /**
     * Buffers up to 2000 CAN frames between the native callback and readers; the J1708 queue below
     * has the same bound.
     */
    BlockingQueue<CanbusFrame> mQueue = new LinkedBlockingQueue<CanbusFrame>(2000);
    BlockingQueue<J1708Frame> mQueueJ1708 = new LinkedBlockingQueue<J1708Frame>(2000);
    private int mSocket;

    protected QBridgeCanbusSocket(int socket) {
        mSocket = socket;
    }

    @Override
    public CanbusFrame read() {
        CanbusFrame packet = null;
        try {
            // take blocks until a frame arrives; on interrupt the flag is restored and null is
            // returned.
            packet = mQueue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "read queue error !!");
            e.printStackTrace();
        }
        return packet;
    }

    @Override
    public J1708Frame readJ1708() {
        J1708Frame packet = null;
        try {
            packet = mQueueJ1708.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "read j1708 queue error");
            e.printStackTrace();
        }
        return packet;
    }

    @Override
    public void onPacketReceive(CanbusFrame packet) {
        // offer never blocks, so once 2000 frames are waiting each new frame is discarded and only
        // logged.
        if (!mQueue.offer(packet)) {
            Log.e(TAG, "Unable to put frame, dropping.");
        }
    }

    @Override
    public void onPacketReceiveJ1708(J1708Frame packet) {
        if (!mQueueJ1708.offer(packet)) {
            Log.e(TAG, "Unable to put frame, dropping.");
        }
    }

    @Override
    public void write(CanbusFrame packet) {
        send(mSocket, packet);
    }

    @Override
    public void writeJ1708(J1708Frame packet) {
        sendJ1708(mSocket, packet);
    }

    @Override
    public void open() {
        setPacketListener(this);
    }

    @Override
    public void close() {
        return;
    }

    @Override
    public int getId() {
        return mSocket;
    }

    private void setPacketListener(CanbusListener listener){
        registerCallback(listener);
    }

    @Override
    public void setFilters(CanbusSoftwareFilter[] filters) {
        // Software filtering is rejected on every call, whatever the filters.
        throw new IllegalArgumentException("Software filter not supported");
    }

    static {
        // Runs once when the class loads, before any native method below can be called.
        System.loadLibrary("canbus");
    }

    private native int registerCallback(CanbusListener callback);

    private native int send(int fd, CanbusFrame packet);

    private native int sendJ1708(int fd, J1708Frame packet);
}
