package com.elmelia.client.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's settings: the top dict of the playlist, an XML property list (dict, key, string,
 * integer, real, true, false, array), and the values the SDK sets while it runs. A dict becomes a
 * HashMap, an array an ArrayList, integer an Integer, real a Double; setting null removes a key.
 */
final class PropertyList {

	/**
	 * Shared by the whole SDK. Every read and write below holds its lock.
	 */
	private static final HashMap<String, Object> properties = new HashMap<String, Object>();

	private PropertyList() {
	}

	@SuppressWarnings("unchecked")
	static void initialize(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser detect it from the document.
		parser.setInput(in, null);
		// The first nextTag moves to <plist>, the second to its first value. That value must be a
		// dict, or the cast below throws ClassCastException.
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "plist");
		parser.nextTag();
		HashMap<String, Object> root = (HashMap<String, Object>) readValue(parser);
		synchronized (properties) {
			// Merges: playlist keys overwrite existing ones, and keys set earlier but absent from
			// the playlist stay.
			properties.putAll(root);
		}
	}

	/* Reads the element the parser is on and leaves the parser on its end tag. */
	private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		if (tag.equals("dict")) {
			HashMap<String, Object> dict = new HashMap<String, Object>();
			// A key is kept until the next <key>. A value without a preceding key is stored under
			// null. Two values after one key leave only the second.
			String key = null;
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("key")) {
					key = parser.nextText();
				} else {
					dict.put(key, readValue(parser));
				}
			}
			return dict;
		}
		if (tag.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				list.add(readValue(parser));
			}
			return list;
		}
		if (tag.equals("true") || tag.equals("false")) {
			// <true/> and <false/> hold no text. This moves to their end tag, as the method
			// promises.
			parser.nextTag();
			return Boolean.valueOf(tag);
		}
		// nextText leaves the parser on the end tag. Tags other than integer and real, such as
		// string, come back as their text.
		String text = parser.nextText();
		if (tag.equals("integer")) {
			// Trimmed because the text may carry whitespace. A non-number throws
			// NumberFormatException out of initialize.
			return Integer.valueOf(text.trim());
		}
		if (tag.equals("real")) {
			return Double.valueOf(text.trim());
		}
		return text;
	}

	static String getConfiguration(String key) {
		Object value = getConfigurationObject(key);
		// An Integer 5 comes back as "5". A missing key gives null.
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	static HashMap<String, Object> getHashConfiguration(String key) {
		// Null when the key is missing. ClassCastException when the value is not a dict.
		return (HashMap<String, Object>) getConfigurationObject(key);
	}

	static Object getConfigurationObject(String key) {
		synchronized (properties) {
			return properties.get(key);
		}
	}

	static void setPropertyValueForKey(String key, Object value) {
		synchronized (properties) {
			if (value == null) {
				properties.remove(key);
			} else {
				properties.put(key, value);
			}
		}
	}
}
