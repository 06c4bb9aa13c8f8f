package com.elmelia.client.android;

import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the ad server's fetch answer: one element whose child elements ("FormatType", "AdData",
 * ...) become Bundle strings under their own names. The answer is an ad when it parses and holds
 * AdData.
 */
class VDOParser {

	interface AdParseEventListener {
		void adParseStatus(boolean status, Bundle adData);
	}

	void initParser(InputStream in, AdParseEventListener listener) {
		Bundle adData = new Bundle();
		boolean status = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			// Moves to the root element. Each child's text is stored under the child's name.
			parser.nextTag();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// A repeated name keeps its last text. A child with nested elements makes nextText
				// throw, which ends the read as a failure.
				adData.putString(name, parser.nextText());
			}
			status = adData.containsKey("AdData");
		}
		catch (Exception e) {
			Elmelia.VLog.d(this, "Exception while parsing the ad: " + e);
		}
		// Called exactly once, on failure too, with whatever was read before the failure.
		listener.adParseStatus(status, adData);
	}
}
