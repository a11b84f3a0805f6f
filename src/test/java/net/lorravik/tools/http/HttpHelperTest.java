/*
 * Tests HttpHelper against a local HttpServer on a free loopback port with two routes: /file
 * answers 200 with a 1234-byte body and /old answers 302 pointing at /file. The tests cover
 * content-length lookup through redirects, the client's redirect listener, the timeouts, user
 * agent and WAP proxy set in HttpParams, and URL comparison.
 */
package net.lorravik.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	private HttpServer server;
	private String base;
	private Application app;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the OS pick a free port; the real one is read after start to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Declaring 1234 and writing exactly 1234 bytes makes the Content-Length header
				// the value under test.
				exchange.sendResponseHeaders(200, 1234);
				exchange.getResponseBody().write(new byte[1234]);
				exchange.close();
			}
		});
		server.createContext("/old", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// base is read when the request arrives, after setUp assigned it, so Location
				// carries this server's real port.
				exchange.getResponseHeaders().add("Location", base + "/file");
				// Length -1 sends the 302 with no body.
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// A zero delay stops the server at once so the next test can start its own.
		server.stop(0);
	}

	@Test
	public void readsContentLengthFollowingRedirects() {
		// /old is followed to /file's length; an unknown path, which this server answers with 404,
		// and a null URL both give -1.
		assertEquals(1234L, HttpHelper.getContentLength2(app, base + "/file"));
		assertEquals(1234L, HttpHelper.getContentLength2(app, base + "/old"));
		assertEquals(-1L, HttpHelper.getContentLength2(app, base + "/missing"));
		assertEquals(-1L, HttpHelper.getContentLength2(app, null));
	}

	@Test
	public void clientTellsTheListenerEachRedirect() throws IOException {
		final List<String> locations = new ArrayList<String>();
		DefaultHttpClient client = HttpHelper.createClient(app, new RedirectListener() {
			public void onRedirect(String location) {
				locations.add(location);
			}
		});
		HttpResponse response = client.execute(new HttpGet(base + "/old"));
		assertEquals(200, response.getStatusLine().getStatusCode());
		// Consuming the entity releases the connection before the manager shuts down.
		EntityUtils.consume(response.getEntity());
		client.getConnectionManager().shutdown();
		// One redirect means one call, with the Location value as sent.
		assertEquals(1, locations.size());
		assertEquals(base + "/file", locations.get(0));
	}

	@Test
	public void paramsCarryTimeoutsUserAgentAndTheWapProxy() {
		String agent = HttpHelper.getUserAgent();
		// The user agent holds the lower-cased language tag and the device model followed by
		// Build/.
		assertTrue(agent.contains("; " + Locale.getDefault().toLanguageTag().toLowerCase() + "; " + Build.MODEL + " Build/"));
		HttpParams params = HttpHelper.createParams(app);
		// Connect timeout 5000 ms, socket timeout 10000 ms.
		assertEquals(5000, HttpConnectionParams.getConnectionTimeout(params));
		assertEquals(10000, HttpConnectionParams.getSoTimeout(params));
		assertEquals(agent, HttpProtocolParams.getUserAgent(params));
		// With no mobile network active, no default proxy is set.
		assertNull(params.getParameter("http.route.default-proxy"));

		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("CMWAP");
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
		// The APN is reported lower-cased; with this APN active, createParams adds a default
		// proxy, checked below by its port 80.
		assertEquals("cmwap", ApnUtils.getApnName(app));
		// Only the parameter is read; nothing connects through it.
		assertEquals(80, ((HttpHost) HttpHelper.createParams(app).getParameter("http.route.default-proxy")).getPort());
	}

	@Test
	public void comparesUrls() {
		// Surrounding spaces, letter case and the query are ignored.
		assertTrue(HttpHelper.isSameUrl(" HTTP://A.com/p ", "http://a.com/p"));
		assertTrue(HttpHelper.isSameUrl("http://a.com/p?x=1", "http://a.com/p"));
		// A first URL whose query embeds the second also matches, but not the reverse.
		assertTrue(HttpHelper.isSameUrl("http://b.com/?to=http://a.com/p", "http://a.com/p"));
		assertFalse(HttpHelper.isSameUrl("http://a.com/p", "http://b.com/?to=http://a.com/p"));
		assertFalse(HttpHelper.isSameUrl("http://a.com/p", "http://c.com/p"));
		// Non-http URLs, empty and null input, and other hosts give false.
		assertFalse(HttpHelper.isSameUrl("mailto:x", "mailto:y"));
		assertFalse(HttpHelper.isSameUrl("", "http://a.com/p"));
		assertFalse(HttpHelper.isSameUrl(null, "http://a.com/p"));
	}
}
