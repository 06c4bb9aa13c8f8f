/*
 * Turns the server parameter map into typed settings for the iElmelia adaptor. initConfigurator
 * reads appKey, adType, bannerSize and bannerLocation, converts the ad type to a code (banner
 * 44291, inApp 44290) and the location to 0 or 1, and checks that the key and type are present,
 * plus size and location when the type is banner. The getters and isInterstitial only return
 * meaningful values after that call has run.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Parses and holds the iElmelia server parameters. Values stay null until initConfigurator has run.
 */
class IvdopiaConfigurator extends AbstractNetworkConfigurator<Object>{

    private static final String APP_KEY = "appKey";
    
    private static final String AD_TYPE = "adType";
    
    static final String AD_TYPE_BANNER = "banner"; 
    
    private static final String AD_TYPE_IN_APP = "inApp";
    
    private static final String BANNER_LOCATION_TOP = "top";
    
    private static final String BANNER_LOCATION_BOTTOM = "bottom";
    
    static final int BANNER_LOCATION_TOP_VALUE = 0;
    
    private static final int BANNER_LOCATION_BOTTOM_VALUE = 1;
    
    private static final String BANNER_SIZE = "bannerSize";
    
    private static final String BANNER_LOCATION = "bannerLocation";
    
    private static final LoggerExt LOG =
        LoggerExt.getInstance();
    
    /**
     * Static but reassigned by every constructor call, always to the same tag, so every instance
     * logs under one name.
     */
    private static String sTag;


    private String mAppKey;
    
    private Integer mAdType;
    
    private Integer mBannerLocation;
    
    
    private String mBannerSize;
    
	
    IvdopiaConfigurator()
    {
        sTag = "IvdopiaConfigurator";
    }
    

    @Override
    public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        applyClientTargetingIfAllowed(paramsFromServer);
        
        Object key = paramsFromServer.get(APP_KEY);
        // The cast throws ClassCastException if the server sends a non-string appKey; a missing
        // key leaves null for the check below.
        mAppKey = (String)key;
        Utils.checkNotNull(mAppKey, "appKey can not be null");
        
        Object value = paramsFromServer.get(AD_TYPE);
        // An absent or unrecognised type, such as "video", comes back as null and reaches the null
        // check.
        mAdType = getAdType((String)value);
        Utils.checkNotNull(mAdType, "adType can not be null");
        
        value = paramsFromServer.get(BANNER_SIZE);
        // Size and location may legitimately stay null here; they are only required for the banner
        // code checked below.
        mBannerSize = getBannerSize((String)value);

        value = paramsFromServer.get(BANNER_LOCATION);
        mBannerLocation = getBannerLocation((String)value);
        //check if banner required parameters are defined
        if (mAdType.intValue() == 44291) {
            
            // Only the banner path needs layout data; an inApp configuration passes with null size
            // and location.
            Utils.checkNotNull(mBannerSize, "If adType is banner, then bannerSize can not be null");
            Utils.checkNotNull(mBannerLocation, "If adType is banner, then bannerLocation can not be null");
        }
        
         //tracking key
        LOG.logInfo(sTag, "appKey for vdoView: {0}", mAppKey);
        
        
    }

    @Override
    protected void applyClientTargetingParamsToNetwork(
            Map<String, String> clientTargetingParams) {
        
    }

    @Override
    public void configure(Object objConfigure) {
        
    }

    /**
     * Parsing ad type.
     * @param adType. as string
     * @return code of ad type, or null if wrong param
     */
    private Integer getAdType(String adType)
    {
        Integer type = null;
        if (adType != null)
        {
            //check if type is banner
            if (adType.equalsIgnoreCase(AD_TYPE_BANNER))
            {
                // Matching ignores case, so "Banner" and "BANNER" both give 44291.
                type = Integer.valueOf(44291);
            }
            //check if type is inApp
            else if (adType.equalsIgnoreCase(AD_TYPE_IN_APP))
            {
                type = Integer.valueOf(44290);
            }
        }
        return type;
    }
    
    private String getBannerSize(String bannerSize)
    {
        String result = null;
        if (bannerSize != null)
        {
            // Only these three sizes are accepted, ignoring case; the caller's spelling is
            // returned unchanged, so "320x48" stays lowercase, while "728X90" gives null.
            if (bannerSize.equalsIgnoreCase("320X48") || bannerSize.equalsIgnoreCase("300X250")
                    || bannerSize.equalsIgnoreCase("320X75"))
            {
                result = bannerSize;
            }           
        }
        return result;
    }
    /**
     * Parsing banner location.
     * @param location.
     * @return return code of location, or null if wrong param
     */
    private Integer getBannerLocation(String location)
    {
        Integer result = null;
        if (location != null)
        {
            //check if location is top
            if (location.equalsIgnoreCase(BANNER_LOCATION_TOP))
            {
                // Autoboxed from the int constant; "TOP" gives 0 and "Bottom" gives 1.
                result = BANNER_LOCATION_TOP_VALUE;
            }
            //check if type is bottom
            else if (location.equalsIgnoreCase(BANNER_LOCATION_BOTTOM))
            {
                result = BANNER_LOCATION_BOTTOM_VALUE;
            }
        }
        return result;
    }

    
    boolean isInterstitial()
    {
        // Any type code other than banner, here only inApp, counts as interstitial; before
        // initConfigurator sets mAdType this throws NullPointerException.
        return !mAdType.equals(Integer.valueOf(44291));
        
    }


    /**
     * @return the ad type
     */
    Integer getAdType() {
        return mAdType;
    }


    /**
     * @return the banner size
     */
    String getBannerSize() {
        return mBannerSize;
    }


    /**
     * @return the banner location
     */
    Integer getBannerLocation() {
        return mBannerLocation;
    }


    /**
     * @return the app key
     */
    String getAppKey() {
        return mAppKey;
    }
}
