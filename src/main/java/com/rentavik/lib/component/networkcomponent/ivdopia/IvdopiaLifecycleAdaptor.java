/*
 * Stands between the SDK's event callbacks and a wrapped listener. Each ad-load outcome is reduced
 * to an integer code (44289 preApp, 44290 inApp, 44291 banner) and passed to the inherited success
 * or fail method; invokeSuccessImpl and invokeFailImpl map a code back to the matching callback on
 * the wrapped listener. Tap and interstitial show or dismiss events are forwarded directly.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;

final class IvdopiaLifecycleAdaptor extends AbstractLifecycleAdaptor<Integer>
        implements VDO.AdEventListener {

    private final VDO.AdEventListener mListener;

    IvdopiaLifecycleAdaptor(VDO.AdEventListener listener, String logTag) {
        super(logTag + " IvdopiaLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected void invokeFailImpl(Integer params, Object... extraParams) {
        // A null code on the failure path is ignored, and any code outside the three known values
        // is dropped silently in both switches.
        if (params != null) {
            switch (params) {
            case 44289:
                // The original ad object is not kept with the code, so the wrapped listener
                // receives null.
                mListener.noPreApp(null);
                break;
            case 44290:
                mListener.noInApp(null);
                break;
            case 44291:
                mListener.noBanner(null);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void invokeSuccessImpl(Integer params, Object... extraParams) {
        switch (params) {
        case 44289:
            mListener.playedPreApp(null);
            break;
        case 44290:
            mListener.playedInApp(null);
            break;
        case 44291:
            mListener.displayedBanner(null);
            break;
        default:
            break;
        }
    }

    @Override
    public void displayedBanner(VDOBannerView adObject) {
        success(44291);
    }

    @Override
    public void playedInApp(VDOAdObject adObject) {
        success(44290);
    }

    @Override
    public void playedPreApp(VDOAdObject adObject) {
        success(44289);
    }

    @Override
    public void noBanner(VDOBannerView adObject) {
        fail(44291);
    }

    @Override
    public void noInApp(VDOAdObject adObject) {
        fail(44290);
    }

    @Override
    public void noPreApp(VDOAdObject adObject) {
        fail(44289);
    }

    @Override
    public void bannerTapStarted(VDOBannerView bannerView) {
        // Tap events skip the success and fail machinery and pass the SDK's view straight through.
        mListener.bannerTapStarted(bannerView);
    }

    @Override
    public void bannerTapEnded(VDOBannerView bannerView) {
        mListener.bannerTapEnded(bannerView);
    }

    @Override
    public void interstitialWillShow(VDOAdObject adObject) {
        mListener.interstitialWillShow(adObject);
    }

    @Override
    public void interstitialDidDismiss(VDOAdObject adObject) {
        mListener.interstitialDidDismiss(adObject);
    }
}
