package com.dortavan.cancerprevent.util;

/**
 * Standard Base64 without line breaks, on java.util.Base64 so it also runs on a plain JVM.
 */
public class Base64 {
	public static String encodeBase64String(byte[] data) {
		// No line breaks, so the result fits in a single form value.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes standard Base64; line breaks and other characters outside the alphabet are skipped.
	 */
	public static byte[] decodeBase64(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
