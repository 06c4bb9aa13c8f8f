package com.rentavik.lib.component;

/**
 * Stand-in for the Rentavik ad SDK: how a network adaptor reports its ads to the SDK.
 */
public interface IAdaptorListener {
    void didLoad(String network, boolean isInterstitial);

    void failedToLoad(String network, boolean isInterstitial, String message);
}
