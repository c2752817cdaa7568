/*
 * Tests how the two Volley request classes read response bodies under Robolectric, without
 * queueing any request. parse feeds raw bytes straight to VolleyStringUtil.parseNetworkResponse
 * and returns its result. The broadcast test feeds three error bodies to one VolleyArrayUtil and
 * counts the matching intents recorded by the application's shadow.
 */
package com.dortavan.cancerprevent.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the Volley requests read bodies: VolleyStringUtil's answers and VolleyArrayUtil's expired-token signal. */
@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {

	/**
	 * Listeners are passed as null because only the parse step runs here.
	 */
	private static String parse(byte[] body) {
		return new VolleyStringUtil("http://api.example/x", null, null, new HashMap<String, String>())
				.parseNetworkResponse(new NetworkResponse(body)).result;
	}

	/** true/false become {result:"..."} (also gzipped); any other body loses its quotes. */
	@Test
	public void stringBodies() throws Exception {
		assertEquals("{result:\"true\"}", parse("true".getBytes(UTF_8)));
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		// Closing the gzip stream writes its trailer, so the bytes are read only after the try
		// block ends.
		try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
			gz.write("false".getBytes(UTF_8));
		}
		assertEquals("{result:\"false\"}", parse(zipped.toByteArray()));
		// A quoted body comes back with only its surrounding quotes removed.
		assertEquals("MIGfMA0+/=", parse("\"MIGfMA0+/=\"".getBytes(UTF_8)));
		// A JSON object loses every double quote, so {"a":"b"} becomes {a:b}.
		assertEquals("{a:b}", parse("{\"a\":\"b\"}".getBytes(UTF_8)));
	}

	/** Only an invalid_token error body broadcasts BROADCAST_INVOID_TOKEN. */
	@Test
	public void invalidTokenErrorBroadcasts() {
		Application app = RuntimeEnvironment.getApplication();
		VolleyArrayUtil req = new VolleyArrayUtil("http://api.example/x", null, null, new HashMap<String, String>(), app);
		// The invalid_grant error and the HTML body are negative cases that must not broadcast.
		req.parseNetworkError(new VolleyError(new NetworkResponse("{\"error\":\"invalid_grant\"}".getBytes(UTF_8))));
		req.parseNetworkError(new VolleyError(new NetworkResponse("<html>502</html>".getBytes(UTF_8))));
		req.parseNetworkError(new VolleyError(new NetworkResponse(
				"{\"error\":\"invalid_token\",\"error_description\":\"expired\"}".getBytes(UTF_8))));
		long sent = 0;
		// Robolectric records every broadcast the application sends, so filtering by action counts
		// only the token signal.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("BROADCAST_INVOID_TOKEN".equals(i.getAction()))
				sent++;
		assertEquals(1, sent);
	}
}
