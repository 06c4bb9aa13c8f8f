/*
 * Creates an IvdopiaAdaptor for each context and view id requested, handing the base factory the
 * SDK's VDO class name and its own log tag.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class IvdopiaAdaptorFactory extends AbstractAdaptorFactory {
    private static final String FULL_CLASS_NAME = "com.elmelia.client.android.VDO";

    public IvdopiaAdaptorFactory() {
        super(FULL_CLASS_NAME, "IvdopiaAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new IvdopiaAdaptor(context, viewId);
    }
}
