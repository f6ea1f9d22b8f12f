/*
 * Shows an update screen that starts downloading a new APK as soon as it opens, then hands the
 * file to the installer. A JiluVersionConfig passed through the intent by start supplies two web
 * links, the APK URL and the file name. initView reads the config, and initData shows the links in
 * two tappable rows and calls downloadApp. The OkHttp callbacks in downloadApp report progress to
 * the bar, stream the body into an apk folder under the app's external files dir, and call
 * SimpleFileProvider.installApk. Tapping either row opens its shown text as a URL.
 */
package com.norlevo.jilu.func.version;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.FilePathUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.belrovio.utils.SimpleFileProvider;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.biz.JiluVersionConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UpdateVersionActivity extends MyBaseActivity {
    private static final String TAG = UpdateVersionActivity.class.getSimpleName();

    CommonTitleView mCtv;
    TextView mTv1;
    TextView mTv2;
    TextView mTvProgress;
    ProgressBar mPb;

    /**
     * Stays null when the intent lacks the extra or the cast fails; initData then fills in nothing
     * and starts no download.
     */
    JiluVersionConfig config;

    /**
     * Created with the activity on the main thread, so runnables posted to it from the OkHttp
     * callback thread update views on the main thread.
     */
    Handler mHandler = new Handler();

    /**
     * The "config" key must match the one initView reads back, and JiluVersionConfig must be
     * Serializable to travel as an extra.
     */
    public static void start(Activity activity, JiluVersionConfig config) {
        Intent intent = new Intent(activity, UpdateVersionActivity.class);
        intent.putExtra("config", config);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_update_version;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Any failure while reading the extra leaves config null rather than crashing the screen.
        try {
            config = (JiluVersionConfig) getIntent().getSerializableExtra("config");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCtv = findView(R.id.ctv);
        // The back arrow asks for confirmation first; only onConfirm leaves the screen, via
        // onBackPressed.
        mCtv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogConfirmCancel(mActivity, "确认退出吗？", new DialogUtils.DialogListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        dialog.dismiss();
                        onBackPressed();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        }, "版本更新");
        mTv1 = findView(R.id.tv_1);
        mTv2 = findView(R.id.tv_2);
        mTvProgress = findView(R.id.tv_progress);
        mPb = findView(R.id.pb);
    }

    @Override
    protected void initEvent() {
        findView(R.id.rl_1).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_2).setOnClickListener(noDoubleClickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Bar and label start at 0 on a 0 to 100 scale, matching the percentages computed in
        // onProgress.
        mTvProgress.setText("正在下载：0%");
        mPb.setMax(100);
        mPb.setProgress(0);

        if (config != null) {
            // Empty links leave the layout's default text in place, and that text is what a row
            // click will open.
            if (RegUtils.isNoEmpty(config.webpage1)) {
                mTv1.setText(config.webpage1);
            }
            if (RegUtils.isNoEmpty(config.webpage2)) {
                mTv2.setText(config.webpage2);
            }

            // Without an appUrl the screen stays at 0% and nothing is downloaded.
            if (RegUtils.isNoEmpty(config.appUrl)) {
                downloadApp(config.appUrl);
            }
        }
    }

    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Both rows share this listener; the clicked id picks which label's text is used as
            // the URL.
            int vid = v.getId();
            if (R.id.rl_1 == vid) {
                openUrl(mTv1.getText().toString());
            } else if (R.id.rl_2 == vid) {
                openUrl(mTv2.getText().toString());
            }
        }
    };

    private void downloadApp(String appUrl) {
        ProgressResponseBody.downloadFile(appUrl, new ProgressResponseBody.ProgressListener() {
            @Override
            public void onProgress(final long currentBytes, final long contentLength, final boolean done) {
                Log.i(TAG, "currentBytes==" + currentBytes + "==contentLength==" + contentLength + "==done==" + done);
                // without a content length the progress shows only when the download is done
                final int progress = contentLength > 0 ? (int) (100 * currentBytes / contentLength) : (done ? 100 : 0);
                mPb.setProgress(progress);
                mTvProgress.setText("正在下载：" + progress + "%");
            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure off the main thread, so the label change is posted
                // through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvProgress.setText("下载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    // A non-2xx reply is closed and routed through onFailure, so it shows the same
                    // failure text as a network error.
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // Downloads go into an apk subfolder whose path comes from FilePathUtils; the
                    // folder is created on first use.
                    String fdir = FilePathUtils.getExternalFilesDirPath(mActivity, "apk");
                    File tempDir = new File(fdir);
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }

                    // The file name comes from config.appName; when it resolves outside the apk
                    // folder, for example "../x.apk", the response is closed and nothing is
                    // written.
                    File df = new File(tempDir + "/" + config.appName);
                    if (!df.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator)) {
                        response.close();
                        return;
                    }
                    // An older file with the same name is removed first, so the new download
                    // starts from an empty file.
                    if (df.exists()) {
                        df.delete();
                    }

                    // try-with-resources closes both streams on success and on failure; the body
                    // is copied in 2 KB chunks until read returns -1.
                    try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(df)) {
                        byte[] buffer = new byte[2 * 1024];
                        int len = 0;
                        while (-1 != (len = is.read(buffer))) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                    } catch (IOException e) {
                        // A copy error reports the failure and skips the install.
                        onFailure(call, e);
                        return;
                    }

                    // Reached only after the whole body has been copied; the absolute path is
                    // handed to SimpleFileProvider for installation.
                    SimpleFileProvider.installApk(mActivity, df.getAbsolutePath());
                }
            }
        });
    }

    /**
     * 打开浏览器
     *
     * @param url String
     */
    public void openUrl(String url) {
        // The label text is parsed as is; ACTION_VIEW lets the system pick a handler, such as a
        // browser.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
