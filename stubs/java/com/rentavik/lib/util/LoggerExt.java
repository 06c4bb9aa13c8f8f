package com.rentavik.lib.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Stand-in for the Rentavik ad SDK's logger: info lines with {0}-style arguments.
 */
public final class LoggerExt {
    private static final LoggerExt INSTANCE = new LoggerExt();

    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    public void logInfo(String tag, String message, Object... args) {
        Log.i(tag, MessageFormat.format(message, args));
    }
}
