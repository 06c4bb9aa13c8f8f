/*
 * Defines the base for activity helpers. It holds the host activity, ad type and ad code, and
 * declares the lifecycle, key, dialog and result callbacks that a subclass must implement.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

abstract class ActivityHelper {
	Activity activity;
	String   adType;
	int	 adCode;
	ActivityHelper(Activity inPlayer, String inAdType, int code)
	{
		this.activity = inPlayer;
		this.adType   = inAdType;
		this.adCode   = code;
	}

	/**
	 * Leaves the activity, ad type and code unset, so they are null, null and 0.
	 */
	ActivityHelper() {
	}
	abstract void setupLayout();
	abstract Dialog onCreateDialog(int id);
	abstract void onStart();
	abstract void onStop();
	abstract void onPause();
	abstract void onResume();
	abstract void onDestroy();
	abstract boolean onKeyDown(int keyCode, KeyEvent event) ;
	abstract void onUserLeaveHint();
	abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	abstract String getAdType();
	abstract void setExitStatus(boolean status);
}
