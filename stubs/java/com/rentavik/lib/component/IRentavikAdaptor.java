package com.rentavik.lib.component;

import android.view.View;

import java.util.Map;

/**
 * Stand-in for the Rentavik ad SDK's network adaptor plug-in interface, as the SDK drives it.
 */
public interface IRentavikAdaptor {
    enum RentavikAdType {
        BANNER_AD_TYPE,
        INTERSTITIAL_AD_TYPE
    }

    enum AdaptorAction {
        PRECACHE_INTERSTITIAL("precacheInterstitial");

        private final String code;

        AdaptorAction(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    void setAdaptorListener(IAdaptorListener listener);

    void setServerParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException;

    RentavikAdType getAdType();

    String getNetworkName();

    View getNewAd();

    View precacheAd();

    boolean supports(String action);

    void stop();

    void destroy();
}
