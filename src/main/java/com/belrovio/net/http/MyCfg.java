/*
 * Holds one mutable static boolean flag that is false by default.
 */
package com.belrovio.net.http;

public class MyCfg {
	public static boolean DEBUG = false;
}
