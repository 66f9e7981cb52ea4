/*
 * Converts objects to and from bytes with standard Java serialization. Any failure is logged and
 * turns into a null result rather than an exception.
 */
package com.solnonia.vtlib.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializationUtils {
    public static byte[] serialize(Object obj) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        byte[] bytes = null;

        try {
            ObjectOutput objectOut = new ObjectOutputStream(byteOut);
            objectOut.writeObject(obj);
            // Closing flushes the stream's buffer, so toByteArray must come after it or the bytes
            // could be incomplete.
            objectOut.close();

            bytes = byteOut.toByteArray();
        } catch (IOException e) {
            Log.e("serializeObject", "error", e);
        }

        return bytes;
    }

    public static Object deserialize(byte[] bytes) {
        Object object = null;

        try {
            ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // The caller must cast the result; a class that cannot be found yields null with a log
            // entry.
            object = objectIn.readObject();
            objectIn.close();

        } catch (ClassNotFoundException e) {
            Log.e("deserializeObject", "class not found error", e);
        } catch (IOException e) {
            Log.e("deserializeObject", "io error", e);
        }

        return object;
    }
}
