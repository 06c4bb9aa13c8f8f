package com.rentavik.lib.component.networkcomponent.ivdopia;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;
import com.elmelia.client.android.VDOWebActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Adaptor for the iElmelia network. It serves as its own delayed failure callback (run) and as the
 * source for launching the SDK web activity.
 */
final class IvdopiaAdaptor extends AbstractAdaptor implements Runnable, IActivityLauncherSource {
    /**
     * Banner view that reports itself visible and focused while not attached to a window. The SDK
     * can then treat the ad as showable before the wrapper is placed on screen.
     */
    private static class VdoView extends VDOBannerView {

        private boolean mAttached;


        VdoView(Context context, String size, int position) {
            super(context, size, position);
        }

        @Override
        public int getVisibility() {
            int visibility;
            // Before attachment there is no window, so the real visibility would not be VISIBLE.
            if (!mAttached) {
                visibility = VISIBLE;
            } else {
                visibility = super.getVisibility();
            }
            return visibility;
        }

        @Override
        protected void onAttachedToWindow() {
            // Set before calling super so that overridden getters called during attachment already
            // use the real values.
            mAttached = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            // After detachment the view goes back to reporting visible and focused.
            mAttached = false;
            super.onDetachedFromWindow();
        }

        @Override
        public boolean hasWindowFocus() {
            boolean focus;
            if (!mAttached) {
                focus = true;
            } else {
                focus = super.hasWindowFocus();
            }
            return focus;
        }

        @Override
        public int getWindowVisibility() {
            int windowVisibility;
            if (!mAttached) {
                windowVisibility = VISIBLE;
            } else {
                windowVisibility = super.getWindowVisibility();
            }
            return windowVisibility;
        }

    }

    /**
     * Holds the adaptor weakly so SDK callbacks do not keep it alive. Once it is collected, every
     * callback does nothing.
     */
    private static class VdoListener implements VDO.AdEventListener {

        private final WeakReference<IvdopiaAdaptor> mAdaptor;

        private boolean mIsInterstitial;

        VdoListener(IvdopiaAdaptor adaptor) {
            mAdaptor = new WeakReference<IvdopiaAdaptor>(adaptor);
            // Read once at construction. Later callbacks report the ad type as it was when the
            // listener was created.
            mIsInterstitial = adaptor.mConfigurator.isInterstitial();
        }

        //News from the iElmelia banner : failure
        //No banner was returned from iElmelia
        @Override
        public void noBanner(VDOBannerView adObject) {
            IvdopiaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "Failed to recieve iElmelia Banner ad... Restarting...");

                //Failed with no banner
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME,
                        mIsInterstitial,
                        "");
            }
        }

        //News from the iElmelia banner : success
        //The banner was displayed successfully
        @Override
        public void displayedBanner(VDOBannerView adObject) {
            IvdopiaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "iElmelia banner ad recieved...");

                //Loaded
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
            }
        }

        @Override
        public void bannerTapStarted(VDOBannerView adObject) {}

        @Override
        public void bannerTapEnded(VDOBannerView adObject) {}

        //News from the iElmelia In-App nd pre app : failure
        //No ad was returned from iElmelia.
        @Override
        public void noInApp(VDOAdObject adObject) {
            IvdopiaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "Failed to recieve iElmelia InApp ad... Restarting...");

                //Failed with no ad
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "");
            }
        }

        //News from the iElmelia In-App nd pre app : failure
        //No ad was returned from iElmelia.
        @Override
        public void noPreApp(VDOAdObject adObject) {
            IvdopiaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "Failed to recieve iElmelia PreApp ad... Restarting...");

                //Failed with no ad
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "");
            }
        }

        //News from the iElmelia In-App nd pre app : success
        //The ad was played successfully
        @Override
        public void playedInApp(VDOAdObject adObject) {
            IvdopiaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "iElmelia InApp ad played...");

                //Loaded
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
            }
        }

        //News from the iElmelia In-App nd pre app : success
        //The ad was played successfully
        @Override
        public void playedPreApp(VDOAdObject adObject) {
            IvdopiaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "iElmelia PreApp ad played...");

                //Loaded
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
            }
        }

        @Override
        public void interstitialWillShow(VDOAdObject adObject) {}

        @Override
        public void interstitialDidDismiss(VDOAdObject adObject) {}
    }

    private static final String NETWORK_NAME = "ivdopia";
    private VdoView mVdoView;
    
    
    private IvdopiaConfigurator mConfigurator;
    
    /**
     * Delay in milliseconds before run() reports the not-ready failure.
     */
    public static final long CALLBACK_DELAY = 50;
    private final DelayedCallbackExecutor mFailedExecutor;

    IvdopiaAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " IvdopiaAdaptor";
        // This adaptor is the callback, so a scheduled failure ends up in run().
        mFailedExecutor = new DelayedCallbackExecutor(CALLBACK_DELAY, this);
        mConfigurator = new IvdopiaConfigurator();
    }

    @Override
    public void run() {
        String errorMessage;
        boolean isInterstitial = mConfigurator.isInterstitial();
        if (isInterstitial) {
            errorMessage = "Interstitial is not ready yet.";
        } else {
            errorMessage = "Banner is not ready yet.";
        }
        getAdaptorListener().failedToLoad(NETWORK_NAME, isInterstitial, errorMessage);
    }

    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // Parsing the server parameters is the validation step. It throws IllegalArgumentException
        // when required keys are missing.
        mConfigurator.initConfigurator(paramsFromServer);
    }

    /**
     * Create the VDOBannerView adaptee, and set a reference to its view.
     * Set the location of the view.
     */
    private void createComponent() {
        String size = mConfigurator.getBannerSize();
        mVdoView = new VdoView(getContext(), size, 0);
        // The cast assumes the SDK view already carries RelativeLayout params. If they are null or
        // another type, this line fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVdoView.getLayoutParams();

        //align Location
        if (mConfigurator.getBannerLocation() == IvdopiaConfigurator.BANNER_LOCATION_TOP_VALUE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(mVdoView, params);
        layout.requestFocus();
    }

    @Override
    public void stop() {
        super.stop();

        // Drops any pending delayed failure so run() does not fire after stop.
        mFailedExecutor.clear();
    }

    @Override
    public void destroy() {
        super.destroy();

        // release references to the banner view and configuration
        mVdoView = null;

        // After destroy, any method that reads mConfigurator throws NullPointerException.
        mConfigurator = null;
    }

    
    /**
     * Wrap the ivdopia root view into the ClickAwareWrapper.
     * @param view - iElmelia root view.
     * @return - ClickAwareWrapper view with iElmelia root view as a child.
     */
    private ViewGroup wrap(View view)
    {
        // The wrapper reports clicks to the adaptor listener under this view id and network name.
        ViewGroup wrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(),
                getViewId(), NETWORK_NAME);
        wrapper.addView(view);
        return wrapper;
    }

    @Override
    public RentavikAdType getAdType() {
        // 44291 is the code the configurator assigns to the "banner" ad type. Every other code
        // maps to interstitial.
        return mConfigurator.getAdType().equals(Integer.valueOf(44291)) ? RentavikAdType.BANNER_AD_TYPE
                : RentavikAdType.INTERSTITIAL_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public View getNewAd() {
        Context context = getContext();
        //initialize the SDK with the application key
        VDO.initialize(mConfigurator.getAppKey(), context);

        IvdopiaLifecycleAdaptor lifecycleListener =
            new IvdopiaLifecycleAdaptor(new VdoListener(this), getViewId());

        //Set to listener
        VDO.setListener(lifecycleListener);

        View ad = null;
        if (!mConfigurator.isInterstitial()) {
            createComponent();
            ad = wrap((View) mVdoView.getParent());
        } else {
            // The second argument, 30.0, is passed to the SDK unchanged.
            VDO.requestInApp(getContext()).loadAndDisplayAd(null, 30.0);
        }

        return ad;
    }

    @Override
    public View precacheAd() {
        return getNewAd();
    }

    @Override
    public boolean supports(String action) {
        // Every action except interstitial precache is supported. A null action throws
        // NullPointerException.
        return !action.equals(AdaptorAction.PRECACHE_INTERSTITIAL.getCode());
    }

    @Override
    public void beforeLaunch() {}

    @Override
    public Intent getIntent() {
        Intent intent = new Intent();
        // Launches go to the SDK's own web activity.
        intent.setClass(getContext(), VDOWebActivity.class);
        return intent;
    }

    @Override
    public boolean isAllowedToLaunch() {
        return true;
    }

    @Override
    public void onFailToLaunch(String cause) {
        getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), cause);
    }

    @Override
    public void onSuccesToLaunch() {
        // do nothing
    }
    
    /**
     * Reports a failure when the activity to launch could not be found.
     */
    @Override
    public void onActivityNotFound(String message) {
        onFailToLaunch(message);
    }
}
