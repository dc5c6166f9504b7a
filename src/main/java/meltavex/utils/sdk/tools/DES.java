/*
 * Encrypts a UTF-8 string with DES in CBC mode and returns standard Base64 text.
 */
package meltavex.utils.sdk.tools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {

	/**
	 * DES/CBC/PKCS5Padding 加密，密钥与向量均为 key 的前 8 字节，结果为标准 Base64
	 */
	public static String encrypt(String data, String key) throws Exception {
		// copyOf cuts a long key to 8 bytes or pads a short one with zeros, so a 3-byte key
		// becomes those bytes plus 5 zeros.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}
}
