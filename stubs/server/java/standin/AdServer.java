package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad servers (Elmelia's and Prisadex's): an HTTP server on 127.0.0.1:80 and an HTTPS
 * one on 127.0.0.1:443 inside the run's JVM, reached through stubs/hosts (-Djdk.net.hosts.file). The
 * HTTPS key for adserver.example is the one the build makes in target/tls, which the runs trust. Both
 * answer
 * /adserver/appResolver.php with the playlist, /adserver/html5/adFetch/ with the ad for its
 * adFormat (vdobanner or inappvideo; 404 while ads are off), /ad with the bytes the run gave,
 * and any other path (trackers, ad content) with 200 and the path as body. Data files are in
 * stubs/server/data. Each request's path and query is recorded, with "https://" and the host before
 * it when it came over TLS.
 */
public final class AdServer implements HttpHandler {
	private static AdServer instance;

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean adsOn = true;
	private volatile byte[] thriftAnswer = new byte[0];

	private AdServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this);
		server.start();
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		tls.createContext("/", this);
		tls.start();
	}

	private static SSLContext tlsContext() throws IOException {
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The JVM's one server, with its record cleared, ads on and an empty /ad answer. */
	public static synchronized AdServer start() throws IOException {
		if (instance == null) {
			instance = new AdServer();
		}
		instance.requests.clear();
		instance.adsOn = true;
		instance.thriftAnswer = new byte[0];
		return instance;
	}

	public void setAdsOn(boolean on) {
		adsOn = on;
	}

	public void setThriftAnswer(byte[] answer) {
		thriftAnswer = answer;
	}

	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** The first recorded request that contains the text, or null. */
	public String find(String text) {
		for (String request : requests()) {
			if (request.contains(text)) {
				return request;
			}
		}
		return null;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String scheme = exchange instanceof HttpsExchange ? "https://" + exchange.getRequestHeaders().getFirst("Host") : "";
		requests.add(scheme + exchange.getRequestURI());
		int status = 200;
		byte[] body;
		if (path.equals("/adserver/appResolver.php")) {
			body = data("playlist.plist");
		} else if (path.startsWith("/adserver/html5/adFetch")) {
			status = adsOn ? 200 : 404;
			body = adsOn ? data(query.contains("adFormat=vdobanner") ? "banner.xml" : "inapp.xml") : new byte[0];
		} else if (path.equals("/ad")) {
			body = thriftAnswer;
		} else {
			body = path.getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] data(String name) throws IOException {
		return Files.readAllBytes(Paths.get("stubs/server/data", name));
	}
}
