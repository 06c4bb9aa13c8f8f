package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.util.Log;

import com.rentavik.lib.component.IRentavikAdaptor;

/**
 * Stand-in for the Rentavik ad SDK's adaptor factory: it makes an adaptor only when the network's
 * SDK class is present.
 */
public abstract class AbstractAdaptorFactory {
    private final String fullClassName;
    private final String tag;

    protected AbstractAdaptorFactory(String fullClassName, String tag) {
        this.fullClassName = fullClassName;
        this.tag = tag;
    }

    protected abstract IRentavikAdaptor createInstance(Context context, String viewId);

    public IRentavikAdaptor create(Context context, String viewId) {
        try {
            Class.forName(fullClassName);
        } catch (ClassNotFoundException e) {
            Log.e(tag, "network SDK missing: " + fullClassName);
            return null;
        }
        return createInstance(context, viewId);
    }
}
