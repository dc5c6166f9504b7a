/*
 * Holds the SDK build version as a constant string.
 */
package cn.uc.paysdk.face.commons;

public interface SDKBuild {
	String VERSION = "6.0.5.0";
}
