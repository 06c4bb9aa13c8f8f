/*
 * Shows one HTML banner ad inside a RelativeLayout. The constructor sizes the view from the banner
 * size string and creates a VDOAdObject, which reports back through adParseStatus; that call
 * stores the parsed ad bundle and the Handler that sendMessage uses. When the view is attached, a
 * ready ad is drawn by adding a VDOWebViewClient child that is given the bundle's "AdData" string;
 * otherwise the miss is reported through noBanner. Drawing needs an earlier successful
 * adParseStatus call, and detaching removes the child and destroys the web view.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class VDOBannerView extends RelativeLayout {

    private Context context;

    VDOWebViewClient bannerView;

    private RelativeLayout.LayoutParams frameParams;

    private Bundle adDataReceived;

    private Handler messageHandler;

    private boolean isBannerExpanded;

    private VDOAdObject bannerObject;

    /**
     * Public entry point: passes null attributes and a default style of 0 to the full constructor.
     */
    public VDOBannerView(final Context context, final String bannerSize,
            final int location) {

        this(context, null, 0, bannerSize, location);
    }

    /* package */ VDOBannerView(final Context context, final AttributeSet attrs,
            final String bannerSize, final int location) {
        this(context, attrs, 0, bannerSize, location);
    }

    /* package */ VDOBannerView(final Context context, final AttributeSet attrs,
            final int defStyle, String bannerSize, final int location) {
        super(context, attrs, defStyle);

        this.context = context;

        // When the SDK is not initialized, the view is hidden and no VDOAdObject is created, so
        // bannerObject stays null.
        if (!VDO.isInitialized(getContext().getApplicationContext())) {
            setVisibility(INVISIBLE);
        } else {
            // The size matches ignore case; "300x50" is normalized to "320X48" before being handed
            // to VDOAdObject.
            if (bannerSize.equalsIgnoreCase("320X48")
                    || bannerSize.equalsIgnoreCase("300x50")) {
                bannerSize = "320X48";
                frameParams = new RelativeLayout.LayoutParams(
                        returnPixelsFromDensity(320), returnPixelsFromDensity(48));
            } else if (bannerSize.equalsIgnoreCase("300X250")) {
                bannerSize = "300X250";
                frameParams = new RelativeLayout.LayoutParams(
                        returnPixelsFromDensity(300), returnPixelsFromDensity(250));
            } else if (bannerSize.equalsIgnoreCase("320X75")) {
                bannerSize = "320X75";
                frameParams = new RelativeLayout.LayoutParams(
                        returnPixelsFromDensity(320), returnPixelsFromDensity(75));
            }

            // Any other size string leaves frameParams null, so the view keeps the layout params its
            // parent gives, and passes the caller's text through unchanged.
            bannerObject = new VDOAdObject(context, bannerSize, location, this);

            if (frameParams != null)
                setLayoutParams(frameParams);
        }
    }

    /**
     * Converts density-independent units to pixels and rounds to the nearest pixel by adding 0.5
     * before truncating; at density 1.5, 75 becomes 75*1.5+0.5 = 113.
     */
    private int returnPixelsFromDensity(final float pixel) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return (int) (pixel * metrics.density + 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        if (bannerObject.isAdReady()) {
            showBannerAd(bannerObject);
        } else {
            noBanner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Children are removed first, and the web view is destroyed only after it has left the
        // hierarchy.
        this.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    public void sendMessage(final Message m) {
        messageHandler.sendMessage(m);
    }

    private void showBannerAd(final VDOAdObject bannerObject) {
        this.bannerView = new VDOWebViewClient(this.context,
                null, this.adDataReceived, this);
        this.bannerView.setEventListener(this);
        addView(this.bannerView);
        final String adDataString = (String) adDataReceived.get("AdData");
        this.bannerView.loadAdData(adDataString, false);
    }

    /**
     * On success the bundle is copied, so later changes to the caller's bundle don't reach this
     * view; on failure any earlier ad data is kept. The handler is replaced on every call, and
     * sendMessage posts to it.
     */
    public void adParseStatus(final Boolean status, final Bundle bAdData,
            final Handler h) {
        if (status) {
            adDataReceived = new Bundle(bAdData);
        }

        messageHandler = h;

    }

    public void displayedBanner() {
        VDO.displayedBanner(this);
    }

    public void noBanner() {
        VDO.noBanner(this);
    }

    private void initBackGroundPlaylist() {
        BackgroundPlaylist.getInstance(this.context, VDO.getApiKey(context));
    }

    public void setExpandState(final boolean set) {
        isBannerExpanded = set;
    }

    public boolean isBannerExpanded() {
        return isBannerExpanded;
    }

    /**
     * Finishes the activity held in VDO.currentActivity rather than only removing this view.
     */
    public void closeCurrentBanner() {
        VDO.currentActivity.finish();
    }
}
