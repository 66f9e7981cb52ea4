package com.solnonia.vtlib.vbus.manager;

import com.solnonia.vtlib.model.impl.VbusData;

import java.util.ArrayList;

/**
 * Assembles a VbusData instance out of frames received from the Geometris BLE adapter.
 */
class FrameAssembler {
    final GeometrisVbusManager manager;
    public VbusData data;
    StringBuilder vinBuilder;
    private ArrayList<Byte> receivedTypes;
    private boolean complete;

    public FrameAssembler(GeometrisVbusManager manager) {
        this.manager = manager;
        data = null;
        vinBuilder = new StringBuilder();
        receivedTypes = new ArrayList<>();
        data = new VbusData().setManagerName("GeometrisManager");
        complete = false;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Byte.equals compares values, so repeated types count once. Completion needs no VIN.
     */
    public void recordFrameType(Byte type) {
        if (!receivedTypes.contains(type)) {
            receivedTypes.add(type);
        }

        // should we say that the vin has to be present before it's complete?
        if (receivedTypes.size() >= 7) {
            complete = true;
        }
    }

    /**
     * A VIN comes in two parts: type 0 is put in front and type 1 is appended. Two type 0 chunks
     * "AB" then "CD" give "CDAB". A type 1 with an empty builder is discarded.
     */
    public void appendVinChunk(Byte frameType, String s) {
        if (frameType == 0) {
            // This might be the start of the VIN; insert it at the beginning of the string if the length is > 0;
            if (s.length() > 0) {
                vinBuilder.insert(0, s);
            }
        } else if (frameType == 1) {
            // This might be the end of the VIN or it might be something else; just append it if the builder is not empty
            if (vinBuilder != null)
                if (vinBuilder.length() > 0) {
                    vinBuilder.append(s);

                    // A leading '-' keeps the assembled text out of data.
                    if (vinBuilder.charAt(0) != '-') {
                        if (data != null) {
                            data.setVin(vinBuilder.toString());
                        }
                    }
                }

            // no matter what happens, re-initialize the builder in case there is another VIN in the pipe
            vinBuilder = new StringBuilder(35);
        }
    }
}
