/*
 * Holds the string fields of one fetched ad, with no behavior.
 */
package com.elmelia.client.android;

class FetchedAdInfo {
	FetchedAdInfo() {
	}
	String animationID;
	String skipas;
	String skBtnLoc;
	String skBarLoc;
	String vdoTitle;
	String vdoTransparentView;
	String vdoAlpha;
	String adDataString;
}
