/*
 * Wraps an OkHttp response body so that reading it reports the bytes received so far to a listener
 * on the main thread. downloadFile builds a client whose network interceptor replaces every
 * response body with this wrapper, then enqueues the request. Progress arrives only as the
 * Callback's code reads the body. contentType and contentLength pass through to the wrapped body,
 * and source wraps its stream once, on first use.
 */
package com.norlevo.jilu.func.version;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 带下载进度的响应体，进度在主线程回调
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        void onProgress(long currentBytes, long contentLength, boolean done);
    }

    /**
     * Posting through a main-looper handler lets listeners touch views, while the reads themselves
     * happen on whichever thread consumes the body.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    public static void downloadFile(String url, ProgressListener listener, Callback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Response original = chain.proceed(chain.request());
                        return original.newBuilder().body(new ProgressResponseBody(original.body(), listener)).build();
                    }
                })
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so repeated source() calls share one stream and one running
        // total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // super.read returns -1 at end of stream; that adds nothing to the total and
                    // marks done.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Copied into finals so each posted callback reports this read's values rather
                    // than a later total. contentLength() is -1 when the server sends no length.
                    final long current = totalBytesRead;
                    final boolean done = bytesRead == -1;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onProgress(current, contentLength(), done);
                        }
                    });
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
