/*
 * Stores one preference for a user as a key plus a single string value tagged with a PrefType.
 * Each typed constructor converts its value to text and sets the matching tag, while the typed
 * getters parse that text back. The typed setters only replace the text and leave prefType
 * unchanged, so the caller keeps tag and value in step.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.hoslib.model.impl.PrefType;

/**
 * UserPreference class represents user's preferences.
 */
public class UserPreference extends Model implements IUserPreference {

    private static final long serialVersionUID = 1L;

    private String key;
    private long userId;
    private PrefType prefType;
    private String stringVal;

    public UserPreference() { }

    /**
     * The literal argument picks the constructor: 5L gives LONG_PREF with "5", while a plain 5
     * chooses the int constructor and INT_PREF.
     */
    public UserPreference(String key, long longVal, long userId) {

        this.key = key;
        this.stringVal = String.valueOf(longVal);
        this.userId = userId;
        this.prefType = PrefType.LONG_PREF;
    }

    public UserPreference(String key, boolean boolVal, long userId) {

        this.key = key;
        this.stringVal = String.valueOf(boolVal);
        this.userId = userId;
        this.prefType = PrefType.BOOL_PREF;
    }

    public UserPreference(String key, int intVal, long userId) {

        this.key = key;
        this.stringVal = String.valueOf(intVal);
        this.userId = userId;
        this.prefType = PrefType.INT_PREF;
    }

    public UserPreference(String key, String stringVal, long userId) {

        this.key = key;
        this.stringVal = stringVal;
        this.userId = userId;
        this.prefType = PrefType.STRING_PREF;
    }

    @Override
    public String getKey() {

        return key;
    }

    @Override
    public UserPreference setKey(String key) {

        this.key = key;
        return this;
    }

    @Override
    public long getUserId() {

        return userId;
    }

    @Override
    public UserPreference setUserId(long userId) {

        this.userId = userId;
        return this;
    }

    @Override
    public PrefType getPrefType() {

        return prefType;
    }

    @Override
    public UserPreference setPrefType(PrefType prefType) {

        this.prefType = prefType;
        return this;
    }

    @Override
    public int getIntVal() {

        // Parses on each call; a non-numeric or out-of-range value throws NumberFormatException. A
        // long preference holding "5" also reads back as 5 here.
        return Integer.parseInt(stringVal);
    }

    @Override
    public UserPreference setIntVal(int val) {

        // prefType is not touched, so a preference built as STRING_PREF stays tagged that way
        // after this call.
        this.stringVal = String.valueOf(val);
        return this;
    }

    @Override
    public long getLongVal() {

        // Throws NumberFormatException when the stored text is not a valid long, including null.
        return Long.parseLong(stringVal);
    }

    @Override
    public UserPreference setLongVal(long val) {

        this.stringVal = String.valueOf(val);
        return this;
    }

    @Override
    public String getStringVal() {

        return stringVal;
    }

    @Override
    public UserPreference setStringVal(String val) {

        this.stringVal = val;
        return this;
    }

    @Override
    public boolean getBoolVal() {

        // Yields true only for "true" in any letter case; null or any other text, such as "1" or
        // "yes", gives false rather than an error.
        return Boolean.parseBoolean(stringVal);
    }

    @Override
    public UserPreference setBoolVal(boolean val) {

        this.stringVal = String.valueOf(val);
        return this;
    }
}
