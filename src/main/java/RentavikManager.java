/*
 * Creates one RentavikView configured with a publisher, a zone and a numbered view id, and
 * registers itself as that view's listener. The havePrecachedAd flag links the SDK callbacks to
 * the calls from native code. didPrecacheAd sets it; requestRefreshAd and destroy clear it.
 * requestRefreshAd uses it to choose between sending a request and precaching, and precacheAd uses
 * it to skip needless work. The other listener callbacks only log or do nothing.
 */
import android.util.Log;

import com.rentavik.lib.ui.AdSize;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * Wraps one RentavikView per zone and tracks whether an ad has been precached, using the view's
 * listener callbacks to learn when precaching finishes.
 */
class RentavikManager implements IRentavikAdListener
{
	/**
	 * Always the same reference as this; it is used only to register the listener.
	 */
	private RentavikManager		_thisRentavikManager;
	private RentavikView 		mInterstitial;
	/**
	 * Starts false, is set only by didPrecacheAd, and is cleared by requestRefreshAd when it sends
	 * a request and by destroy.
	 */
	private boolean 			havePrecachedAd = false;
	private String				_zone;
	private String				_publisherId;
	/**
	 * Used for the view id and for log lines, so log output can be matched to a view.
	 */
	private int                 _viewNum;

    //===================================================================
    
    public RentavikManager(String zone, String publisherId,int viewNum)
    {

        _zone = zone;
        _publisherId = publisherId;
        _viewNum = viewNum;
        _thisRentavikManager = this;
        
        mInterstitial = new RentavikView(LoaderActivity.m_Activity);
        mInterstitial.setPublisherId(_publisherId);
        mInterstitial.setZoneId(_zone);
        // The id suffix comes from the caller's counter, so each manager created through
        // RentavikAds gets a distinct view id.
        mInterstitial.setRentavikViewId("RentavikAdView"+_viewNum);
    	
    	Log.i("RentavikAds","createAdManager rentavikViewId:" + mInterstitial.getRentavikViewId());
    	
    	// Registering here sends the SDK's callbacks for this view, including didPrecacheAd, to
    	// this manager.
    	mInterstitial.setRentavikAdListener(_thisRentavikManager);
    	
    	Log.i("RentavikManager","RentavikManager constructor");
    }
    
    //===================================================================

	public void destroy()
	{
		Log.i("RentavikManager","destroy view num:"+_viewNum);
		// Cleared before the view is destroyed, so havePrecachedAd reports false afterwards.
		havePrecachedAd = false;
		mInterstitial.destroy();
	}

    //-------------------------------------------------------------------
    
	@Override
	public void adNetworkDismissFullScreen(String network) {
		// This and the logging callbacks below change no state; nothing in the class depends on
		// them.
		Log.i("RentavikManager","adNetworkDismissFullScreen network:"+network);
	}

	//-------------------------------------------------------------------
	
	@Override
	public void adNetworkPresentFullScreen(String network) {
		Log.i("RentavikManager","adNetworkPresentFullScreen network:"+network);
	}
	
	//-------------------------------------------------------------------
	
	@Override
	public void adNetworkWasClicked(String network) {
		Log.i("RentavikManager","adNetworkWasClicked network:"+network);
	}
	
	//-------------------------------------------------------------------

	@Override
	public void attemptingToLoad(String network) {
		Log.i("RentavikManager","attemptingToLoad network:"+network);
	}
	
	//-------------------------------------------------------------------

	@Override
	public void didLoad(String network, boolean isInterstitial) {
		Log.i("RentavikManager","didLoad network:"+network+" isInterstitial"+isInterstitial);
	}
	
	//-------------------------------------------------------------------

	@Override
	public void failedToDisplayAds() {
		Log.i("RentavikManager","failedToDisplayAds");
	}
	
	//-------------------------------------------------------------------

	@Override
	public void failedToLoad(String network) {
		// A load failure leaves the flag unchanged, so the next refresh or precache call just
		// tries again.
		Log.i("RentavikManager","failedToLoad network: "+network);
	}
	
	//-------------------------------------------------------------------

	@Override
	public void finishRequestToServer() {
	}

	//-------------------------------------------------------------------
	
	@Override
	public void requestThrottled(int throttleTime) {
	}
	
	//-------------------------------------------------------------------

	@Override
	public void startRequestToServer() {
	}
	
	//-------------------------------------------------------------------

	@Override
	public void viewDidChangeSize(AdSize newSize, AdSize oldSize) {
	}

	//-------------------------------------------------------------------

	@Override
	public void onCollapse() {
	}
	
	//-------------------------------------------------------------------
	
	@Override
	public void onExpand(boolean isFullscreen) {
	}
	
	//-------------------------------------------------------------------
	
	@Override
	public void onShow() {
	}

	//-------------------------------------------------------------------
	
	@Override
	public void onHide() {
	}

	//-------------------------------------------------------------------
	
	@Override
	public void didPrecacheAd(String network) {
	    Log.i("RentavikManager","Rentavik_didPrecacheAd from: " + network);
    	// The only place the flag becomes true; until this callback arrives, refresh calls keep
    	// precaching rather than requesting.
    	havePrecachedAd = true;
	}
	
    //-------------------------------------------------------------------

    public void requestRefreshAd()
    {
        Log.i("RentavikManager","requestRefreshAd");
    	// Trace: the first call sees false and precaches. Once didPrecacheAd sets true, the second
    	// call clears the flag and sends a request. A third call sees false again and starts a new
    	// precache.
    	if(havePrecachedAd)
    	{
    		// Cleared so that the next call precaches again instead of sending a second request on
    		// the same flag.
    		havePrecachedAd = false;
    		mInterstitial.sendRequestForAd();
    	}
    	else
    	{
    		mInterstitial.precacheAd();
    	}
    }

    //-------------------------------------------------------------------

    public void precacheAd()
    {
        Log.i("RentavikManager","Rentavik_precacheAd havePrecacheAd" + havePrecachedAd);
    	// Calls made while a precache is still in progress find the flag still false, so each one
    	// calls precacheAd again.
    	if(!havePrecachedAd)
    	{
    		mInterstitial.precacheAd();
    	}
    }

    //-------------------------------------------------------------------

    public boolean havePrecachedAd()
    {
        Log.i("RentavikManager","havePrecachedAd:" + havePrecachedAd);
    	// Apart from logging, this has no side effects and only reads the flag.
    	return havePrecachedAd;
    }

}
