/*
 * A user's preference, keyed by a string, with a PrefType and separate boolean, string, int and
 * long values. Every setter returns the preference, so calls can chain.
 */
package com.solnonia.hoslib.model;

import com.solnonia.hoslib.model.impl.PrefType;

import java.io.Serializable;

public interface IUserPreference extends IModel, Serializable
{
    String getKey();

    PrefType getPrefType();

    boolean getBoolVal();

    String getStringVal();

    int getIntVal();

    long getLongVal();

    long getUserId();

    IUserPreference setKey(String key);

    IUserPreference setPrefType(PrefType prefType);

    IUserPreference setBoolVal(boolean boolVal);

    IUserPreference setStringVal(String stringVal);

    IUserPreference setIntVal(int intVal);

    IUserPreference setLongVal(long longVal);

    IUserPreference setUserId(long userId);
}
