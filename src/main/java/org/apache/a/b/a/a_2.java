/*
 * Chained equality test that folds many comparisons into one boolean: each overload compares one
 * pair, and once any pair differs the flag stays false and every later call returns at once.
 * Object pairs fall back to equals, arrays of the same class are compared element by element
 * through the matching array overload, and nested object arrays recurse through a(Object, Object).
 * Callers chain the calls and then read the outcome with a() or b().
 */
package org.apache.a.b.a;

import java.util.Set;

public class a_2 {

    private static final ThreadLocal<Set<Object>> a = new ThreadLocal();
    /**
     * Running result; it starts true and every write except b(boolean) happens only while it is
     * still true, so after the first mismatch it cannot become true again through the comparison
     * methods.
     */
    private boolean b = true;

    /**
     * Folds in a result computed by the caller: it is taken only while the flag is still true, so
     * a(false) sticks and a(true) changes nothing.
     */
    public a_2 a(boolean parameter) {
        if (b) b = parameter;
        return this;
    }

    /**
     * Identical references, including two nulls, count as equal with no further check, and exactly
     * one null is a mismatch. A non-array left side uses its own equals, while a left array
     * against a non-array fails the class check. Example: new int[]{1,2} against new int[]{1,3}
     * has the same class, goes to the int[] overload, and turns false at index 1.
     */
    public a_2 a(Object lhs, Object rhs) {
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null)  b(false);
                else if (!lhs.getClass().isArray()) b = lhs.equals(rhs);
                else if (lhs.getClass() != rhs.getClass()) b(false);
                else if (lhs instanceof long[]) a((long[]) lhs, (long[]) rhs);
                else if (lhs instanceof int[]) a((int[]) lhs, (int[]) rhs);
                else if (lhs instanceof short[]) a((short[]) lhs, (short[]) rhs);
                else if (lhs instanceof char[]) a((char[]) lhs, (char[]) rhs);
                else if (lhs instanceof byte[]) a((byte[]) lhs, (byte[]) rhs);
                else if (lhs instanceof double[]) a((double[]) lhs, (double[]) rhs);
                else if (lhs instanceof float[]) a((float[]) lhs, (float[]) rhs);
                else if (lhs instanceof boolean[]) a((boolean[]) lhs, (boolean[]) rhs);
                else a((Object[]) lhs, (Object[]) rhs);
            }
        }
        return this;
    }

    // java primitives

    public a_2 a(long lhs, long rhs) {
        if (b) b = lhs == rhs;
        return this;
    }

    public a_2 a(int lhs, int rhs) {
        if (b) b = lhs == rhs;
        return this;
    }

    public a_2 a(short lhs, short rhs) {
        if (b) b = lhs == rhs;
        return this;
    }

    public a_2 a(char lhs, char rhs) {
        if (b) b = lhs == rhs;
        return this;
    }

    public a_2 a(byte lhs, byte rhs) {
        if (b) b = lhs == rhs;
        return this;
    }

    public a_2 a(double lhs, double rhs) {
        // Compares the raw bit patterns, so NaN matches NaN while 0.0 and -0.0 differ.
        if (b) return a(Double.doubleToLongBits(lhs), Double.doubleToLongBits(rhs));
        return this;
    }

    public a_2 a(float lhs, float rhs) {
        // Same bit-pattern rule as for doubles, through floatToIntBits.
        if (b) return a(Float.floatToIntBits(lhs), Float.floatToIntBits(rhs));
        return this;
    }

    public a_2 a(boolean lhs, boolean rhs) {
        if (b) b = lhs == rhs;
        return this;
    }

    // arrays

    public a_2 a(Object[] lhs, Object[] rhs) {
        // Every array overload follows this shape: the same reference or both null is equal, one
        // null or differing lengths is a mismatch, and the loop stops at the first unequal element
        // because its condition rechecks the flag.
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null) b(false);
                else {
                    if (lhs.length != rhs.length) b(false);
                    else {
                        // Elements go through a(Object, Object), so nested arrays are compared
                        // deeply, and two empty arrays are equal.
                        for (int i = 0; i < lhs.length && b; i++) a(lhs[i], rhs[i]);
                    }
                }
            }
        }
        return this;
    }

    public a_2 a(long[] lhs, long[] rhs) {
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null) b(false);
                else {
                    if (lhs.length != rhs.length) b(false);
                    else {
                        for (int i = 0; i < lhs.length && b; i++) a(lhs[i], rhs[i]);
                    }
                }
            }
        }
        return this;
    }

    public a_2 a(int[] lhs, int[] rhs) {
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null) b(false);
                else {
                    if (lhs.length != rhs.length) b(false);
                    else {
                        for (int i = 0; i < lhs.length && b; i++) a(lhs[i], rhs[i]);
                    }
                }
            }
        }
        return this;
    }

    public a_2 a(short[] lhs, short[] rhs) {
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null) b(false);
                else {
                    if (lhs.length != rhs.length) b(false);
                    else {
                        for (int i = 0; i < lhs.length && b; i++) a(lhs[i], rhs[i]);
                    }
                }
            }
        }
        return this;
    }

    public a_2 a(char[] lhs, char[] rhs) {
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null) b(false);
                else {
                    if (lhs.length != rhs.length) b(false);
                    else {
                        for (int i = 0; i < lhs.length && b; i++) a(lhs[i], rhs[i]);
                    }
                }
            }
        }
        return this;
    }

    public a_2 a(byte[] lhs, byte[] rhs) {
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null) b(false);
                else {
                    if (lhs.length != rhs.length) b(false);
                    else {
                        for (int i = 0; i < lhs.length && b; i++) a(lhs[i], rhs[i]);
                    }
                }
            }
        }
        return this;
    }

    public a_2 a(double[] lhs, double[] rhs) {
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null) b(false);
                else {
                    if (lhs.length != rhs.length) b(false);
                    else {
                        for (int i = 0; i < lhs.length && b; i++) a(lhs[i], rhs[i]);
                    }
                }
            }
        }
        return this;
    }

    public a_2 a(float[] lhs, float[] rhs) {
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null) b(false);
                else {
                    if (lhs.length != rhs.length) b(false);
                    else {
                        for (int i = 0; i < lhs.length && b; i++) a(lhs[i], rhs[i]);
                    }
                }
            }
        }
        return this;
    }

    public a_2 a(boolean[] lhs, boolean[] rhs) {
        if (b) {
            if (lhs != rhs) {
                if (lhs == null || rhs == null) b(false);
                else {
                    if (lhs.length != rhs.length) b(false);
                    else {
                        for (int i = 0; i < lhs.length && b; i++) a(lhs[i], rhs[i]);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Outcome of all comparisons so far; true if nothing has been compared.
     */
    public boolean a() {
        return b;
    }

    public Boolean b() {
        return a();
    }

    /**
     * Sets the flag unconditionally, the only write that can turn a false result back to true.
     */
    protected void b(boolean equal) {
        this.b = equal;
    }

}
