package com.rentavik.lib;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Rentavik ad SDK's entry point: init and shutdown only log.
 */
public final class RentavikSdk {
    private RentavikSdk() {
    }

    public static void init(Context context) {
        Log.i("RentavikSdk", "init");
    }

    public static void shutdown(Context context) {
        Log.i("RentavikSdk", "shutdown");
    }
}
