/*
 * Starts a FactSaveTask and returns at once, before the fact is stored.
 */
package com.solnonia.vtlib.util;

import android.content.Context;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.Fact;

public class FactSaver {

    public static void saveFact(Context context, Fact fact, IVtAccount account) {
        new FactSaveTask(fact, context, account).execute();
    }
}
