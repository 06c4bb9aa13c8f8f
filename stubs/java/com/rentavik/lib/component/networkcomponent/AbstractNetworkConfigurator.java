package com.rentavik.lib.component.networkcomponent;

import java.util.Map;

/**
 * Stand-in for the Rentavik ad SDK's network configurator base. Client targeting is off in this
 * stand-in, so applyClientTargetingIfAllowed passes nothing on.
 */
public abstract class AbstractNetworkConfigurator<T> {
    public abstract void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException;

    protected abstract void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams);

    public abstract void configure(T objConfigure);

    protected void applyClientTargetingIfAllowed(Map<String, ?> paramsFromServer) {
    }
}
