/*
 * Normalises and reads the vehicles-used value, which may be a plain id, a JSON array, or a JSON
 * object holding a VehiclesUsed array. toJsonArrayIfNeeded wraps plain values, parseVehicles reads
 * either JSON form into id strings, and moveToFront keeps the most recent vehicle first.
 */
package com.solnonia.drivertraq.codec;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclesUsedUtil {

    public static String toJsonArrayIfNeeded(String value) {
        String vehiclesUsed = value;
        // Any text that parses as neither form is wrapped in an array; for example, T12 becomes
        // ["T12"].
        if (!isJsonObject(vehiclesUsed) && !isJsonArray(vehiclesUsed)) {
            List<String> vehicles = new ArrayList<String>();
            vehicles.add(value);
            vehiclesUsed = toJsonString(vehicles);
        }
        return vehiclesUsed;
    }

    /**
     * Changes and returns the given list. A blank or null vehicle leaves it unchanged, and an
     * existing entry is moved rather than duplicated, so [A, B] with B gives [B, A].
     */
    public static List<String> moveToFront(List<String> vehiclesUsed, String vehicle) {

        if(vehicle != null && !TextUtils.isEmpty(vehicle.trim())) {
            if(vehiclesUsed.contains(vehicle)) {
                vehiclesUsed.remove(vehicle);
            }
            vehiclesUsed.add(0, vehicle);
        }
        return vehiclesUsed;
    }

    private static boolean isJsonObject(String vehiclesUsed) {
        boolean isJSON = true;
        try {
            new JSONObject(vehiclesUsed);
        } catch (JSONException e) {
            isJSON = false;
        }
        return isJSON;
    }

    private static boolean isJsonArray(String vehiclesUsed) {
        boolean isJSON = true;
        try {
            new JSONArray(vehiclesUsed);
        } catch (JSONException e) {
            isJSON = false;
        }
        return isJSON;
    }

    public static List<String> parseVehicles(String vehiclesUsed) {

        List<String> vehicles;
        // A blank string gives an empty list and a parse failure gives null, so callers must
        // handle both.
        if (TextUtils.isEmpty(vehiclesUsed.trim())) {
            vehicles = new ArrayList<String>();
        }else {
            try {
                if (isJsonObject(vehiclesUsed)) {
                    // A missing VehiclesUsed key yields a null array, which parseJsonArray turns
                    // into an empty list.
                    vehicles = parseJsonArray(new JSONObject(vehiclesUsed).optJSONArray("VehiclesUsed"));
                } else {
                    vehicles = parseJsonArray(new JSONArray(vehiclesUsed));
                }
            } catch (JSONException e) {
                vehicles = null;
                Log.e("VehiclesUsedUtil",e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return vehicles;
    }

    private static List<String> parseJsonArray(JSONArray arr) {
        List<String> vehicles = new ArrayList<String>();
        for(int i=0,len=arr == null ? 0 : arr.length();i<len;i++){
            JSONObject obj = arr.optJSONObject(i);
            // Elements may be objects, read by their id field, or plain values, read as strings.
            if(obj != null) {
                vehicles.add(obj.optString("id"));
            }else{
                vehicles.add(arr.optString(i));
            }
        }
        return vehicles;
    }

    public static String toJsonString(List<String> vehicles) {
        return new JSONArray(vehicles).toString();
    }
}
