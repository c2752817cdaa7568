/*
 * Round-trips the text "1234" through RSAUtils: it encrypts with a new public key, Base64-encodes
 * and decodes the bytes, decrypts with the matching private key, and prints both the encoded
 * ciphertext and the recovered text.
 */
package com.dortavan.cancerprevent.util;

import java.math.BigInteger;
import java.security.KeyPair;

public class RSAUtilsTest {
	public void test() throws Exception {
		KeyPair keyPair = RSAUtils.genKeyPair();
		// 获取base64格式的私钥和公钥
		String privateKey64 = RSAUtils.getPrivateKey(keyPair);

		String publicKey64 = RSAUtils.getPublicKey(keyPair);

		String testData = "1234";

		// 公钥加密
		byte[] encryptData = RSAUtils.encrypt(testData.getBytes(),
				publicKey64);

		// 加密后的内容通过BigInteger转换成字节数组再Base64编码成字符串
		String encryptData64 = Base64.encodeBase64String(new BigInteger(encryptData).toByteArray());
		System.out.println(encryptData64);
		// 加密后的内容Base64解码
		encryptData = Base64.decodeBase64(encryptData64);

		// 私钥解密
		byte[] decryptData = RSAUtils.decrypt(encryptData, privateKey64);

		System.out.println(new String(decryptData));
	}

}
