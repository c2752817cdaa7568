package com.dortavan.cancerprevent.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import org.junit.Test;

/** The login's password encryption round trip and the gzip decoding every response goes through. */
public class CryptoRulesTest {

	/** What the login sends: Base64 of the ciphertext after new BigInteger(c).toByteArray(). */
	private static String sent(byte[] cipher) {
		// BigInteger reads the bytes as signed and toByteArray gives the shortest form. So 00 3F
		// .. loses its 00 and FF 80 .. loses its FF, and the result is never longer than the
		// input.
		return Base64.encodeBase64String(new BigInteger(cipher).toByteArray());
	}

	/**
	 * Encrypted as the login does, the password comes back, also when the BigInteger step dropped a
	 * leading 00 or ff byte (the key's modulus starts with nine 1 bits, so both happen).
	 */
	@Test
	public void passwordSurvivesBigIntegerAndBase64() throws Exception {
		Random r = new Random(9);
		// A fixed seed gives the same primes, and so the same search below, on every run.
		BigInteger e = BigInteger.valueOf(65537), one = BigInteger.ONE, top = one.shiftLeft(512);
		// Both primes lie just under 2^512, so n has 1024 bits and every block and ciphertext is
		// 128 bytes.
		BigInteger p = top.subtract(new BigInteger(500, r)).nextProbablePrime();
		BigInteger q = top.subtract(new BigInteger(499, r)).nextProbablePrime();
		BigInteger n = p.multiply(q), d = e.modInverse(p.subtract(one).multiply(q.subtract(one)));
		KeyFactory kf = KeyFactory.getInstance("RSA");
		KeyPair keys = new KeyPair(kf.generatePublic(new RSAPublicKeySpec(n, e)), kf.generatePrivate(new RSAPrivateCrtKeySpec(
				n, e, d, p, q, d.mod(p.subtract(one)), d.mod(q.subtract(one)), q.modInverse(p))));
		String pub = RSAUtils.getPublicKey(keys), priv = RSAUtils.getPrivateKey(keys);
		byte[] pwd = "abc123".getBytes(UTF_8);
		assertEquals("abc123", new String(RSAUtils.decrypt(Base64.decodeBase64(sent(SignUtils.encrypt(pwd, pub))), priv), UTF_8));

		// PKCS#1 type 2 blocks with counted padding, encrypted raw, until BigInteger shortens one of each kind
		Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding");
		raw.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		byte[][] shortened = new byte[2][];
		// Stops as soon as one ciphertext of each kind is found; 50000 tries bound the search.
		for (int i = 0; i < 50000 && (shortened[0] == null || shortened[1] == null); i++) {
			byte[] block = new byte[128];
			block[1] = 2;
			for (int j = 2; j < 128 - pwd.length - 1; j++)
				block[j] = 0x5a;
			// Padding bytes must be nonzero. 1 + i % 255 is 1..255 and 1 + i / 255 stays below 256
			// for these i, so each try encrypts a different block.
			block[2] = (byte) (1 + i % 255);
			block[3] = (byte) (1 + i / 255);
			// The byte just before the password stays 0 and ends the padding, as PKCS#1 type 2
			// requires.
			System.arraycopy(pwd, 0, block, 128 - pwd.length, pwd.length);
			byte[] c = raw.doFinal(block);
			if (new BigInteger(c).toByteArray().length < 128)
				shortened[c[0] == 0 ? 0 : 1] = c;
		}
		for (byte[] c : shortened) {
			assertNotNull("no shortened ciphertext found", c);
			assertEquals("abc123", new String(RSAUtils.decrypt(Base64.decodeBase64(sent(c)), priv), UTF_8));
		}
	}

	/** The first commit's manual round trip prints the ciphertext and then 1234. */
	@Test
	public void rsaUtilsTestPrints1234() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Restored in finally so a failing round trip does not leave System.out captured for later
		// tests.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			new RSAUtilsTest().test();
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString("UTF-8").trim().split("\\R");
		// Only the last line is checked; the lines before it hold the ciphertext.
		assertEquals("1234", lines[lines.length - 1]);
	}

	/** A gzip body (longer than one read buffer) is unpacked; a plain body is returned as it is. */
	@Test
	public void realStringOfGzipAndPlainBodies() throws Exception {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < 400; i++)
			json.append("{\"title\":\"防癌").append(i).append("\"},");
		byte[] plain = json.append("{}]").toString().getBytes(UTF_8);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
			gz.write(plain);
		}
		assertArrayEquals(plain, SignUtils.getRealString(zipped.toByteArray()));
		assertArrayEquals(plain, SignUtils.getRealString(plain));
	}
}
