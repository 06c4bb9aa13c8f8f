package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Rentavik ad SDK's delayed callback on the main thread; the adaptor only clears it.
 */
public class DelayedCallbackExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable callback;

    public DelayedCallbackExecutor(long delay, Runnable callback) {
        this.callback = callback;
    }

    public void clear() {
        handler.removeCallbacks(callback);
    }
}
