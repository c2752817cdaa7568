/*
 * Makes 1024-bit RSA key pairs and encrypts or decrypts with keys held as Base64 text; each call
 * parses its key text again through KeyFactory, so no key state is kept between calls.
 */
package com.dortavan.cancerprevent.util;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with "RSA/ECB/PKCS1Padding"; keys travel as Base64 (X.509 public, PKCS#8 private).
 */
public class RSAUtils {
	public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	public static KeyPair genKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	public static String getPublicKey(KeyPair keyPair) {
		return Base64.encodeBase64String(keyPair.getPublic().getEncoded());
	}

	public static String getPrivateKey(KeyPair keyPair) {
		return Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
	}

	public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(publicKey))));
		return cipher.doFinal(data);
	}

	/**
	 * Decrypts data that may have passed through new BigInteger(c).toByteArray(): it is
	 * sign-extended (or cut) back to the key length before decrypting.
	 */
	public static byte[] decrypt(byte[] data, String privateKey) throws Exception {
		RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(privateKey)));
		// Key length in bytes, rounded up: a 1024-bit modulus gives (1024 + 7) / 8 = 128.
		int k = (key.getModulus().bitLength() + 7) / 8;
		byte[] block = new byte[k];
		int n = Math.min(k, data.length);
		// A first byte with its top bit set means a negative signed number, whose dropped leading
		// bytes were 0xff; otherwise the dropped bytes were zeros.
		byte pad = data[0] < 0 ? (byte) 0xff : 0;
		for (int i = 0; i < k - n; i++)
			block[i] = pad;
		// Right-aligns the last n bytes in the block: a 129-byte input loses its front sign byte,
		// and a 127-byte one gets one filler byte in front.
		System.arraycopy(data, data.length - n, block, k - n, n);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(block);
	}
}
