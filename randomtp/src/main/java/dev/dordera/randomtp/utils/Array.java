/*
 * Returns its varargs arguments as an array, for building arrays inline.
 */
package dev.dordera.randomtp.utils;

public class Array {
    public static <T> T[] of(final T... values) {
        return values;
    }
}
