/*
 * Starts MtActivity from a caller activity; @JvmStatic lets Java call start as a static method.
 */
package com.norlevo.jilu.func.other

import android.app.Activity
import android.content.Intent

object MtActivityUtil {
    @JvmStatic
    fun start(activity: Activity) {
        val intent = Intent(activity, MtActivity::class.java)
        activity.startActivity(intent)
    }
}
