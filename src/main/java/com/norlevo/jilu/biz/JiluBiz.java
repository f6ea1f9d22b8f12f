/*
 * Wraps the app's server calls and a few display helpers in one static class. Most request methods
 * follow a single pattern: stamp `param.mySign` from `SignUtils`, then pass the call to a callback
 * object that forwards success, business failure and network errors to the caller's `BizListener`.
 * The older calls use a `MyNetCallback` fed by the `JiluApi` call from `getApi()`. The newer ones
 * use a `MySubscriber` subscribed through `HttpMethodsRX`. The user-returning calls and the
 * group-list call cache their result in `JiluSpUtils` before the listener runs, and
 * `refreshUserPointNum` chains two of them to update `JiluMainActivity.userRemainPn`. The config
 * and version fetches and the multipart uploads drive OkHttp directly and post every outcome back
 * to the main thread through a `Handler` on the main looper.
 */
package com.norlevo.jilu.biz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.belrovio.net.http.BizListener;
import com.belrovio.net.http.HttpMethods;
import com.belrovio.net.http.HttpMethodsRX;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.utils.AppUtils;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.RegUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlevo.jilu.R;
import com.norlevo.jilu.api.JiluApi;
import com.norlevo.jilu.app.Global;
import com.norlevo.jilu.base.MyNetCallback;
import com.norlevo.jilu.base.MySubscriber;
import com.norlevo.jilu.entity.Collect;
import com.norlevo.jilu.entity.CommonComment;
import com.norlevo.jilu.entity.Config;
import com.norlevo.jilu.entity.Goods;
import com.norlevo.jilu.entity.GoodsType;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.Msg;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.main.JiluMainActivity;
import com.norlevo.jilu.func.version.UpdateVersionActivity;
import com.norlevo.jilu.model.AddCollectParam;
import com.norlevo.jilu.model.AddCommonCommentParam;
import com.norlevo.jilu.model.AddFeedbackParam;
import com.norlevo.jilu.model.AddGroupParam;
import com.norlevo.jilu.model.AddMaxPointNumParam;
import com.norlevo.jilu.model.AddPointCommentNumParam;
import com.norlevo.jilu.model.AddPointLikeNumParam;
import com.norlevo.jilu.model.AddPointParam;
import com.norlevo.jilu.model.AutoLoginParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.DeleteCollectParam;
import com.norlevo.jilu.model.DeleteCommonCommentParam;
import com.norlevo.jilu.model.DeleteGroupParam;
import com.norlevo.jilu.model.DeleteMsgListParam;
import com.norlevo.jilu.model.DeleteMsgParam;
import com.norlevo.jilu.model.DeletePointParam;
import com.norlevo.jilu.model.GetConfigByKParam;
import com.norlevo.jilu.model.GetGoods4SplashParam;
import com.norlevo.jilu.model.GetGoodsTypeListNormalParam;
import com.norlevo.jilu.model.GetGroupListByUserIdParam;
import com.norlevo.jilu.model.GetGroupParam;
import com.norlevo.jilu.model.GetListCollectParam;
import com.norlevo.jilu.model.GetListCommonCommentParam;
import com.norlevo.jilu.model.GetListCommonCommentParam2;
import com.norlevo.jilu.model.GetListMsgParam;
import com.norlevo.jilu.model.GetPageBaseModel;
import com.norlevo.jilu.model.GetPointCountByUserIdParam;
import com.norlevo.jilu.model.GetPointList3Param;
import com.norlevo.jilu.model.GetPointListByGroupIdParam;
import com.norlevo.jilu.model.GetPointListByUserIdAndIsOftenParam;
import com.norlevo.jilu.model.GetPointListForOpenModel;
import com.norlevo.jilu.model.GetPointListForOpenParam;
import com.norlevo.jilu.model.GetPointParam;
import com.norlevo.jilu.model.GetUserParam;
import com.norlevo.jilu.model.LikeCommonCommentParam;
import com.norlevo.jilu.model.ReadMsgListParam;
import com.norlevo.jilu.model.ReadMsgParam;
import com.norlevo.jilu.model.SendVerifyCodeParam;
import com.norlevo.jilu.model.ShareAddExpParam;
import com.norlevo.jilu.model.ThirdLoginParam;
import com.norlevo.jilu.model.UpdateGroupParam;
import com.norlevo.jilu.model.UpdatePointParam;
import com.norlevo.jilu.model.UpdateUserConfigParam;
import com.norlevo.jilu.model.UpdateUserParam;
import com.norlevo.jilu.model.UploadHeadportraitParam;
import com.norlevo.jilu.model.VerifyCodeLoginRegisterParam;
import com.norlevo.jilu.utils.JiluSpUtils;
import com.norlevo.jilu.utils.SignUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every member is static and the class keeps no per-call state. Results that outlive a request go
 * into `JiluSpUtils` or into the static `JiluMainActivity.userRemainPn`.
 */
public class JiluBiz {
    static {
        // Runs once when the class is initialised, which happens before any static method here can
        // execute. This way every `generateSign` call below sees the secret already in place.
        SignUtils.SIGN_SECRET = "YOUR_SIGN_SECRET";
    }

    /**
     * Log tag used by the avatar upload. `checkVersion` logs under its own fixed tag instead.
     */
    private static final String TAG = JiluBiz.class.getSimpleName();

    /**
     * Looks up the `JiluApi` proxy from the `HttpMethods` singleton on every call, so each
     * `MyNetCallback`-based method goes through whatever client that singleton holds at the
     * moment.
     */
    private static JiluApi getApi() {
        return HttpMethods.getInstance().getApi(JiluApi.class);
    }

    /**
     * Requests a verification code. It returns the callback so the caller can keep a handle on the
     * in-flight request. The listener is called without a null check here and in every other
     * `MyNetCallback` method, so it must not be null.
     */
    public static MyNetCallback<CommonResp<String>> sendVerifyCode(Context context, boolean isShowLoading,
                                                                   SendVerifyCodeParam param,
                                                                   BizListener<CommonResp<String>> listener) {
        // The progress text comes from resources, and `isShowLoading` is handed to the base class,
        // which decides what to do with it. The same constructor arguments are used by every
        // `MyNetCallback` in this class.
        MyNetCallback<CommonResp<String>> cb = new MyNetCallback<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                // No `super` call on success, so the base class's success handling is replaced
                // entirely and only the listener hears about the body.
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                // Base failure handling runs first, then the caller's listener, so the listener
                // always runs after `MyNetCallback` has reacted to the failure code and message.
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                // As with failures, the base class sees the exception before the listener does.
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        // The signature is computed from the param as the caller filled it, so any field change
        // after this line would not be covered by `mySign`. That is why signing comes last, just
        // before the call is built.
        param.mySign = SignUtils.generateSign(param);
        // `fromCallEnqueue` takes the `JiluApi` call and queues it asynchronously, so this method
        // returns before any callback fires.
        cb.fromCallEnqueue(getApi().sendVerifyCode(param));
        return cb;
    }

    /**
     * Logs in or registers with a verification code. On success the returned user becomes the
     * cached login user.
     */
    public static MyNetCallback<CommonResp<User>> verifyCodeLoginRegister(Context context, boolean isShowLoading,
                                                                          VerifyCodeLoginRegisterParam param,
                                                                          BizListener<CommonResp<User>> listener) {
        MyNetCallback<CommonResp<User>> cb = new MyNetCallback<CommonResp<User>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
                // Caching happens before the listener is called, so code in the listener that
                // reads `JiluSpUtils.getLoginUser()` already sees the new user.
                JiluSpUtils.putLoginUser(body.data);
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().verifyCodeLoginRegister(param));
        return cb;
    }

    /**
     * Login through a third-party identity, with the same caching of the returned user as the
     * verification-code login.
     */
    public static MyNetCallback<CommonResp<User>> thirdLogin(Context context, boolean isShowLoading,
                                                             ThirdLoginParam param,
                                                             BizListener<CommonResp<User>> listener) {
        MyNetCallback<CommonResp<User>> cb = new MyNetCallback<CommonResp<User>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
                // Stores the user before notifying the listener, in the same order as the other
                // login calls.
                JiluSpUtils.putLoginUser(body.data);
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().thirdLogin(param));
        return cb;
    }

    /**
     * Fetches a user and overwrites the cached login user with the result, whatever `userId` was
     * asked for. `refreshUserPointNum` depends on this refresh.
     */
    public static MyNetCallback<CommonResp<User>> getUser(Context context, boolean isShowLoading,
                                                          GetUserParam param,
                                                          BizListener<CommonResp<User>> listener) {
        MyNetCallback<CommonResp<User>> cb = new MyNetCallback<CommonResp<User>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
                // `refreshUserPointNum` reads `getLoginUser()` inside its listener right after
                // this store, so this line must stay ahead of the listener call.
                JiluSpUtils.putLoginUser(body.data);
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getUser(param));
        return cb;
    }

    /**
     * Restores a session. A successful reply replaces the cached login user.
     */
    public static MyNetCallback<CommonResp<User>> autoLogin(Context context, boolean isShowLoading,
                                                            AutoLoginParam param,
                                                            BizListener<CommonResp<User>> listener) {
        MyNetCallback<CommonResp<User>> cb = new MyNetCallback<CommonResp<User>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
                // Same cache-then-notify order as the other user-returning calls.
                JiluSpUtils.putLoginUser(body.data);
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().autoLogin(param));
        return cb;
    }

    /**
     * Updates the user's profile. The server's copy in the reply replaces the cached login user,
     * so local state follows what the server accepted.
     */
    public static MyNetCallback<CommonResp<User>> updateUser(Context context, boolean isShowLoading,
                                                             UpdateUserParam param,
                                                             BizListener<CommonResp<User>> listener) {
        MyNetCallback<CommonResp<User>> cb = new MyNetCallback<CommonResp<User>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
                // Keeps the cached user in step with the server's reply before the caller reacts.
                JiluSpUtils.putLoginUser(body.data);
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().updateUser(param));
        return cb;
    }

    /**
     * Updates user settings. The reply again carries a full user, which is cached before the
     * listener runs.
     */
    public static MyNetCallback<CommonResp<User>> updateUserConfig(Context context, boolean isShowLoading,
                                                                   UpdateUserConfigParam param,
                                                                   BizListener<CommonResp<User>> listener) {
        MyNetCallback<CommonResp<User>> cb = new MyNetCallback<CommonResp<User>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
                JiluSpUtils.putLoginUser(body.data);
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().updateUserConfig(param));
        return cb;
    }

    /**
     * Reports a share. The server answers with the updated user, which is cached like the other
     * user-returning calls.
     */
    public static MyNetCallback<CommonResp<User>> shareAddExp(Context context, boolean isShowLoading,
                                                              ShareAddExpParam param,
                                                              BizListener<CommonResp<User>> listener) {
        MyNetCallback<CommonResp<User>> cb = new MyNetCallback<CommonResp<User>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
                // Cached first so the listener can read the refreshed user straight from
                // `JiluSpUtils`.
                JiluSpUtils.putLoginUser(body.data);
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().shareAddExp(param));
        return cb;
    }

    /**
     * Sends feedback through the callback pipeline. `addFeedbackNew` further down sends the same
     * param type through the RX pipeline instead.
     */
    public static MyNetCallback<CommonResp<String>> addFeedback(Context context, boolean isShowLoading,
                                                                AddFeedbackParam param,
                                                                BizListener<CommonResp<String>> listener) {
        MyNetCallback<CommonResp<String>> cb = new MyNetCallback<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().addFeedback(param));
        return cb;
    }

    /**
     * Downloads a JSON init config from `Global.BASE_URL` on a new thread, caches it in
     * `JiluSpUtils` and reports to the listener on the main thread. The listener may be null, and
     * then only the caching takes place.
     */
    public static void getInitConfig(Activity activity, GetInitConfigListener listener) {
        // A plain thread is needed because `execute()` below blocks until the server answers, and
        // that must not happen on the main thread.
        new Thread() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(Global.BASE_URL + "jilu_init_config.json")
                        .build();
                Response execResponse = null;
                try {
                    // A thrown `IOException` is only printed, which leaves the response null and
                    // sends control into the failure branch below.
                    execResponse = HttpMethods.okHttpClient.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Response response = execResponse;
                // Requires both a response and a 2xx status. A non-2xx reply with a body still
                // counts as failure.
                if (response != null && response.isSuccessful()) {
                    String bodyString = null;
                    try {
                        // `string()` reads the whole body and closes it. If reading fails,
                        // `bodyString` stays null and the main-thread step turns that into a
                        // failure.
                        bodyString = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String respStr = bodyString;
                    // Parsing and listener calls run on the main thread, so the listener may touch
                    // views directly.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Throwing here routes a null body into the same catch as a parse
                                // error. The listener then gets `onFail` with this exception's
                                // message rather than `onSuccess`.
                                if (respStr == null) {
                                    throw new IOException("网络请求失败");
                                }
                                Gson gson = new Gson();
                                // `JiluInitConfig` is defined outside this class. A body that is
                                // not valid JSON throws and ends in `onFail`, while one that
                                // parses to null skips the cache below.
                                JiluInitConfig config = gson.fromJson(respStr, JiluInitConfig.class);
                                // Only a non-null config is cached. The listener is still called
                                // with `onSuccess` even when the config is null, so it must handle
                                // that case.
                                if (config != null) {
                                    JiluSpUtils.putInitConfig(config);
                                }
                                if (listener != null) {
                                    listener.onSuccess(config);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onFail(e.getMessage());
                                }
                            }
                        }
                    });
                } else {
                    // The response is closed here because the body is never read on this branch.
                    if (response != null) {
                        response.close();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (listener != null) {
                                    // The message carries the status code and reason when a
                                    // response exists, for example "404Not Found" appended. It
                                    // carries nothing extra when `execute()` threw.
                                    listener.onFail("网络请求失败：" + (response != null ? (response.code() + response.message()) : ""));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Fetches a version JSON, compares its version with the installed one and, if newer, shows an
     * update dialog. When no update is needed and `showMsg` is not null, it shows `showMsg` as a
     * toast. `context` must be an Activity, because the dialog actions cast it to one.
     */
    public static void checkVersion(Context context, String showMsg) {
        // The dialog is shown on the calling thread, which therefore has to be the main thread. It
        // is cancelable, so the user can dismiss it before the request ends.
        final ProgressDialog pd = ProgressDialog.show(context, null, "请稍等...", false, true);
        // Read before the worker starts and captured by the main-thread runnable below.
        String curVersion = AppUtils.getVersionName(context);
        // A plain thread is needed because the request below uses the blocking `execute()`.
        new Thread() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(Global.BASE_URL + "jilu_version_config.json")
                        .build();
                Response execResponse = null;
                try {
                    execResponse = HttpMethods.okHttpClient.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Response response = execResponse;
                if (response != null && response.isSuccessful()) {
                    String bodyString = null;
                    try {
                        bodyString = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String respStr = bodyString;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The check avoids dismissing a dialog the user already cancelled.
                            // Both branches dismiss before showing anything else.
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            try {
                                Gson gson = new Gson();
                                // A null `respStr` makes Gson return null. The first use of
                                // `config.newVersion` then throws inside the inner try, and the
                                // `equals` check below throws again, so the outer catch shows the
                                // error toast.
                                JiluVersionConfig config = gson.fromJson(respStr, JiluVersionConfig.class);
                                boolean nup;
                                try {
                                    // compared part by part as numbers, so 1.10 is newer than 1.9
                                    String[] cv = curVersion.substring(1).split("\\.");
                                    // Both version strings lose their first character before being
                                    // split, for example "v1.2.3" becomes `["1","2","3"]`.
                                    String[] nv = config.newVersion.substring(1).split("\\.");
                                    int i = 0;
                                    // Walks past the leading parts that are equal. For current
                                    // "v1.9" and new "v1.10", parts `[1,9]` and `[1,10]` stop at i
                                    // = 1, because 9 differs from 10.
                                    while (i < cv.length && i < nv.length && Integer.parseInt(cv[i]) == Integer.parseInt(nv[i])) {
                                        i++;
                                    }
                                    // An update exists if the new version still has parts left and
                                    // either the current one has run out or its part is smaller.
                                    // In the example, 1 < 2 and 9 < 10 give true. For current
                                    // "v1.2.3" and new "v1.2", i reaches 2 = `nv.length`, giving
                                    // false.
                                    nup = i < nv.length && (i == cv.length || Integer.parseInt(cv[i]) < Integer.parseInt(nv[i]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A malformed version part or a null version falls back to
                                    // offering the update. The `equals` check below still holds it
                                    // back when the two strings are identical.
                                    nup = true;
                                }
                                // Both conditions must hold, so even with `nup` forced true by a
                                // parse error, an exactly equal version string shows no dialog.
                                if (nup && !curVersion.equals(config.newVersion)) {
                                    // When `isForce` is the string "true", the dialog is made
                                    // non-cancelable, which leaves only its two buttons as a way
                                    // out.
                                    DialogUtils.showDialog(context, "检测更新", config.content,
                                            "立即更新", "放弃更新",
                                            "true".equals(config.isForce) ? false : true,
                                            new DialogUtils.DialogListener() {
                                                @Override
                                                public void onConfirm(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    // Hands the whole parsed config to the update
                                                    // screen, and relies on `context` being an Activity.
                                                    UpdateVersionActivity.start((Activity) context, config);
                                                }

                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    // For a forced update, declining closes the calling
                                                    // Activity. A `context` that is not an Activity
                                                    // makes the cast throw, which is caught and only
                                                    // printed.
                                                    if ("true".equals(config.isForce)) {
                                                        try {
                                                            Activity activity = (Activity) context;
                                                            activity.finish();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                } else {
                                    // With no update and a null `showMsg`, the check ends
                                    // silently, which suits a background check.
                                    if (showMsg != null) {
                                        UiUtils.showToastLong(context, showMsg);
                                    }
                                }
                            } catch (Exception e) {
                                // Errors from parsing or from showing the dialog end here. They
                                // are logged and shown to the user as a toast with the exception
                                // message.
                                Log.e("T-1", "checkVersionError:" + e.getMessage());
                                e.printStackTrace();
                                UiUtils.showToastLong(context, "操作异常：" + e.getMessage());
                            }
                        }
                    });
                } else {
                    // Closed because this branch never reads the body.
                    if (response != null) {
                        response.close();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Shows the HTTP status code when a response exists, and nothing after
                            // the prefix when `execute()` threw.
                            UiUtils.showToastLong(context, "网络异常：" + (response != null ? response.code() : ""));
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Looks up a config entry by the key in the param. The result is passed through without being
     * cached.
     */
    public static MyNetCallback<CommonResp<Config>> getConfigByK(Context context, boolean isShowLoading,
                                                                 GetConfigByKParam param,
                                                                 BizListener<CommonResp<Config>> listener) {
        MyNetCallback<CommonResp<Config>> cb = new MyNetCallback<CommonResp<Config>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<Config> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getConfigByK(param));
        return cb;
    }

    /**
     * Fetches a single point and passes it to the listener unchanged.
     */
    public static MyNetCallback<CommonResp<Point>> getPoint(Context context, boolean isShowLoading,
                                                            GetPointParam param,
                                                            BizListener<CommonResp<Point>> listener) {
        MyNetCallback<CommonResp<Point>> cb = new MyNetCallback<CommonResp<Point>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<Point> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getPoint(param));
        return cb;
    }

    /**
     * Fetches the points of one group. Nothing is cached, so callers keep the list themselves.
     */
    public static MyNetCallback<CommonResp<List<Point>>> getPointListByGroupId(Context context, boolean isShowLoading,
                                                                               GetPointListByGroupIdParam param,
                                                                               BizListener<CommonResp<List<Point>>> listener) {
        MyNetCallback<CommonResp<List<Point>>> cb = new MyNetCallback<CommonResp<List<Point>>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<List<Point>> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getPointListByGroupId(param));
        return cb;
    }

    /**
     * Fetches a user's points filtered by the often flag set in the param, passed straight to the
     * listener.
     */
    public static MyNetCallback<CommonResp<List<Point>>> getPointListByUserIdAndIsOften(Context context, boolean isShowLoading,
                                                                                        GetPointListByUserIdAndIsOftenParam param,
                                                                                        BizListener<CommonResp<List<Point>>> listener) {
        MyNetCallback<CommonResp<List<Point>>> cb = new MyNetCallback<CommonResp<List<Point>>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<List<Point>> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getPointListByUserIdAndIsOften(param));
        return cb;
    }

    /**
     * Deletes a point. The string reply goes to the listener without touching any cache.
     */
    public static MyNetCallback<CommonResp<String>> deletePoint(Context context, boolean isShowLoading,
                                                                DeletePointParam param,
                                                                BizListener<CommonResp<String>> listener) {
        MyNetCallback<CommonResp<String>> cb = new MyNetCallback<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().deletePoint(param));
        return cb;
    }

    /**
     * Returns how many points a user has. `refreshUserPointNum` subtracts this count from the
     * level's maximum.
     */
    public static MyNetCallback<CommonResp<Integer>> getPointCountByUserId(Context context, boolean isShowLoading,
                                                                           GetPointCountByUserIdParam param,
                                                                           BizListener<CommonResp<Integer>> listener) {
        MyNetCallback<CommonResp<Integer>> cb = new MyNetCallback<CommonResp<Integer>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<Integer> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getPointCountByUserId(param));
        return cb;
    }

    /**
     * Deletes a group. The cached group list from `getGroupListByUserId` is not updated here, so
     * callers refetch it if they need it current.
     */
    public static MyNetCallback<CommonResp<String>> deleteGroup(Context context, boolean isShowLoading,
                                                                DeleteGroupParam param,
                                                                BizListener<CommonResp<String>> listener) {
        MyNetCallback<CommonResp<String>> cb = new MyNetCallback<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().deleteGroup(param));
        return cb;
    }

    /**
     * Creates a group and returns the server's string reply without caching.
     */
    public static MyNetCallback<CommonResp<String>> addGroup(Context context, boolean isShowLoading,
                                                             AddGroupParam param,
                                                             BizListener<CommonResp<String>> listener) {
        MyNetCallback<CommonResp<String>> cb = new MyNetCallback<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().addGroup(param));
        return cb;
    }

    /**
     * Updates a group. The reply is forwarded only, and the cached group list is left as it was.
     */
    public static MyNetCallback<CommonResp<String>> updateGroup(Context context, boolean isShowLoading,
                                                                UpdateGroupParam param,
                                                                BizListener<CommonResp<String>> listener) {
        MyNetCallback<CommonResp<String>> cb = new MyNetCallback<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().updateGroup(param));
        return cb;
    }

    /**
     * Fetches one group and forwards it.
     */
    public static MyNetCallback<CommonResp<Group>> getGroup(Context context, boolean isShowLoading,
                                                            GetGroupParam param,
                                                            BizListener<CommonResp<Group>> listener) {
        MyNetCallback<CommonResp<Group>> cb = new MyNetCallback<CommonResp<Group>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<Group> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getGroup(param));
        return cb;
    }

    /**
     * Fetches a user's groups. This is the only list call here whose result is cached, under the
     * login user's group list in `JiluSpUtils`.
     */
    public static MyNetCallback<CommonResp<List<Group>>> getGroupListByUserId(Context context, boolean isShowLoading,
                                                                              GetGroupListByUserIdParam param,
                                                                              BizListener<CommonResp<List<Group>>> listener) {
        MyNetCallback<CommonResp<List<Group>>> cb = new MyNetCallback<CommonResp<List<Group>>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<List<Group>> body) {
                // Stored before the listener runs, so the listener and later readers of
                // `JiluSpUtils` see the same list. The cache is written whichever `userId` the
                // param named.
                JiluSpUtils.putLoginUserGroupList(body.data);
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getGroupListByUserId(param));
        return cb;
    }

    /**
     * Uploads a new point as a multipart form: the signed param as JSON plus one file part per map
     * entry. Each `fileMap` key is the file name sent to the server and each value is a local
     * path. The listener may be null, and all of its calls happen on the main thread.
     */
    public static void addPoint(Context context, boolean isShowLoading, AddPointParam param,
                                Map<String, String> fileMap, BizListener<CommonResp<String>> listener) {
        // The thread only signs and builds the request. The network work is done later by
        // `enqueue`, on OkHttp's own threads.
        new Thread() {
            @Override
            public void run() {
                OkHttpClient client = HttpMethods.okHttpClient;

                try {
                    // Signed before serialisation, so the `mySign` inside the `jsonParam` part
                    // matches the fields beside it.
                    param.mySign = SignUtils.generateSign(param);
                    MediaType MutilPart_Form_Data = MediaType.parse("multipart/form-data; charset=utf-8");
                    // The param travels as one form field of JSON text rather than as separate
                    // fields.
                    MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("jsonParam", new Gson().toJson(param));
                    // A null or empty map sends only the JSON part.
                    if (fileMap != null && fileMap.size() > 0) {
                        for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                            File file = new File(entry.getValue());
                            // Every file uses the same part name "file", and only the file name
                            // from the map key tells them apart. The file is read when the body is
                            // written, not here.
                            requestBodyBuilder.addFormDataPart("file", entry.getKey(), RequestBody.create(MutilPart_Form_Data, file));
                        }
                    }
                    RequestBody requestBody = requestBodyBuilder.build();

                    Request request = new Request.Builder()
                            .url(Global.BASE_URL + "point/addPoint")
                            .post(requestBody)
                            .build();
                    Call call = client.newCall(request);
                    // Asynchronous, so the thread that built the request ends right after this
                    // call.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A transport failure reaches the listener as `onNetException` with no
                            // toast, unlike the business and parse failures below.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onNetException(e);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read on OkHttp's thread before posting, because the
                            // response cannot be read once this callback has returned. The HTTP
                            // status is not examined: whatever body arrives is parsed below.
                            String retStr = response.body().string();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Parsed with the raw `CommonResp` class, so only `code`
                                        // and `msg` are read with known types. A body that is not
                                        // a `CommonResp` throws and ends in the catch below.
                                        CommonResp<String> resp = new Gson().fromJson(retStr, CommonResp.class);
                                        // A code of 0 means success. Any other code, including a
                                        // body where `code` is missing and Gson leaves its
                                        // default, goes down the failure path.
                                        if (resp.code == 0) {
                                            if (listener != null) {
                                                listener.onBusinessSuccess(resp);
                                            }
                                        } else {
                                            // The server's message is shown as a toast whether or
                                            // not a listener was given, and then passed on with
                                            // the code.
                                            UiUtils.showToastLong(context, resp.msg);
                                            if (listener != null) {
                                                listener.onBusinessFail(resp.code, resp.msg);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A parse error is shown as a toast and reported to the
                                        // listener as a network exception.
                                        e.printStackTrace();
                                        UiUtils.showToastLong(context, e.getMessage());
                                        if (listener != null) {
                                            listener.onNetException(e);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Catches errors raised while signing or building the request. They reach the
                    // user and the listener on the main thread in the same way as a failed
                    // response does.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToastLong(context, e.getMessage());
                            if (listener != null) {
                                listener.onNetException(e);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Same multipart flow as `addPoint`, but for an existing point: the JSON param, file parts
     * keyed by file name, then main-thread delivery to a listener that may be null.
     */
    public static void updatePoint(Context context, boolean isShowLoading, UpdatePointParam param,
                                   Map<String, String> fileMap, BizListener<CommonResp<String>> listener) {
        new Thread() {
            @Override
            public void run() {
                OkHttpClient client = HttpMethods.okHttpClient;

                try {
                    // Signing comes before the Gson serialisation below so the signature travels
                    // inside `jsonParam`.
                    param.mySign = SignUtils.generateSign(param);
                    MediaType MutilPart_Form_Data = MediaType.parse("multipart/form-data; charset=utf-8");
                    MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("jsonParam", new Gson().toJson(param));
                    // Without files, only the `jsonParam` part is sent.
                    if (fileMap != null && fileMap.size() > 0) {
                        for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                            File file = new File(entry.getValue());
                            // As in `addPoint`, every file shares the part name "file" and takes
                            // its file name from the map key.
                            requestBodyBuilder.addFormDataPart("file", entry.getKey(), RequestBody.create(MutilPart_Form_Data, file));
                        }
                    }
                    RequestBody requestBody = requestBodyBuilder.build();

                    // Only the endpoint path differs from `addPoint`.
                    Request request = new Request.Builder()
                            .url(Global.BASE_URL + "point/updatePoint")
                            .post(requestBody)
                            .build();
                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Network failure goes to the listener without a toast.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onNetException(e);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Read on the callback thread while the response is still open, then
                            // handed to the main thread.
                            String retStr = response.body().string();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Raw-class parse, so only `code` and `msg` are reliably
                                        // typed.
                                        CommonResp<String> resp = new Gson().fromJson(retStr, CommonResp.class);
                                        if (resp.code == 0) {
                                            if (listener != null) {
                                                listener.onBusinessSuccess(resp);
                                            }
                                        } else {
                                            // For a non-zero code the toast appears even without a
                                            // listener.
                                            UiUtils.showToastLong(context, resp.msg);
                                            if (listener != null) {
                                                listener.onBusinessFail(resp.code, resp.msg);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A parse error is shown and forwarded as a network
                                        // exception.
                                        UiUtils.showToastLong(context, e.getMessage());
                                        if (listener != null) {
                                            listener.onNetException(e);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Errors while signing or building the request are reported on the main
                    // thread.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToastLong(context, e.getMessage());
                            if (listener != null) {
                                listener.onNetException(e);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Uploads an avatar image as a multipart form, building the request on the calling thread and
     * queuing it asynchronously. Unlike the point uploads, it checks the HTTP status and parses
     * the reply with its generic type. It shows no toasts and leaves messages to the listener.
     */
    public static void uploadHeadportrait(Context context, boolean isShowLoading, UploadHeadportraitParam param,
                                          String filePath, String fileName, BizListener<CommonResp<String>> listener) {
        OkHttpClient client = HttpMethods.okHttpClient;
        File file = new File(filePath);
        // The form starts empty. The file part is added first and the JSON param second, the
        // reverse of the point uploads.
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            // MediaType.parse() 里面是上传的文件类型。
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            String filename = file.getName();
            // The part's file name comes from the `fileName` argument, not from the path's own
            // last segment.
            requestBody.addFormDataPart("file", fileName, body);
        }
        // Signed right before the param is serialised, so `mySign` is inside the JSON.
        param.mySign = SignUtils.generateSign(param);
        requestBody.addFormDataPart("jsonParam", new Gson().toJson(param));
        String url = Global.BASE_URL + "user/uploadHeadportrait";
        Request request = new Request.Builder().url(url).post(requestBody.build()).build();
        // `newBuilder().build()` makes a client that shares the base client's settings and pools
        // for this one call.
        client.newBuilder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "onFailure:" + e.getMessage());
                        if (listener != null) {
                            listener.onNetException(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read here while the response is open. Both the success and the error branch on
                // the main thread use this string.
                String str = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-2xx status skips parsing and becomes a network exception carrying
                        // the HTTP reason text.
                        if (response.isSuccessful()) {
                            try {
                                Log.e(TAG, "success body:" + str);
                                // A `TypeToken` keeps the generic argument, so `resp.data` is read
                                // as a String rather than left untyped.
                                Type type = new TypeToken<CommonResp<String>>() {
                                }.getType();
                                CommonResp<String> resp = new Gson().fromJson(str, type);
                                // Code 0 means success. Any other code reaches the listener as a
                                // business failure with the server's message.
                                if (resp.code == 0) {
                                    if (listener != null) {
                                        listener.onBusinessSuccess(resp);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onBusinessFail(resp.code, resp.msg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onNetException(e);
                                }
                            }
                        } else {
                            if (listener != null) {
                                // The listener gets a `RuntimeException` whose message is the HTTP
                                // reason phrase.
                                listener.onNetException(new RuntimeException(response.message()));
                            }
                            // the body has already been read into str
                            Log.e(TAG, response.message() + " error : body " + str);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the full URL of a point's cover image, or returns null when the point has no images.
     * `item.getImageList()` holds a JSON array of relative paths, and `getCoverImage()` holds the
     * index of the cover within it.
     */
    public static String getPointCoverUrl(Point item) {
        // An empty or missing image list skips parsing and ends in the null return below.
        if (RegUtils.isNoEmpty(item.getImageList())) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // JSON text that is not a string array makes Gson throw here, outside the try below,
            // so the exception reaches the caller.
            ArrayList<String> list = new Gson().fromJson(item.getImageList(), type);
            if (list != null && list.size() > 0) {
                try {
                    // For `imageList` `["a.jpg","b.jpg"]` and `coverImage` "1", the result is the
                    // prefix plus "b.jpg".
                    return JiluSpUtils.getImgPrefix() + list.get(Integer.valueOf(item.getCoverImage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A cover index that is null, non-numeric or out of range, for example "5"
                    // with two images, falls back to the first image: the prefix plus "a.jpg".
                    return JiluSpUtils.getImgPrefix() + list.get(0);
                }
            }
        }

        // Reached for an empty string, an empty array, or JSON null.
        return null;
    }

    /**
     * Produces a six-digit numeric code as a string.
     */
    public static String generateVerifyCode() {
        int s = 100000;
        // `nextInt(899999)` gives 0 to 899998, so the code runs from 100000 to 999998 and always
        // has six digits.
        s += new SecureRandom().nextInt(899999);
        return s + "";
    }

    /**
     * Loads the cached login user's avatar into the view as a circle. It requires a cached login
     * user, because `getLoginUser()` is dereferenced directly.
     */
    public static void loadUserHeadportrait(Activity mActivity, ImageView mIv) {
        String headPortrait = JiluSpUtils.getLoginUser().getHeadPortrait();
        // With no avatar the view is left untouched, unlike `loadAnyUserHeadportrait`, which sets
        // the default image.
        if (RegUtils.isNoEmpty(headPortrait)) {
            // Values starting with "http", which covers "https", are used as they are. Anything
            // else is treated as a relative path under the image prefix.
            if (headPortrait.startsWith("http")) {
                GlideUtils.loadNetImgCircle(mActivity, headPortrait, R.mipmap.jilu_def_head_portrait, mIv);
            } else {
                GlideUtils.loadNetImgCircle(mActivity, JiluSpUtils.getImgPrefix() + headPortrait,
                        R.mipmap.jilu_def_head_portrait, mIv);
            }
        }
    }

    /**
     * Loads any user's avatar as a circle. An empty or null path shows the default avatar, so
     * recycled views never keep an earlier user's picture.
     */
    public static void loadAnyUserHeadportrait(Activity mActivity, ImageView mIv, String headPortrait) {
        if (RegUtils.isNoEmpty(headPortrait)) {
            // Absolute URLs are used directly. Relative paths get the image prefix from
            // `JiluSpUtils`, as in the other image loaders here.
            if (headPortrait.startsWith("http")) {
                GlideUtils.loadNetImgCircle(mActivity, headPortrait, R.mipmap.jilu_def_head_portrait, mIv);
            } else {
                GlideUtils.loadNetImgCircle(mActivity, JiluSpUtils.getImgPrefix() + headPortrait,
                        R.mipmap.jilu_def_head_portrait, mIv);
            }
        } else {
            // Sets the default image directly instead of through Glide.
            mIv.setImageResource(R.mipmap.jilu_def_head_portrait);
        }
    }

    /**
     * Loads a rectangular image with `defResId` as the placeholder, applying the same
     * absolute-or-prefixed URL rule as the avatar loaders.
     */
    public static void loadAnyNormalImage(Activity mActivity, ImageView mIv, String url,
                                          int defResId) {
        // An empty URL leaves the view as it was, without even setting `defResId`.
        if (RegUtils.isNoEmpty(url)) {
            if (url.startsWith("http")) {
                GlideUtils.loadNetImg(mActivity, url, defResId, mIv);
            } else {
                GlideUtils.loadNetImg(mActivity, JiluSpUtils.getImgPrefix() + url,
                        defResId, mIv);
            }
        }
    }

    /**
     * Strips one trailing "市" character from a city name, for example "杭州市" becomes "杭州". Null,
     * empty and other names come back unchanged.
     */
    public static String formatSimpleCityName(String cityName) {
        try {
            // Only a single trailing character is removed, and the emptiness check protects the
            // `endsWith` call from null.
            if (RegUtils.isNoEmpty(cityName) && cityName.endsWith("市")) {
                cityName = cityName.substring(0, cityName.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityName;
    }

    /**
     * Chooses the text to show for a point's location. A non-empty stored address wins. Otherwise
     * the region parts are joined, from largest to smallest.
     */
    public static String getPointShowAddress(Point point) {
        double lng = point.getLongitude();
        double lat = point.getLatitude();
        String curProvince = point.getProvince();
        String curCity = point.getCity();
        String curDistrict = point.getDistrict();
        String curStreet = point.getStreet();
        String curAddress = point.getAddress();
        String curAdcode = point.getAdcode();

        // A stored address of any non-zero length, even just spaces, is returned as it is.
        if (curAddress != null && curAddress.length() > 0) {
            return curAddress;
        }

        // Each non-null part is followed by a space. Province "A", city "B", null district and
        // street "C" give "A B C " with a trailing space, and all-null parts give "".
        StringBuffer sb = new StringBuffer();
        if (curProvince != null) {
            sb.append(curProvince + " ");
        }
        if (curCity != null) {
            sb.append(curCity + " ");
        }
        if (curDistrict != null) {
            sb.append(curDistrict + " ");
        }
        if (curStreet != null) {
            sb.append(curStreet + " ");
        }

        return sb.toString();
    }

    /**
     * Fetches goods for the splash screen and forwards them without caching.
     */
    public static MyNetCallback<CommonResp<Goods>> getGoods4Splash(Context context, boolean isShowLoading,
                                                                   GetGoods4SplashParam param,
                                                                   BizListener<CommonResp<Goods>> listener) {
        MyNetCallback<CommonResp<Goods>> cb = new MyNetCallback<CommonResp<Goods>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<Goods> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getGoods4Splash(param));
        return cb;
    }

    /**
     * Fetches the goods type list and forwards it as it is.
     */
    public static MyNetCallback<CommonResp<List<GoodsType>>> getGoodsTypeListNormal(Context context, boolean isShowLoading,
                                                                                    GetGoodsTypeListNormalParam param,
                                                                                    BizListener<CommonResp<List<GoodsType>>> listener) {
        MyNetCallback<CommonResp<List<GoodsType>>> cb = new MyNetCallback<CommonResp<List<GoodsType>>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<List<GoodsType>> body) {
                listener.onBusinessSuccess(body);
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                listener.onBusinessFail(code, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                listener.onNetException(e);
            }
        };

        param.mySign = SignUtils.generateSign(param);
        cb.fromCallEnqueue(getApi().getGoodsTypeListNormal(param));
        return cb;
    }

    /**
     * Same request shape as `addFeedback`, but sent through the RX pipeline with a `MySubscriber`.
     * Here, and in every `MySubscriber` method below, the listener may be null, and then the base
     * class alone handles the outcome.
     */
    public static MySubscriber<CommonResp<String>> addFeedbackNew(Context context, boolean isShowLoading,
                                                                  AddFeedbackParam param,
                                                                  BizListener<CommonResp<String>> listener) {
        // The constructor arguments match the `MyNetCallback` ones, so loading display follows
        // `isShowLoading` in the same way.
        MySubscriber<CommonResp<String>> ps = new MySubscriber<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                // Base failure handling runs before the listener, as in the callback variants.
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        // Signed before the Retrofit call is created from the param.
        param.mySign = SignUtils.generateSign(param);
        // A fresh API proxy is created from the RX Retrofit instance on each call. It is not
        // obtained through `getApi()`, which serves the callback pipeline.
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        // Subscribing starts the request. The subscriber is returned so the caller can hold on to
        // it.
        HttpMethodsRX.getInstance().toSubscribe(api.addFeedbackNew(param), ps);
        return ps;
    }

    /**
     * Recomputes how many points the logged-in user has left and stores the result in
     * `JiluMainActivity.userRemainPn`. It does nothing when no one is logged in, and failures in
     * either request leave the old value in place.
     */
    public static void refreshUserPointNum(final Activity mActivity) {
        // Without a login there is no user id to ask about, so nothing is sent.
        if (JiluSpUtils.isLogin()) {
            GetUserParam param = new GetUserParam();
            param.userId = JiluSpUtils.getLoginUser().getId();
            // Runs without a loading display. `getUser` recaches the login user on success, which
            // refreshes the user level read further down.
            JiluBiz.getUser(mActivity, false, param, new BizListener<CommonResp<User>>() {
                @Override
                public void onBusinessSuccess(CommonResp<User> body) {
                    // The id is read again from the cache that `getUser` just overwrote, rather
                    // than from the earlier param.
                    GetPointCountByUserIdParam countParam = new GetPointCountByUserIdParam();
                    countParam.userId = JiluSpUtils.getLoginUser().getId();
                    JiluBiz.getPointCountByUserId(mActivity, false, countParam, new BizListener<CommonResp<Integer>>() {
                        @Override
                        public void onBusinessSuccess(CommonResp<Integer> body) {
                            // A null count leaves `userRemainPn` unchanged.
                            if (body.data != null) {
                                // `getUserLevel()` must be set on the cached user, or this line
                                // throws on the main thread.
                                int maxPn = JiluSpUtils.getLoginUser().getUserLevel().getMaxPointNum();
                                int usePn = body.data;
                                // For a maximum of 50 with 12 points used, the remaining count is
                                // 38. A count above the maximum gives a negative number, which is
                                // stored as it is.
                                int remainPn = maxPn - usePn;
                                // Stored in a static field, which other screens read as the
                                // current remaining allowance.
                                JiluMainActivity.userRemainPn = remainPn;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Raises the user's point limit through the RX pipeline and, on success, starts a refresh of
     * the remaining-point count before telling the listener.
     */
    public static MySubscriber<CommonResp<String>> addMaxPointNum(Context context, boolean isShowLoading,
                                                                  AddMaxPointNumParam param,
                                                                  BizListener<CommonResp<String>> listener) {
        MySubscriber<CommonResp<String>> ps = new MySubscriber<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                // The refresh is inside the listener check, so a call with a null listener updates
                // nothing locally.
                if (listener != null) {
                    try {
                        // The cast needs an Activity context. Any other `Context` throws here, is
                        // caught, and skips the refresh without blocking the listener call below.
                        refreshUserPointNum((Activity) context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs immediately after the refresh is started, not after it finishes, so
                    // `userRemainPn` may still hold the old value at this point.
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.addMaxPointNum(param), ps);
        return ps;
    }

    /**
     * Adds a like to a point and returns the updated point to a listener that may be null.
     */
    public static MySubscriber<CommonResp<Point>> addPointLikeNum(Context context, boolean isShowLoading,
                                                                  AddPointLikeNumParam param,
                                                                  BizListener<CommonResp<Point>> listener) {
        MySubscriber<CommonResp<Point>> ps = new MySubscriber<CommonResp<Point>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<Point> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.addPointLikeNum(param), ps);
        return ps;
    }

    /**
     * Deletes a comment through the RX pipeline. The string reply is forwarded.
     */
    public static MySubscriber<CommonResp<String>> deleteCommonComment(Context context, boolean isShowLoading,
                                                                       DeleteCommonCommentParam param,
                                                                       BizListener<CommonResp<String>> listener) {
        MySubscriber<CommonResp<String>> ps = new MySubscriber<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.deleteCommonComment(param), ps);
        return ps;
    }

    /**
     * Likes a comment. The server returns the updated comment, which is forwarded without caching.
     */
    public static MySubscriber<CommonResp<CommonComment>> likeCommonComment(Context context, boolean isShowLoading,
                                                                            LikeCommonCommentParam param,
                                                                            BizListener<CommonResp<CommonComment>> listener) {
        MySubscriber<CommonResp<CommonComment>> ps = new MySubscriber<CommonResp<CommonComment>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<CommonComment> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.likeCommonComment(param), ps);
        return ps;
    }

    /**
     * Increments a point's comment count on the server and forwards the string reply.
     */
    public static MySubscriber<CommonResp<String>> addPointCommentNum(Context context, boolean isShowLoading,
                                                                      AddPointCommentNumParam param,
                                                                      BizListener<CommonResp<String>> listener) {
        MySubscriber<CommonResp<String>> ps = new MySubscriber<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.addPointCommentNum(param), ps);
        return ps;
    }

    /**
     * Adds a collect entry and forwards the created `Collect`.
     */
    public static MySubscriber<CommonResp<Collect>> addCollect(Context context, boolean isShowLoading,
                                                               AddCollectParam param,
                                                               BizListener<CommonResp<Collect>> listener) {
        MySubscriber<CommonResp<Collect>> ps = new MySubscriber<CommonResp<Collect>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<Collect> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.addCollect(param), ps);
        return ps;
    }

    /**
     * Removes a collect entry and forwards the string reply.
     */
    public static MySubscriber<CommonResp<String>> deleteCollect(Context context, boolean isShowLoading,
                                                                 DeleteCollectParam param,
                                                                 BizListener<CommonResp<String>> listener) {
        MySubscriber<CommonResp<String>> ps = new MySubscriber<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.deleteCollect(param), ps);
        return ps;
    }

    /**
     * Fetches one page of collect entries wrapped in `GetPageBaseModel`. Paging fields come from
     * the param.
     */
    public static MySubscriber<CommonResp<GetPageBaseModel<Collect>>> getListCollect(Context context, boolean isShowLoading,
                                                                                     GetListCollectParam param,
                                                                                     BizListener<CommonResp<GetPageBaseModel<Collect>>> listener) {
        MySubscriber<CommonResp<GetPageBaseModel<Collect>>> ps = new MySubscriber<CommonResp<GetPageBaseModel<Collect>>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<GetPageBaseModel<Collect>> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.getListCollect(param), ps);
        return ps;
    }

    /**
     * Fetches one page of messages in the same paged wrapper as `getListCollect`.
     */
    public static MySubscriber<CommonResp<GetPageBaseModel<Msg>>> getListMsg(Context context, boolean isShowLoading,
                                                                             GetListMsgParam param,
                                                                             BizListener<CommonResp<GetPageBaseModel<Msg>>> listener) {
        MySubscriber<CommonResp<GetPageBaseModel<Msg>>> ps = new MySubscriber<CommonResp<GetPageBaseModel<Msg>>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<GetPageBaseModel<Msg>> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.getListMsg(param), ps);
        return ps;
    }

    /**
     * Marks a single message as read.
     */
    public static MySubscriber<CommonResp<String>> readMsg(Context context, boolean isShowLoading,
                                                           ReadMsgParam param,
                                                           BizListener<CommonResp<String>> listener) {
        MySubscriber<CommonResp<String>> ps = new MySubscriber<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.readMsg(param), ps);
        return ps;
    }

    /**
     * Marks several messages as read in one request, as chosen by the param.
     */
    public static MySubscriber<CommonResp<String>> readMsgList(Context context, boolean isShowLoading,
                                                               ReadMsgListParam param,
                                                               BizListener<CommonResp<String>> listener) {
        MySubscriber<CommonResp<String>> ps = new MySubscriber<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.readMsgList(param), ps);
        return ps;
    }

    /**
     * Deletes a single message and forwards the reply.
     */
    public static MySubscriber<CommonResp<String>> deleteMsg(Context context, boolean isShowLoading,
                                                             DeleteMsgParam param,
                                                             BizListener<CommonResp<String>> listener) {
        MySubscriber<CommonResp<String>> ps = new MySubscriber<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.deleteMsg(param), ps);
        return ps;
    }

    /**
     * Deletes several messages in one request.
     */
    public static MySubscriber<CommonResp<String>> deleteMsgList(Context context, boolean isShowLoading,
                                                                 DeleteMsgListParam param,
                                                                 BizListener<CommonResp<String>> listener) {
        MySubscriber<CommonResp<String>> ps = new MySubscriber<CommonResp<String>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.deleteMsgList(param), ps);
        return ps;
    }

    /**
     * Fetches the open point list. The result comes wrapped in `GetPointListForOpenModel` rather
     * than a bare list.
     */
    public static MySubscriber<CommonResp<GetPointListForOpenModel>> getPointListForOpen(Context context, boolean isShowLoading,
                                                                                         GetPointListForOpenParam param,
                                                                                         BizListener<CommonResp<GetPointListForOpenModel>> listener) {
        MySubscriber<CommonResp<GetPointListForOpenModel>> ps = new MySubscriber<CommonResp<GetPointListForOpenModel>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<GetPointListForOpenModel> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.getPointListForOpen(param), ps);
        return ps;
    }

    /**
     * Adds a comment and forwards the created comment from the reply.
     */
    public static MySubscriber<CommonResp<CommonComment>> addCommonComment(Context context, boolean isShowLoading,
                                                                           AddCommonCommentParam param,
                                                                           BizListener<CommonResp<CommonComment>> listener) {
        MySubscriber<CommonResp<CommonComment>> ps = new MySubscriber<CommonResp<CommonComment>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<CommonComment> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.addCommonComment(param), ps);
        return ps;
    }

    /**
     * Fetches comments as a plain list, with no paging wrapper.
     */
    public static MySubscriber<CommonResp<List<CommonComment>>> getListCommonComment(Context context, boolean isShowLoading,
                                                                                     GetListCommonCommentParam param,
                                                                                     BizListener<CommonResp<List<CommonComment>>> listener) {
        MySubscriber<CommonResp<List<CommonComment>>> ps = new MySubscriber<CommonResp<List<CommonComment>>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<List<CommonComment>> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.getListCommonComment(param), ps);
        return ps;
    }

    /**
     * Same result type as `getListCommonComment`, but driven by `GetListCommonCommentParam2` and a
     * separate API method.
     */
    public static MySubscriber<CommonResp<List<CommonComment>>> getListCommonComment2(Context context, boolean isShowLoading,
                                                                                      GetListCommonCommentParam2 param,
                                                                                      BizListener<CommonResp<List<CommonComment>>> listener) {
        MySubscriber<CommonResp<List<CommonComment>>> ps = new MySubscriber<CommonResp<List<CommonComment>>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<List<CommonComment>> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.getListCommonComment2(param), ps);
        return ps;
    }

    /**
     * Fetches a list of points through the RX pipeline using `GetPointList3Param`, forwarding the
     * list unchanged.
     */
    public static MySubscriber<CommonResp<List<Point>>> getPointList3(Context context, boolean isShowLoading,
                                                                       GetPointList3Param param,
                                                                       BizListener<CommonResp<List<Point>>> listener) {
        MySubscriber<CommonResp<List<Point>>> ps = new MySubscriber<CommonResp<List<Point>>>(context, isShowLoading, false,
                context.getString(R.string.progress_doing)) {
            @Override
            public void onBusinessSuccess(CommonResp<List<Point>> body) {
                if (listener != null) {
                    listener.onBusinessSuccess(body);
                }
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                if (listener != null) {
                    listener.onBusinessFail(code, msg);
                }
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                if (listener != null) {
                    listener.onNetException(e);
                }
            }
        };

        param.mySign = SignUtils.generateSign(param);
        JiluApi api = HttpMethodsRX.getInstance().getRetrofit().create(JiluApi.class);
        HttpMethodsRX.getInstance().toSubscribe(api.getPointList3(param), ps);
        return ps;
    }

    /**
     * Receives the outcome of `getInitConfig`. Each fetch triggers exactly one of the two methods,
     * and it runs on the main thread.
     */
    public interface GetInitConfigListener {
        /**
         * Gets a text message: an exception message on a bad body, or the fixed failure text plus
         * status details.
         */
        void onFail(String msg);

        /**
         * May receive null when the body parsed to nothing. In that case nothing was cached.
         */
        void onSuccess(JiluInitConfig config);
    }

}
