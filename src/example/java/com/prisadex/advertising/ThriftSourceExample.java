/*
 * Serializes an MMSlotZeroResponse listing a banner, a video and the banner again with the Thrift
 * binary protocol. It writes those bytes to a cache file and gives the same bytes to the server as
 * its answer. One ThriftSource is then pointed at the file, at the server URL and at a missing
 * file, and retrieveAds is run for each. The AdManager's handler appends every message to
 * messages. retrieve waits for a new message and, when it is type 3, also waits for the content
 * downloads.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdServer;
import support.Host;

/**
 * ThriftSource as its SDK uses it: a list of three ads, one of them twice, read from a file,
 * then from the ad-server stand-in, then from a file that does not exist.
 * Run: mvn -q test -Dtest=ThriftSourceExample
 */
@RunWith(RobolectricTestRunner.class)
public class ThriftSourceExample {
	/**
	 * The handler and retrieve share this list; the size taken before a retrieval is the index of
	 * that retrieval's first message.
	 */
	private final List<String> messages = new ArrayList<String>();
	private AdServer server;

	@Test
	public void run() throws Exception {
		server = AdServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// AdManager is started first because AdDownloadTask.cacheDir and DeviceUtils reach the
		// Context through getInstance.
		AdManager.start(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Entries are recorded as "what: obj", so a type 3 message with no text is stored
				// as "3: null" and retrieve can test its first character.
				messages.add(msg.what + ": " + msg.obj);
				System.out.println("AdManager message " + msg.what + (msg.obj == null ? "" : ": " + msg.obj));
			}
		});
		MMAdDownload banner = new MMAdDownload("jelly-banner.png", "http://adserver.example/content/jelly-banner.png");
		MMAdDownload video = new MMAdDownload("jelly-video.mp4", "http://adserver.example/content/jelly-video.mp4");
		// The banner appears twice with the same name and URL, which AdDownload.equals treats as
		// one ad; retrieve therefore waits for two new downloads, not three.
		byte[] list = new TSerializer(new TBinaryProtocol.Factory())
				.serialize(new MMSlotZeroResponse(Arrays.asList(banner, video, banner)));
		File file = new File(app.getCacheDir(), "ads.thrift");
		FileOutputStream out = new FileOutputStream(file);
		out.write(list);
		out.close();
		// The server answers with the same bytes, so the file and the server deliver the same
		// list.
		server.setThriftAnswer(list);

		ThriftSource source = new ThriftSource(app);
		source.setSource(file.getPath());
		System.out.println("from the file " + file.getName() + ":");
		retrieve(source);
		source.setSource("http://adserver.example/ad");
		System.out.println("from the server, " + source.getSource() + ":");
		retrieve(source);
		// No file exists at this path, so this run shows how a retrieval that cannot read its
		// source is reported.
		source.setSource(new File(app.getCacheDir(), "missing.thrift").getPath());
		System.out.println("from a file that does not exist:");
		retrieve(source);
	}

	private void retrieve(ThriftSource source) throws Exception {
		int before = messages.size();
		// Flushed batches append to ads, so it is cleared first and the printout shows only this
		// retrieval's ads.
		AdManager.getInstance().ads.clear();
		// A snapshot of the download requests so far. With 2 before, the wait below ends at 4 and
		// subList(2, 4) prints the new pair.
		List<String> downloadsBefore = downloads();
		source.retrieveAds();
		Host.await(() -> messages.size() > before);
		// Only message 3 (ads retrieved) leads to downloads; after 1 or 2 nothing more is awaited.
		if (messages.get(before).startsWith("3")) {
			Host.await(() -> downloads().size() == downloadsBefore.size() + 2);
			for (AdDownload ad : AdManager.getInstance().ads) {
				System.out.println("  ad " + ad.getName() + (ad.fromCache ? " (marked from cache)" : ""));
			}
			System.out.println("  downloaded " + downloads().subList(downloadsBefore.size(), downloads().size()));
		}
	}

	/**
	 * Picks the requests under /content/ out of the server's request log; the ad URLs in this test
	 * point there.
	 */
	private List<String> downloads() {
		List<String> downloads = new ArrayList<String>();
		for (String request : server.requests()) {
			if (request.startsWith("/content/")) {
				downloads.add(request);
			}
		}
		return downloads;
	}
}
