/*
 * Hosts an interstitial ad by handing each lifecycle, key and leave-hint callback to an
 * ActivityHelper built in onCreate. Once onDestroy has cleared the helper, later callbacks finish
 * the activity instead.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public class VDOWebActivity 
	extends 
	Activity {

	protected ActivityHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Elmelia.VLog.d(this, "Activity onCreate()");
		// Reads the int extra "adCode"; the intent must carry extras, since getExtras() is
		// dereferenced directly.
		helper = new InterstitialHelper(this, "interstitial", this.getIntent().getExtras().getInt("adCode"));
		helper.setupLayout();
		
		// Set only after setupLayout, so the static reference points at an activity whose layout
		// is in place.
		VDO.currentActivity = this;
		
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    Elmelia.VLog.d(this, "Activity onStart()");

	    if (null == helper) {
	        this.finish();
	    }
	    else {
	        helper.onStart();
	    }
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    if (null == helper) {
	        this.finish();
	    }
	    else {
	        helper.onPause();
	        Elmelia.VLog.d(this, "Activity onPause()");
	    }
    }
	
	@Override
	protected void onStop() {
	    super.onStop();
        Elmelia.VLog.d(this, "Activity onStop()");
	    if (null == helper) {
	        this.finish();
	    }
	    else {
	        helper.onStop();
	    }
		
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    Elmelia.VLog.d(this, "Activity onResume()");
	    if (null == helper) {
	        this.finish();
	    }
	    else {
	        helper.onResume();
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    Elmelia.VLog.d(this, "Configuration change received for " + newConfig);
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret = false;
	    if (null == helper) {
	        this.finish();
	        ret = false;
	    }
	    else {
	        // The helper's answer decides whether the key, such as Back, is consumed; without a
	        // helper, false leaves the event unhandled.
	        ret = helper.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	
	@Override
	
	public void onUserLeaveHint() {
	    if (null == helper) {
	        this.finish();
	    }
	    else {
	        helper.onUserLeaveHint();
	    }
	}

	@Override
	public void onDestroy()	{
	    super.onDestroy();
	    Elmelia.VLog.d(this, "ACTIVITY is being detroyed");
	    if (helper != null)	{
	        helper.onDestroy();
	        // Nulling the field keeps the helper's onDestroy from running a second time.
	        helper = null;
	    }
	}

	@Override
	public void finish() {
	    super.finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    return super.onCreateDialog(id);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Elmelia.VLog.d(this, "FINISING ACTIVITY requestCOde = " + requestCode + "\tresultCOde = " + resultCode);
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * Must be called while a helper exists; after onDestroy the field is null.
	 */
	public void setExitStatus(boolean status) {
	    helper.setExitStatus(status);
	}
}
