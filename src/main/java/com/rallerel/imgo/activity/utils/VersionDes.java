package com.rallerel.imgo.activity.utils;

public class VersionDes {
	/**
	 * A compile-time constant, so classes that reference it inline the value when they are
	 * compiled.
	 */
	public final static String VERSION_DES="1.0.84";
}
