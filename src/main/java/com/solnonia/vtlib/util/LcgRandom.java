/*
 * Random subclass that draws its bits from a 48-bit linear congruential state; getInstance gives
 * each thread its own instance through RandomThreadLocal.
 */
package com.solnonia.vtlib.util;

import java.util.Random;

public class LcgRandom extends Random {
    private static final ThreadLocal<LcgRandom> instances = new RandomThreadLocal();
    private long seed;
    boolean seedLocked;

    /**
     * Random's constructor calls setSeed while seedLocked is still false, so that first seeding
     * succeeds; any later setSeed call throws.
     */
    LcgRandom() {
        this.seedLocked = true;
    }

    public static LcgRandom getInstance() {
        return instances.get();
    }

    public void setSeed(long seed) {
        if (this.seedLocked) {
            throw new UnsupportedOperationException();
        } else {
            this.seed = (seed ^ 25214903917L) & 281474976710655L;
        }
    }

    protected int next(int bits) {
        // The mask keeps the low 48 bits of the state, and the return takes the top bits of them,
        // e.g. 16 bits are shifted off when 32 are asked for.
        this.seed = 25214903917L * this.seed + 11L & 281474976710655L;
        return (int)(this.seed >>> 48 - bits);
    }

    /**
     * The result lies in [low, high): low 2, high 5 and nextDouble 0.5 give 3.5.
     */
    public double nextDoubleInRange(double low, double high) {
        if(low >= high) {
            throw new IllegalArgumentException();
        } else {
            return this.nextDouble() * (high - low) + low;
        }
    }
}
