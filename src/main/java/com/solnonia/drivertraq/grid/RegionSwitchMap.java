/*
 * Maps each Region ordinal to a case number: 1 for USA, 2 for Canada, and 0 for any other region.
 */
package com.solnonia.drivertraq.grid;

import com.solnonia.hoslib.model.impl.Region;

class RegionSwitchMap {
    static final int[] $SwitchMap$com$solnonia$hoslib$model$impl$Region = new int[Region.values().length];

    static {
        // A missing Region constant raises NoSuchFieldError, which is caught, so class
        // initialization still succeeds and that slot stays 0.
        try {
            $SwitchMap$com$solnonia$hoslib$model$impl$Region[Region.USA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solnonia$hoslib$model$impl$Region[Region.Canada.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
