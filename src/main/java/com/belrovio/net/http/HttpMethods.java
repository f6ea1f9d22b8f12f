/*
 * Lazily builds one Retrofit on the shared OkHttpClient, posts every Call callback to the main
 * looper, and creates API service proxies from it. The client is built when the class loads; the
 * Retrofit is built only on the first getInstance call.
 */
package com.belrovio.net.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Retrofit(Call) 网络组件，请求地址为 MyCfg2.BASE_URL，回调在主线程
 */
public class HttpMethods {
    /**
     * Created during class loading, so MyCfg2.APP_CONTEXT is read when the class is first touched,
     * not when getInstance runs.
     */
    public static OkHttpClient okHttpClient = newClient();

    private static HttpMethods instance;
    private final Retrofit retrofit;

    private HttpMethods() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(CustomGsonConverterFactory.create())
                .baseUrl(MyCfg2.BASE_URL)
                .build();
    }

    /**
     * synchronized so two threads calling at the same moment cannot build two instances.
     */
    public static synchronized HttpMethods getInstance() {
        if (instance == null) {
            instance = new HttpMethods();
        }
        return instance;
    }

    public <T> T getApi(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Package-private so HttpMethodsRX can reuse it; each call returns a new client with a 15 s
     * connect timeout and 30 s read and write timeouts.
     */
    static OkHttpClient newClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(CookieJarUtil.getSingleCookieJar(MyCfg2.APP_CONTEXT))
                .build();
    }
}
