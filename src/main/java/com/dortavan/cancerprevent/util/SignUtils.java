package com.dortavan.cancerprevent.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

/**
 * Login password encryption with the server public key, URL encoding, and gzip decoding of
 * response bodies requested with Accept-Encoding: gzip.
 */
public class SignUtils {

	/**
	 * RSA/ECB/PKCS1Padding with a Base64 X.509 public key; returns the raw ciphertext.
	 */
	public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
		return RSAUtils.encrypt(data, publicKey);
	}

	public static String toURLEncoded(String s) {
		try {
			// Form encoding: a space becomes "+", not "%20". UTF-8 is always supported, so the
			// catch is never reached.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Un-gzips a body starting with the gzip magic 1f 8b; anything else is returned as it is.
	 */
	public static byte[] getRealString(byte[] data) {
		// Shorter bodies and bodies without the magic are not gzip and pass through untouched.
		if (data == null || data.length < 2 || data[0] != (byte) 0x1f
				|| data[1] != (byte) 0x8b)
			return data;
		try {
			InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return data;
		}
	}
}
