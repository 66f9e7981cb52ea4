/*
 * Parcelable creator that rebuilds each SavedState by passing the parcel to SavedState's parcel
 * constructor, and allocates SavedState arrays.
 */
package com.solnonia.vtlib.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MultiSpinner's SavedState from a parcel.
 */
class SavedStateCreator implements Parcelable.Creator<SavedState> {

    @Override
    public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
