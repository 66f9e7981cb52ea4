/*
 * Supplies each thread with its own LcgRandom, created on that thread's first get.
 */
package com.solnonia.vtlib.util;

final class RandomThreadLocal extends ThreadLocal<LcgRandom> {
    RandomThreadLocal() {
    }

    protected LcgRandom initialValue() {
        return this.createRandom();
    }

    protected LcgRandom createRandom() {
        return new LcgRandom();
    }
}
