package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IAdaptorListener;

/**
 * Stand-in for the Rentavik ad SDK's wrapper around a network's ad view.
 */
public class ClickAwareWrapper extends FrameLayout {
    final IAdaptorListener listener;
    final String viewId;
    final String network;

    public ClickAwareWrapper(Context context, IAdaptorListener listener, String viewId, String network) {
        super(context);
        this.listener = listener;
        this.viewId = viewId;
        this.network = network;
    }
}
