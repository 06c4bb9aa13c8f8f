package com.prisadex.advertising;

/**
 * Where the SDK gets its ad list from.
 */
public interface AdSource {
	void retrieveAds();

	/**
	 * ThriftSourceExample passes it a file path or an http URL.
	 */
	void setSource(String source);

	void willShutdown();
}
