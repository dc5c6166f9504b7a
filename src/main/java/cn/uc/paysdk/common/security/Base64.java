/*
 * Encodes bytes as a standard Base64 string using the Java platform's encoder.
 */
package cn.uc.paysdk.common.security;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
