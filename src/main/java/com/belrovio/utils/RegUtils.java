package com.belrovio.utils;

import java.util.Collection;

/** Emptiness checks: a String or collection is empty when null or of length/size 0. */
public class RegUtils {

    public static boolean isEmpty(String s) {
        // A string of only whitespace counts as non-empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNoEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNoEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    /**
     * Overloads are chosen by static type, so a String or Collection held in an Object variable
     * gets only this null check.
     */
    public static boolean isEmpty(Object o) {
        return o == null;
    }

    public static boolean isNoEmpty(Object o) {
        return o != null;
    }
}
