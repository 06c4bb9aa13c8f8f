package com.prisadex.advertising;

import com.prisadex.thrift.MMAdDownload;

import java.util.Objects;

/**
 * One ad of the list: two entries with the same name and URL are the same ad.
 */
class AdDownload {
	final String name;
	final String url;
	boolean fromCache;

	AdDownload(String name, String url) {
		this.name = name;
		this.url = url;
	}

	static AdDownload fromThrift(MMAdDownload thriftAd) {
		return new AdDownload(thriftAd.getName(), thriftAd.getUrl());
	}

	void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	String getName() {
		return name;
	}

	/**
	 * Only name and URL count. Two ads that differ only in fromCache are equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AdDownload)) {
			return false;
		}
		AdDownload ad = (AdDownload) other;
		return Objects.equals(name, ad.name) && Objects.equals(url, ad.url);
	}

	@Override
	public int hashCode() {
		// Matches equals. Objects.hash also takes null fields.
		return Objects.hash(name, url);
	}
}
