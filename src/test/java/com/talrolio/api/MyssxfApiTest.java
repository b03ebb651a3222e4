/*
 * Checks two things on MyssxfApi: the status and message its shared private request path sets when
 * a call fails, and the signed query that buildSignedQuery produces. For failures, requestAndParse
 * is called by reflection against a port with no listener and against a local HTTP server that
 * answers HTML. For signing, the query is decoded into a sorted map, the common parameters are
 * compared with resources and the clock, and api_sign is recomputed as the MD5 hex of the
 * remaining pairs.
 */
package com.talrolio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talrolio.R;
import com.talrolio.util.PriceFormatter;
import com.welsanor.NingMiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import base.BaseResponse;
import config.ConfigLoader;

/** MyssxfApi: the status it sets when a request fails, and the signed query it builds. */
@Config(application = NingMiApplication.class) // base application: loads res/raw/config; no IM set-up needed
@RunWith(RobolectricTestRunner.class)
public class MyssxfApiTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Calls the request path every API method shares, on a URL of the configured server's host at the given port. */
	private BaseResponse request(int port) throws Exception {
		// Only a trailing ":digits" is removed, so a server value ending in ":8080" loses that
		// suffix and the test's own port can be appended.
		String host = ConfigLoader.get("server").replaceAll(":\\d+$", "");
		// requestAndParse is private, so it is reached by reflection; the parameter types must
		// match its declaration exactly or getDeclaredMethod throws NoSuchMethodException.
		Method m = MyssxfApi.class.getDeclaredMethod("requestAndParse", MyssxfApi.Method.class, String.class,
				java.util.ArrayList.class, Class.class);
		m.setAccessible(true);
		// A null list means no body parameters; the action in the URL is only there to make a
		// well-formed API path.
		return (BaseResponse) m.invoke(new MyssxfApi(context), MyssxfApi.Method.get, host + ":" + port + "/api?action=x", null,
				BaseResponse.class);
	}

	@Test
	public void nothingListeningGivesNetworkStatus() throws Exception {
		// Binding port 0 lets the system pick a free port; closing the socket at once leaves a
		// port on which nothing listens, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		BaseResponse response = request(port);
		assertEquals("10002", response.getStatus());
		assertEquals("请检查网络", response.getMsg());
	}

	@Test
	public void nonJsonAnswerGivesStatus10001() throws Exception {
		// Binds to loopback on a system-chosen port; a backlog of 0 asks for the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// An HTML body with status 200 reaches the parsing step and fails there, unlike
				// the refused connection above.
				byte[] body = "<html>busy</html>".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			BaseResponse response = request(server.getAddress().getPort());
			assertEquals("10001", response.getStatus());
			assertEquals("", response.getMsg());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void signedQueryCarriesCommonParametersAndSign() throws Exception {
		// The space in the phone value checks that encoding and decoding round-trip.
		String query = new MyssxfApi(context).buildSignedQuery(PriceFormatter.keyList("action", "ver", "phone"),
				PriceFormatter.valueList("get_sms_code", "1.0", "138 0000"));
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : query.split("&")) {
			// The limit of 2 splits only on the first "=", so a value containing "=" stays whole.
			String[] kv = pair.split("=", 2);
			params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("138 0000", params.get("phone"));
		assertEquals(context.getString(R.string.channel), params.get("utm_source"));
		assertEquals("android", params.get("utm_medium"));
		assertEquals(context.getString(R.string.version), params.get("app_version"));
		assertEquals(Build.VERSION.RELEASE, params.get("system_version"));
		// client_time is in seconds; a 60-second window allows for slow test runs.
		assertTrue(Math.abs(Long.parseLong(params.get("client_time")) - System.currentTimeMillis() / 1000) < 60);
		// The signature covers every other parameter, so it is taken out before the text is
		// rebuilt.
		String sign = params.remove("api_sign");
		StringBuilder text = new StringBuilder();
		// TreeMap iterates keys in ascending order, so the text is
		// "action=get_sms_code&app_version=..." with decoded values joined by "&".
		for (Map.Entry<String, String> e : params.entrySet()) {
			text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		StringBuilder md5 = new StringBuilder();
		// %02x turns each digest byte, negative ones included, into two lowercase hex digits,
		// giving 32 characters.
		for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
			md5.append(String.format("%02x", b));
		}
		assertEquals(md5.toString(), sign);
		assertTrue(ApiConfig.apiUrl.startsWith(ConfigLoader.get("server")));
	}
}
