package com.prisadex.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AdServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class ThriftSourceTest {
	private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private AdServer server;
	private Context app;
	private ThriftSource source;
	private byte[] threeAds;

	@Before
	public void start() throws Exception {
		server = AdServer.start();
		app = RuntimeEnvironment.getApplication();
		AdManager.start(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what + " " + msg.obj);
			}
		});
		source = new ThriftSource(app);
		MMAdDownload a = new MMAdDownload("a", "http://adserver.example/content/a");
		MMAdDownload b = new MMAdDownload("b", "http://adserver.example/content/b");
		// The list names a twice, so a run should download two ads and mark the third entry as
		// taken from the cache.
		threeAds = new TSerializer(new TBinaryProtocol.Factory()).serialize(new MMSlotZeroResponse(Arrays.asList(a, b, a)));
	}

	private String file(byte[] bytes) throws Exception {
		File file = File.createTempFile("ads", ".thrift", app.getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file.getPath();
	}

	/**
	 * Returns the first recorded message, or null if none came within Host.await's limit.
	 */
	private String retrieve(String from) throws Exception {
		source.setSource(from);
		source.retrieveAds();
		return Host.await(() -> messages.isEmpty() ? null : messages.get(0));
	}

	private long downloads() throws Exception {
		// The sleep gives background downloads time to reach the server before the requests are
		// counted; only paths under /content/ count.
		Thread.sleep(300);
		return server.requests().stream().filter(r -> r.startsWith("/content/")).count();
	}

	private void assertEachNewAdDownloadedAndTheRepeatMarked() throws Exception {
		assertEquals("3 null", messages.get(0));
		assertEquals(2, downloads());
		assertTrue(Host.await(() -> new File(AdDownloadTask.cacheDir(), "b").exists()));
		List<AdDownload> ads = AdManager.getInstance().ads;
		// AdManager keeps the list's order, the repeated entry included.
		assertEquals(Arrays.asList("a", "b", "a"), Arrays.asList(ads.get(0).getName(), ads.get(1).getName(), ads.get(2).getName()));
		assertEquals(Arrays.asList(false, false, true), Arrays.asList(ads.get(0).fromCache, ads.get(1).fromCache, ads.get(2).fromCache));
	}

	@Test
	public void aFileListDownloadsEachNewAdOnceAndFlushes() throws Exception {
		retrieve(file(threeAds));
		assertEachNewAdDownloadedAndTheRepeatMarked();
	}

	@Test
	public void aMissingFileOrBadBytesSendMessage2() throws Exception {
		assertEquals("2 DataSource does not exist: /no/such/ads.thrift", retrieve("/no/such/ads.thrift"));
		messages.clear();
		assertTrue(retrieve(file("not thrift".getBytes())).startsWith("2 Could not process thrift: "));
		assertTrue(AdManager.getInstance().ads.isEmpty());
	}

	@Test
	public void theServerListIsRequestedWithTheQueryString() throws Exception {
		server.setThriftAnswer(threeAds);
		retrieve("http://adserver.example/ad");
		String request = server.find("/ad?");
		// AR and SR must hold the same WxH value, udid must be 40 hex digits, and lat and lon are
		// zero with six decimals.
		assertTrue(request, request.matches("/ad\\?appID=" + app.getPackageName()
				+ "&appv=1\\.0&p=2&build=2\\.2\\.9&AR=(\\d+x\\d+)&SR=\\1&udid=[0-9a-f]{40}&lat=0\\.000000&lon=0\\.000000&d=\\w+&v=15"));
		// After the request the source holds the full URL it sent, query included, in place of the
		// bare one that was set.
		assertEquals("http://adserver.example" + request, source.getSource());
		assertEachNewAdDownloadedAndTheRepeatMarked();
	}

	@Test
	public void anEmptyAnswerSendsMessage3() throws Exception {
		assertEquals("3 null", retrieve("http://adserver.example/ad"));
		assertTrue(AdManager.getInstance().ads.isEmpty());
	}

	@Test
	public void twoRetrievalsAtOnceEachReleaseTheirWakeLock() throws Exception {
		source.setSource("http://adserver.example/ad");
		source.retrieveAds();
		// Spins until the first retrieval holds its wake lock, so the second one starts while the
		// first is under way.
		while (ShadowPowerManager.getLatestWakeLock() == null) {
			Thread.onSpinWait();
		}
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		source.retrieveAds();
		// Both lock objects must end up released, and each retrieval must send its own message.
		assertTrue(Host.await(() -> messages.size() == 2 && !first.isHeld() && !ShadowPowerManager.getLatestWakeLock().isHeld()));
	}

	@Test
	public void noNetworkSendsMessage1AndNoRequest() throws Exception {
		// With no active network, retrieval stops before any request is made.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("1 null", retrieve("http://adserver.example/ad"));
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void afterWillShutdownNothingIsDownloadedOrFlushed() throws Exception {
		// Called before retrieval, willShutdown still lets the list be read and message 3 be sent,
		// but no download, no cache file and no ads in AdManager follow.
		source.willShutdown();
		assertEquals("3 null", retrieve(file(threeAds)));
		assertEquals(0, downloads());
		assertTrue(AdManager.getInstance().ads.isEmpty());
		assertFalse(new File(AdDownloadTask.cacheDir(), "a").exists());
	}
}
