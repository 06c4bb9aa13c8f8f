/*
 * Exposes ad functions to native code. The constructor schedules SDK initialisation on the UI
 * thread. Each create call builds a RentavikManager with the next view number. The other calls
 * cast the handle back and forward to that manager. Finalisation shuts the SDK down, and the three
 * version and log-level methods only log.
 */
import android.util.Log;

import com.rentavik.lib.RentavikSdk;
import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * Bridge between native code and the Rentavik SDK; each method takes or returns an opaque manager
 * object that native code passes back unchanged.
 */
class RentavikAds
{
    //===================================================================

    private int viewNum;

    //===================================================================
    
    public RentavikAds()
    {
        Log.i("RentavikAds","RentavikAds constructor start");
        // The counter belongs to this instance, so a second RentavikAds would start again at 1 and
        // repeat view ids.
        viewNum = 0;
        // run init sequence from UI thread
        LoaderActivity.m_Activity.runOnUiThread(new Runnable()
        {
        	public void run() 
            {
            	// runOnUiThread runs this at once on the UI thread; otherwise it queues it. In the
            	// queued case, init may not have run when the constructor returns.
            	RentavikSdk.init(LoaderActivity.m_Activity);
            }
        });
        
        Log.i("RentavikAds","RentavikAds constructor complite");
    }
    
    //-------------------------------------------------------------------

    protected void finalize() throws Throwable
    {
    	Log.i("RentavikAds","destructor");
    	
    	// This runs on the garbage collector's finalizer thread, at an unpredictable time after
    	// the last reference is gone, not on the UI thread.
    	RentavikSdk.shutdown(LoaderActivity.m_Activity);
        super.finalize();
    }

    //-------------------------------------------------------------------

    public void Rentavik_version()
    {
        // These methods return nothing, so native callers get no value back.
        Log.i("RentavikAds","Rentavik_version  dosn't work");
        return;
    }

    //-------------------------------------------------------------------

    public void Rentavik_getLogLevel()
    {
        Log.i("RentavikAds","Rentavik_getLogLevel dosn't work");
        return;
    }

    //-------------------------------------------------------------------

    public void Rentavik_setLogLevel()
    {
        Log.i("RentavikAds","Rentavik_setLogLevel dosn't work");
        return;
    }
    
    //-------------------------------------------------------------------

    public Object Rentavik_createAdManager( String publisherId, String zoneId )
    {
        Log.i("RentavikAds","createAdManager zone:" + zoneId + " pid" + publisherId);
        // Incremented before use, so the first manager gets view number 1, giving the id
        // "RentavikAdView1".
        viewNum++;
        return new RentavikManager(zoneId, publisherId,viewNum);
    }

    //-------------------------------------------------------------------

    public void Rentavik_destroyAdManager( Object adManager )
    {
    	// The cast throws ClassCastException if native code passes anything other than an object
    	// from Rentavik_createAdManager.
    	RentavikManager theRentavikManager = (RentavikManager)adManager;
        Log.i("RentavikAds","Rentavik_destroyAdManager");
        // The counter is not decremented, so managers created later still get new, higher view
        // numbers.
        theRentavikManager.destroy();
        return;
    }

    //-------------------------------------------------------------------

    public void Rentavik_requestRefreshAd( Object adManager )
    {
        RentavikManager theRentavikManager = (RentavikManager)adManager;
        Log.i("RentavikAds","Rentavik_requestRefreshAd");
        // Depending on the precached flag, this either sends a request for an ad or starts
        // precaching; see RentavikManager.requestRefreshAd.
        theRentavikManager.requestRefreshAd();
        return;
    }

    //-------------------------------------------------------------------

    public void Rentavik_precacheAd( Object adManager )
    {
    	RentavikManager theRentavikManager = (RentavikManager)adManager;
        Log.i("RentavikAds","Rentavik_precacheAd");
        // Has no effect while an ad is already precached.
        theRentavikManager.precacheAd();
    }

    //-------------------------------------------------------------------

    public boolean Rentavik_havePrecachedAd( Object adManager )
    {
    	RentavikManager theRentavikManager = (RentavikManager)adManager;
        Log.i("RentavikAds","Rentavik_havePrecachedAd");
        // True only after the SDK reported didPrecacheAd and no refresh or destroy has cleared it
        // since.
        return theRentavikManager.havePrecachedAd();
    }
    
}
