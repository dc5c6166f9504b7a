/*
 * Returns the MD5 hex digest of a string's UTF-8 bytes.
 */
package meltavex.utils.sdk.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5SignUtils {

	/**
	 * 字符串(UTF-8)的 MD5，32 位小写十六进制
	 */
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// BigInteger drops leading zero bytes, so %032x pads back to 32 digits; a digest
			// starting with byte 0x0a still prints "0a".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
