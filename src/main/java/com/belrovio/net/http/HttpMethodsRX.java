/*
 * Second Retrofit singleton whose API methods return RxJava2 types, with toSubscribe running a
 * request on the io scheduler and delivering results on the Android main thread. It uses its own
 * client from HttpMethods.newClient and the same converter factory and base URL as HttpMethods.
 */
package com.belrovio.net.http;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit(RxJava2) 网络组件，与 HttpMethods 共用一个 cookieJar
 */
public class HttpMethodsRX {
    /**
     * A separate client from HttpMethods.okHttpClient, so the two keep their own connection pools
     * and dispatchers.
     */
    public static OkHttpClient okHttpClient = HttpMethods.newClient();

    private static HttpMethodsRX instance;
    private final Retrofit retrofit;

    private HttpMethodsRX() {
        // No callback executor is set here; threading comes from the schedulers applied in
        // toSubscribe.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(MyCfg2.BASE_URL)
                .build();
    }

    public static synchronized HttpMethodsRX getInstance() {
        if (instance == null) {
            instance = new HttpMethodsRX();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * 子线程请求，主线程回调
     */
    public <T> void toSubscribe(Observable<T> o, Observer<T> s) {
        // Subscription and disposal run on the io scheduler; only the observer's callbacks are
        // switched to the main thread.
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }
}
