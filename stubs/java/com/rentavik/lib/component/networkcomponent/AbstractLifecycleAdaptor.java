package com.rentavik.lib.component.networkcomponent;

/**
 * Stand-in for the Rentavik ad SDK: turns a network's success and failure into the adaptor's
 * invokeSuccessImpl and invokeFailImpl.
 */
public abstract class AbstractLifecycleAdaptor<T> {
    protected final String mTag;

    protected AbstractLifecycleAdaptor(String tag) {
        mTag = tag;
    }

    protected abstract void invokeSuccessImpl(T params, Object... extraParams);

    protected abstract void invokeFailImpl(T params, Object... extraParams);

    protected void success(T params, Object... extraParams) {
        invokeSuccessImpl(params, extraParams);
    }

    protected void fail(T params, Object... extraParams) {
        invokeFailImpl(params, extraParams);
    }
}
