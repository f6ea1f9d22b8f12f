/*
 * Exposes a static entry point, callable from Java, that passes the activity and class straight to
 * MyOneFragmentActivity.start.
 */
package com.norlevo.jilu.func.point

import android.app.Activity
import com.norlevo.jilu.base.MyOneFragmentActivity

object JiluOpenPointFragmentUtil {
    @JvmStatic
    fun start(activity: Activity, cls: Class<*>) {
        MyOneFragmentActivity.start(activity, cls);
    }
}
