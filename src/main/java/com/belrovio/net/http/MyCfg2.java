/*
 * Static settings: a context assigned at runtime, a base service URL and a constant false flag.
 */
package com.belrovio.net.http;

import android.content.Context;

public class MyCfg2 {

	public static Context APP_CONTEXT;

	public static String BASE_URL = "https://api.example/cabinet_admin/rest/";

	public static final boolean DEBUG = false;
}
