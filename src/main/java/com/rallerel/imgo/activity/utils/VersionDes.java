/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.rallerel.imgo.activity.utils;

public class VersionDes {
	public final static String VERSION_DES="1.0.84";
}
