/*
 * Converts between violation sets and a JSON object that holds them in a "DriverViolations" array.
 * Each entry stores the rule type name, icon label, message, timestamp string, title and tooltip
 * text. fromJson reads the same field names that toJson writes, so a set written out can be read
 * back.
 */
package com.solnonia.vtlib.util;

import android.text.TextUtils;

import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.impl.DriverViolation;
import com.solnonia.hoslib.model.impl.DrivingRuleType;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViolationJson {

    public static SortedSet<IDriverViolation> fromJson(String violationJson) throws JSONException {
        // Null, empty or whitespace-only input gives an empty set instead of a parse error.
        if (violationJson == null || TextUtils.isEmpty(violationJson.trim())) {
            return new TreeSet<IDriverViolation>();
        }

        JSONObject dailyJson = new JSONObject(violationJson);

        return parseViolations(dailyJson);
    }


    private static SortedSet<IDriverViolation> parseViolations(JSONObject dailyJson) throws JSONException {
        // A TreeSet orders violations by IDriverViolation's natural ordering, and entries that
        // compare as equal are kept only once.
        SortedSet<IDriverViolation> violations = new TreeSet<>();
        JSONArray violationJsonArray = dailyJson.optJSONArray("DriverViolations");
        int length = violationJsonArray.length();

        for (int i = 0; i < length; i++) {
            violations.add(parseViolation(violationJsonArray.getJSONObject(i)));
        }

        return violations;
    }


    private static IDriverViolation parseViolation(JSONObject violationJson) {
        // A missing or unknown rule type name falls back to BREAK_DRIVE_HOURS, with a warning
        // logged by EnumParser.
        DrivingRuleType drivingRuleType = EnumParser.parseEnum(DrivingRuleType.class,
            violationJson.optString("drivingRuleType"), DrivingRuleType.BREAK_DRIVE_HOURS);
        // optString gives an empty string for a missing key, so absent text fields become empty
        // strings rather than errors.
        String iconLabel = violationJson.optString("iconLabel");
        String message = violationJson.optString("message");
        // Joda parses the string that toJson writes with DateTime.toString.
        DateTime timestamp = new DateTime(violationJson.optString("timestamp"));
        String title = violationJson.optString("title");
        String toolTipText = violationJson.optString("toolTipText");

        return new DriverViolation(
            iconLabel,
            drivingRuleType,
            message,
            timestamp,
            title,
            toolTipText
        );
    }

    public static String toJson(Set<IDriverViolation> violations) throws JSONException {
        JSONObject dailyJson = new JSONObject();
        JSONArray violationsJsonArray = new JSONArray();

        for (IDriverViolation violation : violations) {
            JSONObject json = violationToJson(violation);
            violationsJsonArray.put(json);
        }

        // The array is written even when the set is empty, so the output still has a
        // "DriverViolations" key.
        dailyJson.put("DriverViolations", violationsJsonArray);

        return dailyJson.toString();

    }

    private static JSONObject violationToJson(IDriverViolation violation) throws JSONException {
        JSONObject violationJson = new JSONObject();

        violationJson.put("drivingRuleType", violation.getDrivingRuleType().name())
            .put("iconLabel", violation.getIconLabel())
            .put("message", violation.getMessage())
            .put("timestamp", violation.getTimestamp().toString())
            .put("title", violation.getTitle())
            .put("toolTipText", violation.getToolTipText());

        return violationJson;
    }
}
