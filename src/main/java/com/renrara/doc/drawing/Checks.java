/*
 * Turns failed conditions into unchecked exceptions: check throws IllegalStateException, require
 * throws IllegalArgumentException, and the null checks throw NullPointerException.
 */
package com.renrara.doc.drawing;

import java.io.RandomAccessFile;

/**
 * Argument and state checks that fail with unchecked exceptions.
 */
public final class Checks {
    private Checks() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // Returning the argument lets a null check sit inline in an expression, as requireFile
        // does.
        return value;
    }

    public static RandomAccessFile requireFile(RandomAccessFile file) {
        return checkNotNull(file);
    }
}
