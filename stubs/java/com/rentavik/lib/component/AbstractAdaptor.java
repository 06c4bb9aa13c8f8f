package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

/**
 * Stand-in for the Rentavik ad SDK's adaptor base: it holds the context, view id and listener the
 * SDK gives, and checks the server parameters through the adaptor.
 */
public abstract class AbstractAdaptor implements IRentavikAdaptor {
    protected static final LoggerExt LOG = LoggerExt.getInstance();

    protected String mTag;
    private final Context mContext;
    private final String mViewId;
    private IAdaptorListener mAdaptorListener;

    protected AbstractAdaptor(Context context, String viewId) {
        mContext = context;
        mViewId = viewId;
        mTag = viewId;
    }

    protected abstract void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException;

    @Override
    public void setServerParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        checkParameters(paramsFromServer);
    }

    @Override
    public void setAdaptorListener(IAdaptorListener listener) {
        mAdaptorListener = listener;
    }

    protected IAdaptorListener getAdaptorListener() {
        return mAdaptorListener;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getViewId() {
        return mViewId;
    }

    @Override
    public void stop() {
        LOG.logInfo(mTag, "stop");
    }

    @Override
    public void destroy() {
        LOG.logInfo(mTag, "destroy");
    }
}
