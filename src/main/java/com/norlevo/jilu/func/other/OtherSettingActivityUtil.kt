/*
 * Starts OtherSettingActivity from the given activity with an explicit intent carrying no extras;
 * @JvmStatic exposes start to Java as a static method.
 */
package com.norlevo.jilu.func.other

import android.app.Activity
import android.content.Intent

object OtherSettingActivityUtil {

    @JvmStatic
    fun start(activity: Activity) {
        val intent = Intent(activity, OtherSettingActivity::class.java)
        activity.startActivity(intent)
    }
}
