/*
 * Adds a Baidu banner ad to a caller's RelativeLayout and returns the ad view. The placement ID
 * comes from the saved init config. A listener logs the ad's lifecycle events. The banner is
 * pinned to the top of the parent and sized from the display metrics at a fixed 20:3 ratio, so
 * callers only pass a context and the target layout.
 */
package com.norlevo.jilu.func.ad.baidu

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.RelativeLayout

import com.baidu.mobads.AdView
import com.baidu.mobads.AdViewListener
import com.norlevo.jilu.utils.JiluSpUtils

import org.json.JSONObject

object BaiduBannerAdUtil {
    fun aa():String?{
        return ""
    }
    /**
     * 绑定横幅广告View
     */
    @JvmStatic
    fun bindBannerView20_3(context: Context, yourOriginalLayout: RelativeLayout): AdView {
        // The placement ID is read on every call, so a changed init config applies to the next
        // banner created.
        val adPlaceId = JiluSpUtils.getInitConfig().adBanner203Id
        // 宽高比例 20:3
        val scaleWidth = 20
        val scaleHeight = 3
        val adBannerView = AdView(context, adPlaceId)
        // 设置监听器
        adBannerView.setListener(object : AdViewListener {
            override fun onAdSwitch() {
                Log.w("BannerListActivity", "onAdSwitch")
            }

            override fun onAdShow(info: JSONObject) {
                Log.w("BannerListActivity", "onAdShow $info")
            }

            override fun onAdReady(adView: AdView) {
                Log.w("BannerListActivity", "onAdReady $adView")
            }

            override fun onAdFailed(reason: String) {
                Log.w("", "onAdFailed $reason")
            }

            override fun onAdClick(info: JSONObject) {}
            override fun onAdClose(info: JSONObject) {
                Log.w("BannerListActivity", "onAdClose")
            }
        })

        val dm = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay().getMetrics(dm)
        val winW = dm.widthPixels
        val winH = dm.heightPixels
        // The shorter screen side is used, so the width is the same in portrait and landscape. For
        // example, a 1080x1920 screen gives w=1080 and h=1080*3/20=162. The integer division
        // truncates any remainder.
        val w = Math.min(winW, winH)
        val h = w * scaleHeight / scaleWidth
        val rllp = RelativeLayout.LayoutParams(w, h)
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        yourOriginalLayout.addView(adBannerView, rllp)

        return adBannerView
    }


}
