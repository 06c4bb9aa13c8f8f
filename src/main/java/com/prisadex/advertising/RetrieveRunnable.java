package com.prisadex.advertising;

/**
 * Retrieves the ad list from the server when the source is an http(s) URL, else from that file.
 */
class RetrieveRunnable implements Runnable {
	private final ThriftSource source;

	RetrieveRunnable(ThriftSource source) {
		this.source = source;
	}

	public void run() {
		if (source.sourceUrl.startsWith("http://") || source.sourceUrl.startsWith("https://")) {
			ThriftSource.retrieveFromServer(source);
		} else {
			ThriftSource.retrieveFromFile(source);
		}
	}
}
