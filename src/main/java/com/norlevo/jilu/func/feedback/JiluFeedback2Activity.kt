/*
 * Runs the feedback screen. The title bar's back icon calls onBackPressed. Tapping the type row
 * opens a three-item dialog that updates both the label and curType. The submit button goes
 * through noDoubleClickListener, which calls checkInput and, only when that passes, submit. submit
 * builds an AddFeedbackParam from the logged-in user, the typed text and curType, sends it through
 * JiluBiz, and closes the screen after a successful response.
 */
package com.norlevo.jilu.func.feedback

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belrovio.net.http.BizListener
import com.belrovio.ui.UiUtils
import com.belrovio.ui.dialog.DialogUtils
import com.belrovio.ui.widget.CommonTitleView
import com.belrovio.ui.widget.edittext.FilterEditText
import com.belrovio.utils.NoDoubleClickListener
import com.belrovio.utils.RegUtils
import com.norlevo.jilu.R
import com.norlevo.jilu.base.MyBaseActivity
import com.norlevo.jilu.biz.JiluBiz
import com.norlevo.jilu.model.AddFeedbackParam
import com.norlevo.jilu.model.CommonResp
import com.norlevo.jilu.utils.JiluSpUtils

import kotlinx.coroutines.runBlocking

class JiluFeedback2Activity : MyBaseActivity() {

    /**
     * Holds the feedback category sent as param.type: 0 is suggestion, 1 is bug and 2 is
     * complaint. It starts at 0 and changes only through the type dialog.
     */
    internal var curType: Int = 0
    var noDoubleClickListener: NoDoubleClickListener = object:NoDoubleClickListener(){
        override fun onNoDoubleClick(v: View?) {
            // Handles only btn_submit; any other id falls through and does nothing. A null view
            // would throw here.
            when(v!!.id){
                R.id.btn_submit->if(checkInput()){
                    submit()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.jilu_act_feedback
    }

    override fun initView(savedInstanceState: Bundle?) {
        val ctv = findViewById<CommonTitleView>(R.id.ctv)
        ctv.showLeftImgAndTitle(object : View.OnClickListener {
            override fun onClick(v: View?) {
                println("..<-..")
                onBackPressed()
            }
        }, "意见反馈")
    }

    override fun initEvent() {
        findViewById<View>(R.id.rl_type).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // The order of the dialog items sets the index mapping below, so reordering them
                // means updating both the labels and the curType values.
                DialogUtils.showItemsDialog(mActivity, arrayOf<String>("产品建议", "产品bug", "举报投诉"), object : DialogUtils.DialogItemsListener {

                    // An index outside 0..2 leaves both the label and curType unchanged.
                    override fun onClick(dialog: DialogInterface?, index: Int) {
                        if (index == 0) {
                            findViewById<TextView>(R.id.tv_type).setText("产品建议")
                            curType = 0
                        } else if (index == 1) {
                            findViewById<TextView>(R.id.tv_type).setText("产品bug")
                            curType = 1
                        } else if (index == 2) {
                            findViewById<TextView>(R.id.tv_type).setText("举报投诉")
                            curType = 2
                        }
                    }
                })
            }
        })
        // The submit button uses the shared listener field rather than an inline listener.
        findViewById<View>(R.id.btn_submit).setOnClickListener(noDoubleClickListener)
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * 提交
     */
    private fun submit() {
        val param = AddFeedbackParam()
        val loginUser = JiluSpUtils.getLoginUser()
        // A logged-in user is required. If getLoginUser returns null, this throws before any
        // request is sent.
        param.userId = loginUser!!.id
        // The content is read at submit time, after checkInput has rejected empty text.
        param.content = findViewById<FilterEditText>(R.id.et_feedback).text.toString()
        param.type = curType

        JiluBiz.addFeedbackNew(mActivity, true, param, object : BizListener<CommonResp<String>>() {
            // On success the screen finishes, so after the toast the user returns to the previous
            // screen.
            override fun onBusinessSuccess(body: CommonResp<String>) {
                UiUtils.showToastLong(mActivity, "提交成功，感谢您的反馈！")
                finish()
            }
        })
    }

    /**
     * 校验
     */
    private fun checkInput(): Boolean {
        var pass = true
        // Only emptiness, as judged by RegUtils.isEmpty, is checked; the length and content are
        // not.
        if (RegUtils.isEmpty(findViewById<FilterEditText>(R.id.et_feedback).text.toString())) {
            UiUtils.showToastLong(mActivity, "请输入反馈内容！");
            pass = false;
        }
        return pass;
    }
    fun testXieCheng(textView:TextView){
        runBlocking{

        }

    }
}
