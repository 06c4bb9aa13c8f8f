package com.rentavik.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Rentavik ad SDK's ad view. As the ad service would, it answers precacheAd with
 * didPrecacheAd and sendRequestForAd with didLoad, through its listener on the main thread.
 */
public class RentavikView extends View {
    static final String NETWORK = "rentavik";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String publisherId;
    private String zoneId;
    private String viewId;
    private IRentavikAdListener listener;

    public RentavikView(Context context) {
        super(context);
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setRentavikViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getRentavikViewId() {
        return viewId;
    }

    public void setRentavikAdListener(IRentavikAdListener listener) {
        this.listener = listener;
    }

    public void precacheAd() {
        handler.post(new Runnable() {
            public void run() {
                listener.didPrecacheAd(NETWORK);
            }
        });
    }

    public void sendRequestForAd() {
        handler.post(new Runnable() {
            public void run() {
                listener.didLoad(NETWORK, true);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
