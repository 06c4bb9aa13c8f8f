/*
 * Shows a full-screen interstitial ad inside a host activity. After layout, it either shows a
 * splash image and waits for a handler message carrying the ad, or takes the ad straight from the
 * intent extras. The ad is shown in a VDOWebViewClient, which calls back when its enter and exit
 * animations end. The exit callback records the status and finishes the activity, and onDestroy
 * then reports that status through VDOCommons.invokeCallback.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

class InterstitialHelper extends ActivityHelper
implements  VDOWebViewClient.animationEndListener	{


	VDOWebViewClient mywebView;
	boolean status;
	/**
	 * Hides the activity field of ActivityHelper; the constructor sets both fields to the same
	 * activity.
	 */
	Activity activity;
	InterstitialHelper(Activity inPlayer, String inAdType, int adCode)
	{
		super(inPlayer, inAdType, adCode);  /* Call the super class constructor */
		this.activity = inPlayer;
	}


	/**
	 * Window features are requested here, before any content view is set; building the views is
	 * posted 100 ms later on this thread's looper.
	 */
	void setupLayout() {

		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Handler handler = new Handler();		
		Runnable r = new Runnable() {
			public void run() {
				createViews();
			}
		};		
		handler.postDelayed(r, 100); 	
	}


	void  createViews() {

		// A pending dismiss request is consumed, and the activity exits with status false without
		// showing anything.
		if(VDO.dismiss == true) {
			VDO.dismiss = false;
			onExitAnimationEnd(false);
		}
		else {
			Bundle extras = this.activity.getIntent().getExtras();
			// Only the value "1" shows the splash; the static splash bitmap is cleared once it is
			// handed to the view.
			String openWithSplash = (String) extras.get("startWithSplash"); 
			if ((openWithSplash != null) && openWithSplash.equals("1")) { //Show Splash first
				splashImage = new ImageView(this.activity.getApplicationContext());
				splashImage.setImageBitmap(VDO.splashImage);
				splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
				VDO.splashImage = null;
				android.widget.RelativeLayout.LayoutParams p =
						new android.widget.RelativeLayout.LayoutParams(
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT
						);
				splashImage.setLayoutParams(p);
				splashImage.setBackgroundColor(Color.RED); 
				this.activity.setContentView(splashImage);
				createHandler();
			}
			else {
				updateActivityUI(extras);
			}
		}
	}

	ImageView splashImage;
	private void createHandler() {

		// Replaces any earlier handler. MESSAGE_DISMISS_SPLASH carries the ad Bundle;
		// MESSAGE_FAILURE_AD_DISMISS_SPLASH means no ad,
		// and also restarts the playlist fetch if it has not loaded.
		VDO.splashHandler = new Handler() {  /* At any point of time only one handler will be active */		
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case VDOCommons.MESSAGE_DISMISS_SPLASH:		    /* We got an ad, display it */

					splashImage.setVisibility(View.GONE); 
					Bundle extras = (Bundle) msg.obj;
					updateActivityUI(extras);	 
					break;

				case VDOCommons.MESSAGE_FAILURE_AD_DISMISS_SPLASH: /* No ads. Hide the splash and exit */
					if (!VDO.boLoaded.get()) {
						BackgroundPlaylist.getInstance(activity.getApplicationContext(), VDO.getApiKey(activity.getApplicationContext()));
					}
					splashImage.setVisibility(View.GONE); 
					updateActivityUI(null);	 
					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * A null bundle exits with status false; a format type other than interstitial leaves the
	 * screen unchanged.
	 */
	private void updateActivityUI(Bundle extras) {
		if(extras == null) { /* No ad, just exit. */
			onExitAnimationEnd(false);
		}
		else {
			String FormatType = (String) extras.get("FormatType");	
			if (FormatType.equals("interstitial")) {
				mywebView = new VDOWebViewClient(this.activity,extras,this);
				this.activity.setContentView(mywebView);
			}
		}
	}



	Dialog onCreateDialog(int id) {

		return null;
	}

	/**
	 * Reports the status last set by onExitAnimationEnd or setExitStatus, then clears the
	 * temporary linear ads and the current activity reference.
	 */
	void onDestroy() {	
		VDOCommons.invokeCallback(null, this.adCode, status,true);
		PropertyList.setPropertyValueForKey("kTempLinearAds", null);

		VDO.currentActivity = null;
	}
	void onStart() {
	}	
	void onStop() {
	}
	void onPause() {
	}	
	void onResume() {

	}

	/* We handle only key down */
	boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first steps back in the web view's history and exits only when there is no history
		// left; with no web view, the activity finishes.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mywebView != null) {
					if (!(mywebView.goBack()))
						mywebView.exitFromActivity(this);
				}
				else this.activity.finish();
				break;
			}
		}
		return true; /* consume all key down and up. */
	}


	void onUserLeaveHint() {
	}	
	void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	String getAdType() {
		return null;
	}

	/**
	 * Code 44291 clears the banner view's expand state; any other code clears the ad object's
	 * playing state. The activity finishes in both cases.
	 */
	public void onExitAnimationEnd(boolean status) {
		this.status = status;
		if(adCode == 44291)
			VDO.currentBannerView.setExpandState(false);
		else
			VDO.currentAdObject.setPlayingstate(false);
		this.activity.finish();
	}

	/**
	 * An isClick value of "1" loads the click URL with the flag true; otherwise the AdData HTML
	 * loads with false. mywebView must already exist.
	 */
	public void onEnterAnimationEnd(Bundle extras) {
		String htmlData = (String) extras.get("AdData") ;
		String isClick = (String) extras.get("isClick");
		if (isClick != null && isClick.equals("1")) {
			String clickurl = (String) extras.get("clickurl");
			mywebView.loadAdData(clickurl, true);
		}
		else 
			mywebView.loadAdData(htmlData, false);
	}

	void setExitStatus(boolean status) {
		this.status = status;
	}
}
