/*
 * Builds a hash code by folding values into a running total: each value multiplies the total by a
 * fixed odd multiplier and adds its own contribution. Arrays contribute element by element, a null
 * value or null array adds zero after the multiplication, and any object that is not an array adds
 * its own hashCode. Example with the default seeds: a(5) gives 17*37+5 = 634; int overflow wraps
 * silently.
 */
package org.apache.a.b.a;

import java.util.Set;

public class b {

    private static final ThreadLocal<Set<Object>> a = new ThreadLocal();
    private final int b;
    private int c = 0;

    public b() {
        b = 37;
        c = 17;
    }

    /**
     * Both seeds must be odd, or Validate.isTrue throws IllegalArgumentException with the given
     * message; for example, (17, 37) matches the no-argument constructor.
     */
    public b(int initialNonZeroOddNumber, int multiplierNonZeroOddNumber) {
        org.apache.commons.lang3.Validate.isTrue(initialNonZeroOddNumber % 2 != 0, "HashCodeBuilder requires an odd initial value");
        org.apache.commons.lang3.Validate.isTrue(multiplierNonZeroOddNumber % 2 != 0, "HashCodeBuilder requires an odd multiplier");
        this.b = multiplierNonZeroOddNumber;
        c = initialNonZeroOddNumber;
    }

    // java primitives

    public b a(boolean value) {
        // true contributes 0 and false contributes 1, so starting from 634, a(true) gives 634*37 =
        // 23458.
        c = c * b + (value ? 0 : 1);
        return this;
    }

    public b a(boolean[] array) {
        // An empty array leaves the total unchanged, whereas null still multiplies it by the
        // multiplier.
        if (array == null) c *= b;
        else {
            for (boolean element : array) a(element);
        }
        return this;
    }

    public b a(byte value) {
        c = c * b + value;
        return this;
    }

    public b a(byte[] array) {
        if (array == null) c *= b;
        else {
            for (byte element : array) a(element);
        }
        return this;
    }

    public b a(char value) {
        c = c * b + value;
        return this;
    }

    public b a(char[] array) {
        if (array == null) c *= b;
        else {
            for (char element : array) a(element);
        }
        return this;
    }

    public b a(double value) {
        // Hashes the raw bit pattern through the long overload.
        return a(Double.doubleToLongBits(value));
    }

    public b a(double[] array) {
        if (array == null) c *= b;
        else {
            for (double element : array) a(element);
        }
        return this;
    }

    public b a(float value) {
        c = c * b + Float.floatToIntBits(value);
        return this;
    }

    public b a(float[] array) {
        if (array == null) c *= b;
        else {
            for (float element : array) a(element);
        }
        return this;
    }

    public b a(int value) {
        c = c * b + value;
        return this;
    }

    public b a(int[] array) {
        if (array == null) c *= b;
        else {
            for (int element : array) a(element);
        }
        return this;
    }

    public b a(long value) {
        // Folds the high half into the low half with a signed shift: 1L<<32 contributes 1, and -1L
        // contributes 0 because both halves are all ones.
        c = c * b + ((int) (value ^ (value >> 32)));
        return this;
    }

    public b a(long[] array) {
        if (array == null) c *= b;
        else {
            for (long element : array) a(element);
        }
        return this;
    }

    /**
     * Arrays are dispatched by element type to the matching overload, so separate array instances
     * with the same contents hash alike; reference arrays, including nested ones, go through
     * a(Object[]) and recurse back here.
     */
    public b a(Object object) {
        if (object == null) c *= b;
        else {
            Class oclazz = object.getClass();

            if (oclazz.isArray()) {
                if (object instanceof long[]) a((long[]) object);
                else if (object instanceof int[]) a((int[]) object);
                else if (object instanceof short[]) a((short[]) object);
                else if (object instanceof char[]) a((char[]) object);
                else if (object instanceof byte[]) a((byte[]) object);
                else if (object instanceof double[]) a((double[]) object);
                else if (object instanceof float[]) a((float[]) object);
                else if (object instanceof boolean[]) a((boolean[]) object);
                else a((Object[]) object);
            } else {
                c = c * b + object.hashCode();
            }
        }
        return this;

    }

    public b a(Object[] array) {
        if (array == null) c *= b;
        else {
            for (Object element : array) a(element);
        }
        return this;
    }

    public b a(short value) {
        c = c * b + value;
        return this;
    }

    public b a(short[] array) {
        if (array == null) c *= b;
        else {
            for (short element : array) a(element);
        }
        return this;
    }

    /**
     * Appends a raw int exactly as a(int) does.
     */
    public b b(int value) {
        c = c * b + value;
        return this;
    }

    public int a() {
        return c;
    }

    public Integer b() {
        return a();
    }

    /**
     * Returns the running total, so two builders fed the same values in the same order report
     * equal hash codes.
     */
    @Override
    public int hashCode() {
        return a();
    }

}
