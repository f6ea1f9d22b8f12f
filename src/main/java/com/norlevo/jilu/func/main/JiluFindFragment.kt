/*
 * Builds the discovery page: three fixed rows share one no-double-click listener, and further rows
 * come from the stored init config's findList once JiluBiz.getInitConfig reports success. Each
 * generated row shows a name and icon. On click, a generated row opens either the hybrid web view
 * or an activity named by its url. initEvent and the success callback both use requireView, so
 * they depend on the fragment's view existing. The callback therefore checks view before touching
 * it.
 */
package com.norlevo.jilu.func.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.belrovio.ui.activity.webview.HybridWebviewActivity
import com.belrovio.ui.widget.CommonTitleView
import com.belrovio.utils.GlideUtils
import com.belrovio.utils.NoDoubleClickListener
import com.norlevo.jilu.R
import com.norlevo.jilu.base.MyBaseFragment
import com.norlevo.jilu.biz.JiluBiz
import com.norlevo.jilu.biz.JiluInitConfig
import com.norlevo.jilu.event.ShowShakeAnimEvent
import com.norlevo.jilu.func.point.JiluOpenPointActivity
import com.norlevo.jilu.func.search.PoiKeywordSearchActivity
import com.norlevo.jilu.utils.JiluSpUtils

import org.greenrobot.eventbus.EventBus

/**
 * 逻辑：发现页面
 */
class JiluFindFragment : MyBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.jilu_frag_find
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<CommonTitleView>(R.id.ctv).showTitle("发现")
    }

    override fun initEvent() {
        // The three rows share one listener, which tells them apart by view id; requireView throws
        // if this runs before the fragment's view is created.
        requireView().findViewById<RelativeLayout>(R.id.rl_item_location).setOnClickListener(noDoubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.rl_item_shake).setOnClickListener(noDoubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.rl_item_search).setOnClickListener(noDoubleClickListener)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 发现页面的列表，可以通过接口返回的初始化配置获取来控制显示隐藏
        getFindData()
    }

    /**
     * 获取发现页面列表
     */
    private fun getFindData() {
        // Generated rows are only ever added in onSuccess, so until the answer arrives, or when it
        // fails, the page shows only its fixed rows.
        JiluBiz.getInitConfig(mActivity, object : JiluBiz.GetInitConfigListener {
            override fun onSuccess(initConfig: JiluInitConfig) {
                // Nothing is filled when the page was left before the answer came.
                view ?: return
                // The passed initConfig is ignored; the list is read from the stored config
                // instead, so it reflects whatever JiluSpUtils holds.
                val config = JiluSpUtils.getInitConfig()

                // A missing stored config, a null findList or an empty one each return early,
                // leaving only the fixed rows.
                config ?: return
                config.findList ?: return
                if (config.findList.size <= 0) { return }

                // Rows are appended to ll_container in findList order, and items with isShow false
                // are skipped. For example, items flagged true, false, true give two rows: the
                // first and the third. Nothing clears the container first, so every successful
                // callback appends another set.
                for ((i, item) in config.findList.withIndex()) {
                    if (item.isShow) {
                        val itemView = View.inflate(mActivity, R.layout.jilu_item_find, null)

                        val rlItem = itemView.findViewById<RelativeLayout>(R.id.rl_item)
                        val tvItemLeft = itemView.findViewById<TextView>(R.id.tv_item_left)
                        val ivItemLeft = itemView.findViewById<ImageView>(R.id.iv_item_left)

                        tvItemLeft.text = item.name
                        GlideUtils.loadNetImg(this@JiluFindFragment, item.iconUrl, R.drawable.jilu_def_white_bg, ivItemLeft)

                        rlItem.setOnClickListener(object : NoDoubleClickListener() {
                            override fun onNoDoubleClick(v: View?) {
                                val url = item.url
                                // A url starting with "http" opens in the hybrid web view; any
                                // other value is treated as a fully qualified activity class name,
                                // and one this app version lacks is ignored.
                                if (url.startsWith("http")) {
                                    val param = HybridWebviewActivity.Param().also {
                                        it.title = item.name
                                        it.url = item.url
                                    }
                                    HybridWebviewActivity.start(mActivity, param)
                                } else {
                                    // 跳转其它页面
                                    try {
                                        // For example, a url of
                                        // "com.norlevo.jilu.func.other.MtActivity" would start
                                        // MtActivity. startActivity also throws if the class is
                                        // not a declared activity, and that ends in the same
                                        // catch, so the click does nothing.
                                        val intent = Intent(mActivity, Class.forName(item.url))
                                        mActivity.startActivity(intent)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        })

                        requireView().findViewById<LinearLayout>(R.id.ll_container).addView(itemView)
                    }
                }
            }

            override fun onFail(msg: String) {
                // A failure is only logged with tag T-1; no retry is made.
                try { Log.e("T-1", "getInitConfig - onFail：$msg") } catch (e: Exception) { e.printStackTrace() }
            }
        })
    }

    /**
     * The shake row starts nothing here; it posts ShowShakeAnimEvent on the default EventBus and
     * leaves the reaction to whatever subscriber is registered. A null v yields a null id, which
     * matches no branch.
     */
    var noDoubleClickListener: NoDoubleClickListener = object : NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View?) {
            when (v?.id) {
                // 定位采集点
                R.id.rl_item_location -> {
                    val intent = Intent(mActivity, JiluOpenPointActivity::class.java)
                    mActivity.startActivity(intent)
                }
                // 摇一摇采集点
                R.id.rl_item_shake -> EventBus.getDefault().post(ShowShakeAnimEvent())
                // 搜索当地签到点
                R.id.rl_item_search -> PoiKeywordSearchActivity.start(mActivity)
            }
        }
    }

}
