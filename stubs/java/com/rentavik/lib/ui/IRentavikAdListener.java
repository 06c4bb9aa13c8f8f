package com.rentavik.lib.ui;

/**
 * Stand-in for the Rentavik ad SDK's view listener.
 */
public interface IRentavikAdListener {
    void adNetworkDismissFullScreen(String network);

    void adNetworkPresentFullScreen(String network);

    void adNetworkWasClicked(String network);

    void attemptingToLoad(String network);

    void didLoad(String network, boolean isInterstitial);

    void failedToDisplayAds();

    void failedToLoad(String network);

    void finishRequestToServer();

    void requestThrottled(int throttleTime);

    void startRequestToServer();

    void viewDidChangeSize(AdSize newSize, AdSize oldSize);

    void onCollapse();

    void onExpand(boolean isFullscreen);

    void onShow();

    void onHide();

    void didPrecacheAd(String network);
}
