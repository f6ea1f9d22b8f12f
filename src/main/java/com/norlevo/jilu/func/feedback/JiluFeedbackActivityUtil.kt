/*
 * Opens JiluFeedback2Activity from the given activity with a plain intent carrying no extras.
 */
package com.norlevo.jilu.func.feedback

import android.app.Activity
import android.content.Intent

object JiluFeedbackActivityUtil {
    @JvmStatic
    fun start(activity: Activity){
        val intent = Intent(activity, JiluFeedback2Activity::class.java)
        activity.startActivity(intent)
    }
}
