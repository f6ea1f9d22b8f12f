/*
 * Defines a settings screen with two rows. Each row starts a coroutine that waits 3000 ms on the
 * IO dispatcher, then on the main thread writes the result into tv_test and shows a toast. The
 * activity is itself a CoroutineScope delegated to MainScope, which onDestroy cancels. rl_test2
 * runs in that scope, while rl_account_clear runs in GlobalScope, so only the rl_test2 coroutine
 * is cancelled along with the activity.
 */
package com.norlevo.jilu.func.other

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.belrovio.utils.NoDoubleClickListener
import com.norlevo.jilu.R
import com.norlevo.jilu.base.MyBaseActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 逻辑：设置页面
 */
class OtherSettingActivity : MyBaseActivity(),CoroutineScope by MainScope()  {

    override fun getLayoutId(): Int {
        return R.layout.jilu_act_other_setting2
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        findViewById<RelativeLayout>(R.id.rl_account_clear).setOnClickListener(noDoubleClickListener)
        findViewById<RelativeLayout>(R.id.rl_test2).setOnClickListener(noDoubleClickListener)
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    var noDoubleClickListener: NoDoubleClickListener = object : NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View?) {
            when (v?.id) {
                R.id.rl_account_clear ->{
                    launchFromGlobalScope()

                }
                R.id.rl_test2 ->launchFromMainScope()
            }
        }
    }

    private fun launchFromGlobalScope(){
        GlobalScope.launch (Dispatchers.Main) {
            // async starts a child of the outer coroutine on the IO dispatcher; delay suspends
            // without blocking a thread, and the last expression is the deferred value.
            var deferred = async(Dispatchers.IO){
                delay(3000)
                "get model"
            }

            var tv = findViewById<TextView>(R.id.tv_test)
            // await suspends the outer coroutine for about 3 seconds; writing to the TextView
            // afterwards runs on the main thread because the outer launch uses Dispatchers.Main.
            tv.text = deferred.await()
            Toast.makeText(applicationContext,"GlobalScope",Toast.LENGTH_SHORT).show()
        }

    }
    private fun launchFromMainScope() {
        // This launch uses the activity's own MainScope, so it runs on the main thread and is a
        // child of the job that onDestroy cancels.
        launch {
            var deferred = async(Dispatchers.IO){
                delay(3000)
                "get model"
            }

            var tv = findViewById<TextView>(R.id.tv_test)
            tv.text = deferred.await()
            Toast.makeText(applicationContext,"MMMMMScope",Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope cancels any pending rl_test2 coroutine and its async child, so it
        // never reaches setText after destruction.
        cancel()
    }
}
