package com.rentavik.lib.util;

/**
 * Stand-in for the Rentavik ad SDK's parameter checks.
 */
public final class Utils {
    private Utils() {
    }

    public static void checkNotNull(Object value, String message) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
