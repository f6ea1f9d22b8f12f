/*
 * Registers with Glide through its annotation so that network image loads of GlideUrl into an
 * InputStream go through OkHttp instead of Glide's default URL loader.
 */
package com.belrovio.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    /**
     * 使用OkHttp加载网络图片
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // A client with default settings; it is used for every GlideUrl request Glide makes after
        // this registration.
        OkHttpClient okHttpClient = new OkHttpClient();

        // replace, rather than append, removes the existing loaders for this model and data pair,
        // so OkHttp is the only one used.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }

}
