/*
 * Shared static support for the ad SDK: message codes and defaults, a once-only device id,
 * playlist URL building, channel settings readers, tracker dispatch and callback routing.
 * getPlaylistUrl chains getURL, which sets the URL templates, createInitReplaceMap, which gathers
 * device, network and time values, replaceVars, which fills the bracketed placeholders, and
 * signUrl, which adds an MD5 signature. initialize should run before the map is built; until then
 * the di value is "noinit". Each settings reader looks in the "chsettings" configuration from
 * PropertyList and falls back to a VDO_ constant when the entry is missing. invokeCallback and
 * updateAndSendTracker route outcomes by ad type to VDO callbacks and tracker URLs.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the class is used only as a holder for constants and helpers.
 */
final class VDOCommons {
    static final double AD_ANIM_PERIOD = 0.5;

    static final int DEV_PACKAGE = 0;

    static final int LIVE_SERVER_TEST = 0;

    /**
     * The nine MESSAGE_ codes are distinct values 1 through 9, so one switch can tell them apart.
     */
    static final int MESSAGE_AD_DATA_RECEIVED = 8;

    static final int MESSAGE_DISMISS_SPLASH = 5;

    static final int MESSAGE_FAILURE_AD_CLEAN_EXIT = 7;

    static final int MESSAGE_FAILURE_AD_DISMISS_SPLASH = 6;

    static final int MESSAGE_NO_AD_DATA_RECEIVED = 9;

    static final int MESSAGE_TYPE_DATA_BANNER = 3;

    static final int MESSAGE_TYPE_DATA_BANNER_CLICK = 4;

    static final int MESSAGE_TYPE_DATA_INTERSTITIAL = 1;

    static final int MESSAGE_TYPE_DATA_INTERSTITIAL_WITH_SPLASH = 2;

    // A couple of ad time setting
    static final int VDO_AD_PREPP_AFTER = 300;

    static final String VDO_AD_TITLE = "Advertisement";

    // Animations for Banner
    static final int VDO_ANIM = 1;

    static final double VDO_BG_ALPHA = 0.65;

    static final int VDO_BUFFER_KILL_TIMER = 10;

    static final int VDO_IDLE_TTM_TIMER = 10;

    /**
     * Both URI templates stay null until getURL assigns them; getPlaylistUrl calls it on every
     * build.
     */
    static String VDOADS_API_URI = null;

    // Skip Bar Location
    static final int VDO_SK_BAR_LOC = 0;

    // Skip Button Location
    static final int VDO_SK_BTN_LOC = 0;

    static final double VDO_MINIMUM_AD_TIMEOUT = 3.0;

    static final int VDO_PREAPP_TIMEOUT = 5;

    // Skip After Configuration
    static final int VDO_SKIP_AFTER = 2;

    // Ad Trans Takeover Configuration
    static final Boolean VDO_AD_TRANS_TAKEOVER = true;

    /**
     * Holds "noinit" until initialize replaces it; createInitReplaceMap puts the current value
     * into the di placeholder.
     */
    static String devId = "noinit";

    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;

    static boolean initialized = false;
    /**
     * Sent as the ver parameter through the [vdo_ver] placeholder.
     */
    static final String PLAYLIST_VER = "2_8_A";

    /**
     * The REPLACE_STR_KEY_ values are regular expressions with escaped brackets, because
     * replaceVars uses replaceAll and signUrl uses replaceFirst; unescaped brackets would form a
     * character class and match a single letter.
     */
    static final String REPLACE_STR_KEY_ADID = "\\[vdo_ai\\]";

    static final String REPLACE_STR_KEY_ADTYPE = "\\[vdo_at\\]";

    static final String REPLACE_STR_KEY_AK = "\\[vdo_ak\\]";

    static final String REPLACE_STR_KEY_CHID = "\\[vdo_chi\\]";

    static final String REPLACE_STR_KEY_CID = "\\[vdo_ci\\]";

    static final String REPLACE_STR_KEY_DEVID = "\\[vdo_di\\]";

    // Replacement strings that the server uses
    static final String REPLACE_STR_KEY_DEVTYPE = "\\[vdo_dt\\]";

    static final String REPLACE_STR_KEY_DUR = "\\[vdo_du\\]";

    static final String REPLACE_STR_KEY_MEAS = "\\[vdo_measure\\]";

    static final String REPLACE_STR_KEY_NT = "\\[vdo_nt\\]";

    static final String REPLACE_STR_KEY_OS = "\\[vdo_os\\]";

    static final String REPLACE_STR_KEY_SIGN = "\\[vdo_sign\\]";

    static final String REPLACE_STR_KEY_ST = "\\[vdo_st\\]";

    static final String REPLACE_STR_KEY_TS = "\\[vdo_ts\\]";

    static final String REPLACE_STR_KEY_VER = "\\[vdo_ver\\]";

    static final int SLOW_SERVER_TEST = 0;

    static String AD_FETCH_URI = null;

    /**
     * Reassigns both templates on every call. The bracketed names are the unescaped forms of the
     * REPLACE_STR_KEY_ patterns.
     */
    public static void getURL() {
        // Placeholders in brackets are filled in by replaceVars and signUrl
        VDOADS_API_URI = "https://adserver.example/adserver/appResolver.php?ver=[vdo_ver]"
                + "&di=[vdo_di]"
                + "&ak=[vdo_ak]"
                + "&nt=[vdo_nt]"
                + "&dt=[vdo_dt]"
                + "&al=0.0&lo=0.0&lt=0.0&st=[vdo_st]"
                + "&du=[vdo_du]"
                + "&rf=1&os=[vdo_os]"
                + "&t=[vdo_sign]";
        AD_FETCH_URI = "http://adserver.example/adserver/html5/adFetch/?output=xhtml";
    }

    /**
     * Synchronized and guarded by the flag, so the ANDROID_ID lookup runs at most once per
     * process. A null result becomes a fixed marker, so the di value is never null.
     */
    static synchronized void initialize(final Context ctx) {
        if (initialized)
            return;
        devId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (null == devId) {
            devId = "NO_ID_FROM_ANDROID";
        }
        initialized = true;
    }

    /*
     * Builds the signed playlist url
     */
    static String getPlaylistUrl(final String apiKey, final Context ctx) {
        // Signing comes last so the digest covers the substituted values; [vdo_sign] has no map
        // entry, so it survives replaceVars until signUrl replaces it.
        getURL();
        final Map<String, String> replaceMap = createInitReplaceMap(apiKey, ctx);
        final String playlistUrlStr = replaceVars(VDOADS_API_URI, replaceMap);
        return signUrl(playlistUrlStr);
    }

    /*
     * Replaces the sign placeholder with the MD5 of the query part between '?'
     * and "&t=" plus a salt
     */
    static String signUrl(final String trackerStr) {
        // Signs the text between '?' and "&t=". For "a?x=1&t=[vdo_sign]", startIdx is 2 and endIdx
        // is 5, so "x=1" is digested. If "&t=" is absent, endIdx is -1 and the signature is empty.
        final int startIdx = trackerStr.indexOf('?') + 1;
        final int endIdx = trackerStr.indexOf("&t=");
        String sign = "";
        if (startIdx < 0 || startIdx >= trackerStr.length() || endIdx <= startIdx || endIdx >= trackerStr.length()) {
            sign = "";
        } else {
            // The fixed salt string is appended before hashing, and the text is turned into bytes
            // in the platform default charset. If the digest fails, sign stays empty.
            final String substr = trackerStr.substring(startIdx, endIdx) + "SIGNING_SALT_PLACEHOLDER";
            try {
                final MessageDigest md = MessageDigest.getInstance("MD5");
                sign = convertDigest(md.digest(substr.getBytes()));
                Elmelia.VLog.x("Elmelia:signTrk", "substr:" + trackerStr.substring(startIdx, endIdx) + ". md5:" + sign + ". str:" + trackerStr);
            } catch (final Exception e) {
                Elmelia.VLog.i("Elmelia", "Exception while creating digest");
            }
        }
        // The placeholder is always replaced, by an empty string when signing was skipped or
        // failed. A hex signature holds no '$' or '\', so it is inserted literally.
        return trackerStr.replaceFirst(REPLACE_STR_KEY_SIGN, sign);
    }

    /*
     * The following methods are used to create the urls for fetching the
     * playlist.
     */

    static Map<String, String> createInitReplaceMap( final String apiKey,
            final Context ctx) {
        // Builds the placeholder-to-value map for the playlist URL; the keys are the regex
        // patterns above.
        final HashMap<String, String> replaceMap = new HashMap<String, String>();

        String ntype = "unknown";
        // Wi-Fi wins over mobile when both are available. Any exception, such as a missing
        // permission or a null NetworkInfo, leaves ntype as "unknown".
        try {
            final ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mWifi.isAvailable()) {
                ntype = "wifi";
            } else if (mobile.isAvailable()) {
                ntype = "carrier";
            } else {
                ntype = "unknown";
            }
        } catch (final Exception e) {
            Elmelia.VLog.d("ELMELIA", "No permission to access network state");
        }

        Elmelia.VLog.d("ELMELIA", Build.VERSION.RELEASE);
        Elmelia.VLog.d("ELMELIA", "network type = " + ntype);
        Elmelia.VLog.d("ELMELIA", "StartTime = " + VDO.getStartTimeSec(ctx));
        Elmelia.VLog.d(
                "ELMELIA",
                "Duration "
                        + (System.currentTimeMillis() / 1000 - VDO
                                .getStartTimeSec(ctx)));

        replaceMap.put(REPLACE_STR_KEY_VER, PLAYLIST_VER);
        try {
            // The model is URL-encoded because it may hold spaces. If encoding fails, no dt entry
            // is added and [vdo_dt] stays in the URL as literal text.
            replaceMap.put(REPLACE_STR_KEY_DEVTYPE,
                    URLEncoder.encode("A_" + Build.MODEL, "UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            // Don't do anything if this fails
        }

        replaceMap.put(REPLACE_STR_KEY_DEVID, devId);
        replaceMap.put(REPLACE_STR_KEY_NT, ntype);
        replaceMap.put(REPLACE_STR_KEY_ST, "" + VDO.getStartTimeSec(ctx));
        // The duration is whole seconds since the stored start time; with now at 1000 s and start
        // at 940 s it is "60". It is computed again here, so it can differ by a second from the
        // value logged above.
        replaceMap.put(
                REPLACE_STR_KEY_DUR,
                ""
                        + (System.currentTimeMillis() / 1000 - VDO
                                .getStartTimeSec(ctx)));
        replaceMap.put(REPLACE_STR_KEY_OS, Build.VERSION.RELEASE);
        replaceMap.put(REPLACE_STR_KEY_AK, apiKey);
        return replaceMap;
    }

    /**
     * Each key is applied as a regex over the whole string. HashMap order is unspecified, but the
     * placeholders don't overlap, so the order does not change the result.
     */
    static String replaceVars(final String in, final Map<String, String> replacementMap) {
        String out = in;
        for (final String from : replacementMap.keySet()) {
            out = out.replaceAll(from, replacementMap.get(from));
        }
        Elmelia.VLog.x("Elmelia", in + " converted to " + out);
        return out;
    }

    /**
     * Each byte is masked to 0–255 and padded to two lowercase hex digits: 0x0A gives "0a" and -1
     * gives "ff", so a 16-byte MD5 becomes 32 characters.
     */
    static String convertDigest(final byte[] digest) {
        final StringBuffer hexDigest = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            if ((digest[i] & 0xFF) < 0x10)
                hexDigest.append("0");
            hexDigest.append(Integer.toHexString(digest[i] & 0xFF));
        }
        return hexDigest.toString();
    }

    /**
     * Clamps the "preapptimeout" setting: "0" gives the default 5, values below 2 (negatives
     * included) give 2, values above 20 give 20, and "7" stays 7. A missing setting gives the
     * default.
     */
    static int returnPreAppTimeOut() {
        int preAppTimeOut = VDO_PREAPP_TIMEOUT;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");

        if (chSettings != null) {
            final String value = (String) chSettings.get("preapptimeout");
            if (value != null) {
              preAppTimeOut = Integer.parseInt(value);
              if ( preAppTimeOut == 0) return VDO_PREAPP_TIMEOUT;
              if (preAppTimeOut < 2) {
                  preAppTimeOut = 2;
                  return 2;
              }
              if (preAppTimeOut > 20){
                  preAppTimeOut = 20;
                  return 20;
              }
              return preAppTimeOut;
            }
        }
        return preAppTimeOut;
    }
    /**
     * The four cache host readers share one shape: they take a list from chsettings under their
     * own key and turn each element into its toString form.
     */
    static String[] returnCacheIncludeHost() {
        String[] includeHost = null;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            @SuppressWarnings("unchecked")
            final ArrayList<Object>includeHostList = (ArrayList<Object>)chSettings.get("cache_include_host_substring");
            // The result is null when there are no settings or the list key is absent.
            if (includeHostList != null)
                includeHost = convertObjectToString(includeHostList.toArray());
        }
        return includeHost;
    }
    
    static String[] returnCacheExcludeHost() {
        String[] excludeHost = null;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            @SuppressWarnings("unchecked")
            final ArrayList<Object>excludeHostList = (ArrayList<Object>)chSettings.get("cache_exclude_host_substring");
            if (excludeHostList != null)
                excludeHost = convertObjectToString(excludeHostList.toArray());
        }
        return excludeHost;
    }
    
    static String[] returnCacheIncludeNonHost() {
        String[] includeNonHost = null;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            @SuppressWarnings("unchecked")
            final ArrayList<Object>includeNonHostList = (ArrayList<Object>)chSettings.get("cache_include_nonhost_substring");
            if (includeNonHostList != null)
                includeNonHost = convertObjectToString(includeNonHostList.toArray());
        }
        return includeNonHost;
    }
    
    static String[] returnCacheExcludeNonHost() {
        String[] excludeNonHost = null;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            @SuppressWarnings("unchecked")
            final ArrayList<Object>excludeNonHostList =(ArrayList<Object>)chSettings.get("cache_exclude_nonhost_substring");
            if (excludeNonHostList != null)
                excludeNonHost = convertObjectToString(excludeNonHostList.toArray());
        }
        return excludeNonHost;
    }
    
    /**
     * The output has the same length and order as the input.
     */
    static String[] convertObjectToString (final Object[] in) {
        final String[]returnStr = new String[in.length];
        for (int i=0;i<in.length;i++) {
            returnStr[i] = in[i].toString();
        }
        return returnStr;
    }
    
    /**
     * A "vdoTitle" setting, if present, replaces the default "Advertisement".
     */
    static String returnAdTitle() {
        String displayString =VDO_AD_TITLE;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            final String value = (String) chSettings.get("vdoTitle");
            if (value != null) {
                displayString = value;
            }
        }
        return displayString;
    }
    
    /**
     * Returns the top edge, in pixels, of the decor view's visible display frame, which is the
     * space the status bar takes above the window; it is 0 when the frame starts at the screen
     * top.
     */
    static int findStatusBarHeight(final Activity activity) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) activity.getSystemService(
            Context.WINDOW_SERVICE );
        wm.getDefaultDisplay().getMetrics( displayMetrics );

        final Rect rect= new Rect();
        final Window window= activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        final int StatusBarHeight= rect.top;
        window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        return StatusBarHeight;
    }
    /**
     * parseBoolean yields true only for "true" in any case, so "yes" gives false. An absent or
     * empty value keeps the default true, and a value that is not a String is caught and also
     * keeps it.
     */
    static Boolean returnIsTakeOver() {
        Boolean takeOver = VDO_AD_TRANS_TAKEOVER;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            String value = null;
            try {
                value = (String) chSettings.get("transTO");
                if (value != null) {
                    if (value.length() != 0) {
                        takeOver = Boolean.valueOf(Boolean.parseBoolean(value));
                    }
                }
            } catch(Exception e) {
                Elmelia.VLog.i("Elmelia", "Exception while parsing booelan in returnIsTakeOver");
            }
        }
        return takeOver;
    }
    
    /**
     * Reads "vdoskLoc" as a String. Absent or empty values keep the default, and a failed cast or
     * parse is caught; btnLoc changes only after a successful parse, so the default survives.
     */
    static int returnBtnLoc () {
        int btnLoc = VDO_SK_BTN_LOC;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            String value = null;
            try {
                value = (String) chSettings.get("vdoskLoc");
                if (value != null) {
                    if (value.length() != 0) {
                        btnLoc = Integer.parseInt(value);
                    }
                }
            }catch (Exception e) {
                Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in returnBtnLoc");
            }
        }
        return btnLoc;
    }
    /**
     * Same pattern as returnBtnLoc, for the "vdoBarLoc" key.
     */
    static int returnSkBarLoc () {
        int barLoc = VDO_SK_BAR_LOC;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            String value = null;
            try {
                value = (String) chSettings.get("vdoBarLoc");
                if (value != null) {
                    if (value.length() != 0) {
                        barLoc = Integer.parseInt(value);
                    }
                }
            }catch (Exception e) {
                Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in returnSkBarLoc");
            }
        }
        return barLoc;
    }
    /**
     * Same pattern as returnBtnLoc, for the "vdoAnim" key.
     */
    static int returnAnimationID () {
        int animID = VDO_ANIM;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            String value = null;
            try {
                value = (String) chSettings.get("vdoAnim");
                if (value != null) {
                    if (value.length() != 0) {
                        animID = Integer.parseInt(value);
                    }
                }
            }catch (Exception e) {
                Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in returnAnimationID");            }
        }
        return animID;
    }
    /**
     * Same pattern, parsed as a double from "alpha"; "0.8" gives 0.8, and "abc" is caught and
     * keeps 0.65.
     */
    static double returnAlpha () {
        double alpha = VDO_BG_ALPHA;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        if (chSettings != null) {
            String value = null;
            try {
                value = (String) chSettings.get("alpha");
                if (value != null) {
                    if (value.length() != 0) {
                        alpha = Double.parseDouble(value);
                    }
                }
            }catch (Exception e) {
                Elmelia.VLog.i("Elmelia", "Exception while parsing Double in returnAlpha");
            }
        }
        return alpha;
    }
    /**
     * Unlike the string readers, "skipas" is expected to be an Integer. A missing key unboxes null
     * inside the try, which is caught and keeps 2. A negative value also becomes 2, while 0 is
     * kept.
     */
    static int showCloseButtonAfter() {
        int closeButtonAT = VDO_SKIP_AFTER;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        Integer skipAfter = 0;
        if (chSettings != null) {
            try {
                skipAfter = (Integer) chSettings.get("skipas");
                if (skipAfter < 0) {
                    skipAfter = VDO_SKIP_AFTER;
                }
                closeButtonAT = skipAfter;
            }catch (Exception e) {
                Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in showCloseButtonAfter");
            }
        }
        return closeButtonAT;
    }
    /**
     * Any value type is accepted through toString, so an Integer 4 becomes "4" and then 4.0.
     * Absent or empty values keep 3.0.
     */
    static double returnMinAdFetchTO() {
        double minAdFetchTO = VDO_MINIMUM_AD_TIMEOUT;
        final HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
        String timeout = null;
        if (chSettings != null) {
            final Object value = chSettings.get("vdoAdTO");
            if (value != null) {
                timeout = value.toString();
            }

            if (timeout != null) {
                if (timeout.length() != 0) {
                     minAdFetchTO = Double.parseDouble(timeout);
                }
            }
        }
        return minAdFetchTO;
    }
    // Ad type ids: 44289 pre-app, 44290 in-app, 44291 banner
    static int convertAdTypeStringToID(final String adtypestring) {
        // Unknown strings give -1.
        if (adtypestring.equalsIgnoreCase("preappvideo")) return 44289;
        if (adtypestring.equalsIgnoreCase("vdobanner")) return 44291;
        if (adtypestring.equalsIgnoreCase("inappvideo")) return 44290;
        return -1;
    }
    /**
     * The presence of "kTempLinearAds" serves as the playing flag. A call with boOnlyCheck false
     * sets the flag when it is missing and returns false, so later calls return true. A true
     * argument only inspects the flag and changes nothing.
     */
    static boolean checkIfAdIsPlaying(final boolean boOnlyCheck) {
        if (PropertyList.getConfiguration("kTempLinearAds") == null) {
                if (boOnlyCheck == false) {
                    PropertyList.setPropertyValueForKey("kTempLinearAds", "true");
                }
            return false;
        } 
        if (boOnlyCheck == false) {
            // "na" matches neither video type in updateAndSendTracker, so this sends the banner
            // tracker's apl entry.
            updateAndSendTracker("na", Elmelia.TrackerType.apl);
        }
        return true;
    }
    
    /**
     * Maps the ad type to a tracker key, with every other string going to "bannertracker". It then
     * fills and signs that tracker's URL template for the given event and fires it through
     * FollowUrlTask. Nothing is sent when the map or the entry is missing.
     */
    static void updateAndSendTracker(final String adType, final Elmelia.TrackerType trackerType) {
        String key = "";
        if (adType.equalsIgnoreCase("preappvideo")) {
            key = "preapptracker";
        } else if(adType.equalsIgnoreCase("inappvideo")) {
            key = "inapptracker";
        } else {
            key = "bannertracker";
        }
        
        Elmelia.VLog.d(VDOCommons.class,"Sending tracker for adtype :"+key);
        @SuppressWarnings("all") 
        final
        EnumMap<Elmelia.TrackerType, String> trkListMap = (EnumMap<Elmelia.TrackerType, String>)PropertyList.getConfigurationObject(key);
        if (trkListMap != null) {
             String trkStr = trkListMap.get(trackerType);
             if (trkStr != null) {
                // Placeholders are filled and signed with Elmelia's replace map and signing
                // helpers, not with the ones in this class.
                final Map<String, String> replaceMap = Elmelia.createFinalReplaceMap(-1);
                trkStr = Elmelia.replaceVars( trkStr, replaceMap);
                Elmelia.VLog.d(VDOCommons.class,"Calling tracker :"+trkStr);
                trkStr = Elmelia.signUrl(trkStr);
                new FollowUrlTask().execute(trkStr);
             }
        }
    }
    /**
     * The object's own ad type wins over adCode; with no object, adCode is used and the callbacks
     * receive VDO.currentAdObject. For the two video types, a ui call first reports the dismissal
     * and clears the current object, then status chooses played or no-ad. For banners, status is
     * ignored and only a ui call acts. Other codes do nothing.
     */
    static void  invokeCallback(VDOAdObject adObject, final int adCode, final boolean status, boolean ui) {
        int adType = adCode;
        if (adObject != null) {
            adType = adObject.returnAdtypeForObject();
        } else {
            // The local reference is taken before the static field may be cleared below, so the
            // callbacks still get the previous object.
            adObject = VDO.currentAdObject;
        }
        
        if (adType == 44290) {
            if (ui) {
                VDO.interstitialDidDismiss(adObject);
                VDO.currentAdObject = null;
            }
            if (status == false) {
                VDO.noInApp(adObject);
            } else {
                VDO.playedInApp(adObject);
            }
        }else if (adType == 44289) {
            if (ui) {
                VDO.interstitialDidDismiss(adObject);
                VDO.currentAdObject = null;
            }
            if (status == false) {
                VDO.noPreApp(adObject);
            } else {
                VDO.playedPreApp(adObject);
            }
        } else if (adType == 44291) {
            if (ui) {
                VDO.bannerTapEnded(VDO.currentBannerView);
                VDO.currentBannerView = null;
            }
        }
    }
}
