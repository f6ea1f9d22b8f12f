/*
 * Stores the application context statically at startup and sets MyCfg2's context and base url.
 */
package com.norlevo.jilu.app;

import android.app.Application;
import android.content.Context;

import com.belrovio.net.http.MyCfg2;
import com.norlevo.jilu.R;

public class JiluApp extends Application {
    public static Context APP_CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        APP_CONTEXT = this;
        MyCfg2.APP_CONTEXT = this;
        // A BASE_URL set before onCreate is kept; otherwise it is read from the base_url string
        // resource. MyCfg2 then gets the same value.
        if (Global.BASE_URL == null) {
            Global.BASE_URL = getString(R.string.base_url);
        }
        MyCfg2.BASE_URL = Global.BASE_URL;
    }
}
