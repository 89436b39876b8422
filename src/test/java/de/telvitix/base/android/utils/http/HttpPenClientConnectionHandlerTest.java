/*
 * Starts loopback HTTP servers that record each request as method, URI and body, then checks that
 * HttpPenClientConnectionHandler.callPost sends its parameters form-encoded, either directly or
 * through a proxy that is itself one of these servers, and turns an error answer into an
 * exception. The servers collect into one shared list of requests and are stopped after each test.
 */
package de.telvitix.base.android.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.telvitix.base.android.utils.net.NetProxySettingsDefault;

/** L4: callPost against a loopback server, directly and through a loopback proxy. */
@RunWith(RobolectricTestRunner.class)
public class HttpPenClientConnectionHandlerTest {

	/**
	 * Server threads add to these lists while the test thread reads them, hence the copy-on-write
	 * lists.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final List<HttpServer> servers = new CopyOnWriteArrayList<HttpServer>();

	/** A loopback server (also used as the proxy) that records "METHOD uri body" and sends the answer. */
	private String start(final String answer) throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read before the answer is sent, so the recorded request is
			// complete.
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
			byte[] data = answer.getBytes("UTF-8");
			// The answer length is sent exactly, matching the bytes written next.
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.start();
		servers.add(server);
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		for (HttpServer server : servers) {
			// A delay of 0 closes each server at once, so its port and thread do not outlive the
			// test.
			server.stop(0);
		}
	}

	private static String post(NetProxySettingsDefault proxy, String url) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The space in the value checks form encoding, where it must arrive as "+".
		params.put("user", "anna b");
		params.put("n", 5);
		return new HttpPenClientConnectionHandler(proxy, url, params).callPost();
	}

	@Test
	public void postSendsParametersDirectlyOrThroughTheProxy() throws Exception {
		// The answer has leading spaces and a newline, and callPost is expected to return it
		// trimmed.
		String url = start("  Antwort\n") + "/DPS/call";
		NetProxySettingsDefault proxy = new NetProxySettingsDefault();
		// A host alone with the proxy not enabled still goes directly to the server.
		proxy.setProxyHost("127.0.0.1");
		assertEquals("Antwort", post(proxy, url));
		String[] request = requests.get(0).split(" ");
		assertEquals("POST /DPS/call", request[0] + " " + request[1]);
		// Compared as sets, because the parameters come from a HashMap whose order is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("user=anna+b", "n=5")), new HashSet<String>(Arrays.asList(request[2].split("&"))));

		String proxyUrl = start("via Proxy");
		proxy.setEnableProxy(true);
		// The proxy's port is the text after the last colon of its URL.
		proxy.setProxyPort(Integer.valueOf(proxyUrl.substring(proxyUrl.lastIndexOf(':') + 1)));
		assertEquals("via Proxy", post(proxy, url));
		// Through a proxy the request line carries the absolute URL, so the recorded URI starts
		// with the full target URL; 5 is the length of "POST ".
		assertEquals("POST " + url, requests.get(1).substring(0, 5 + url.length()));
		// Only the proxy received the second request; the target server did not see it a second
		// time.
		assertEquals(2, requests.size());
	}

	@Test
	public void errorAnswerBecomesExceptionWithItsMessage() throws Exception {
		// The answer starts with the error marker, and the exception message is the text inside
		// the message element.
		String url = start("<!-- ERROR --><error><stacktrace>x</stacktrace></error><message>Benutzer unbekannt</message>");
		try {
			post(null, url + "/DPS/call");
			fail();
		} catch (Exception e) {
			assertEquals("Benutzer unbekannt", e.getMessage());
		}
	}
}
