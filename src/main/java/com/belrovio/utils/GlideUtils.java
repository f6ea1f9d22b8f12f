/*
 * Wraps Glide loads into an ImageView, each with a placeholder resource. Network urls can be bound
 * to an Activity or a Fragment, local files are loaded by path, and both come with or without a
 * circle crop. Binding the request to the Activity or Fragment ties it to that host's lifecycle.
 * The circle variants start from circleCropTransform() and add the placeholder on top.
 */
package com.belrovio.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/** Image loading with a placeholder (also shown when the url is null). */
public class GlideUtils {

    public static void loadNetImg(Activity activity, String url, int placeholderResId, ImageView iv) {
        Glide.with(activity).load(url).apply(new RequestOptions().placeholder(placeholderResId)).into(iv);
    }

    public static void loadNetImg(Fragment fragment, String url, int placeholderResId, ImageView iv) {
        Glide.with(fragment).load(url).apply(new RequestOptions().placeholder(placeholderResId)).into(iv);
    }

    public static void loadNetImgCircle(Activity activity, String url, int placeholderResId, ImageView iv) {
        Glide.with(activity).load(url).apply(RequestOptions.circleCropTransform().placeholder(placeholderResId)).into(iv);
    }

    public static void loadFileImg(Activity activity, String filePath, int placeholderResId, ImageView iv) {
        // new File(filePath) throws NullPointerException for a null path, whereas the url variants
        // pass the string straight to Glide.
        Glide.with(activity).load(new File(filePath)).apply(new RequestOptions().placeholder(placeholderResId)).into(iv);
    }

    public static void loadFileImgCircle(Activity activity, String filePath, int placeholderResId, ImageView iv) {
        Glide.with(activity).load(new File(filePath)).apply(RequestOptions.circleCropTransform().placeholder(placeholderResId)).into(iv);
    }
}
