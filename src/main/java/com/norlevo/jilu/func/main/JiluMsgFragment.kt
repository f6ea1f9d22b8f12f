/*
 * Shows the logged-in user's messages in a paged list with pull-to-refresh and load-more, and
 * keeps an unread indicator elsewhere in sync through EventBus. initView builds the adapter over
 * mData. initEvent wires refresh, load-more, tap and long press, and initData starts a timer that
 * reloads the first page every 30 seconds. Every load goes through getData, which replaces mData
 * on page 1, appends on later pages and then posts ShowHideUnreadEvent. Read and delete actions
 * call JiluBiz, then either patch mData locally or reload page 1. pageNum is shared by the refresh
 * gesture, the load-more gesture and the timer.
 */
package com.norlevo.jilu.func.main

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.belrovio.net.http.BizListener
import com.belrovio.ui.adapter.recyclerview.ItemViewDelegate
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.belrovio.ui.adapter.recyclerview.ViewHolder
import com.belrovio.ui.dialog.DialogUtils
import com.belrovio.ui.widget.refreshload.PullToRefreshLayout
import com.belrovio.ui.widget.refreshload.PullableRecyclerView
import com.belrovio.utils.DateUtils
import com.belrovio.utils.NoDoubleClickListener
import com.belrovio.utils.RegUtils
import com.norlevo.jilu.R
import com.norlevo.jilu.base.MyBaseFragment
import com.norlevo.jilu.biz.JiluBiz
import com.norlevo.jilu.entity.Msg
import com.norlevo.jilu.event.ShowHideUnreadEvent
import com.norlevo.jilu.func.point.JiluOpenPointMsgDetailActivity
import com.norlevo.jilu.model.CommonResp
import com.norlevo.jilu.model.DeleteMsgListParam
import com.norlevo.jilu.model.DeleteMsgParam
import com.norlevo.jilu.model.GetListMsgParam
import com.norlevo.jilu.model.GetPageBaseModel
import com.norlevo.jilu.model.ReadMsgListParam
import com.norlevo.jilu.model.ReadMsgParam
import com.norlevo.jilu.utils.JiluSpUtils
import com.belrovio.ui.activity.webview.HybridWebviewActivity
import java.util.Timer
import java.util.TimerTask
import android.content.DialogInterface
import kotlinx.android.synthetic.main.jilu_frag_msg.*
import org.greenrobot.eventbus.EventBus

/**
 *消息
 */
class JiluMsgFragment : MyBaseFragment() {
    
    /**
     * Built in initView over mData, so rows change only when mData is changed in place and the
     * list is notified.
     */
    var mAdapter: MultiItemTypeAdapter<Msg>? = null
    /**
     * The one list that loads, reads and deletes all mutate; it is never reassigned.
     */
    var mData = ArrayList<Msg>()
    /**
     * One-based page index: pull-to-refresh and refreshData set it to 1, load-more raises it, and
     * a failed later page lowers it again.
     */
    private var pageNum = 1
    private val pageSize = 50
    
    /**
     * Created with the fragment and cancelled in onDestroy; a cancelled Timer accepts no further
     * tasks.
     */
    var timer = Timer()
    /**
     * Used to move timer callbacks off the timer's background thread onto this handler's looper
     * before views are touched.
     */
    var uiHandler: Handler = Handler()
    
    override fun getLayoutId(): Int {
        return R.layout.jilu_frag_msg
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The right-hand title icon opens the bulk menu; NoDoubleClickListener filters quick
        // repeat taps.
        ctv.showRightImgAndTitle(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                showListOp()
            }
        }, "消息")
        ctv.iv_right.setImageResource(R.mipmap.jilu_icon_menu_white)
        
        // The adapter is given mData itself, which is why every handler below edits mData and then
        // calls notifyDataSetChanged.
        mAdapter = MultiItemTypeAdapter(mActivity, mData)
        mAdapter?.addItemViewDelegate(object : ItemViewDelegate<Msg> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.jilu_item_msg
            }
    
            // A single delegate matches every item, so all rows share the jilu_item_msg layout.
            override fun isForViewType(item: Msg?, position: Int): Boolean {
                return true
            }
    
            override fun convert(holder: ViewHolder?, item: Msg?, position: Int) {
                holder?.setText(R.id.tv_msg_from_name, item?.msgFromName)
    
                val ivHeadPortrait: ImageView? = holder?.getView(R.id.iv_headportrait)
                // Without a head portrait URL, the default image is set, so a recycled row does
                // not keep another sender's picture.
                if (RegUtils.isNoEmpty(item?.msgFromHeadportrait)) {
                    JiluBiz.loadAnyUserHeadportrait(mActivity, ivHeadPortrait, item?.msgFromHeadportrait)
                } else ivHeadPortrait?.setImageResource(R.mipmap.jilu_def_head_portrait)
    
                // The flag label is hidden when empty rather than shown blank.
                if (RegUtils.isNoEmpty(item?.msgFlag)) {
                    holder?.setVisible(R.id.tv_msg_flag, true)
                    holder?.setText(R.id.tv_msg_flag, item?.msgFlag)
                } else {
                    holder?.setVisible(R.id.tv_msg_flag, false)
                }
                holder?.setText(R.id.tv_msg_content, item?.msgContent)
                holder?.setText(R.id.tv_msg_time, DateUtils.formatDateDistStrSimple(item?.msgTime))
                
                // msgStatus 1 is the unread state used throughout: it drives this dot, the
                // tap-to-read call and refreshUnreadIcon.
                if (item?.msgStatus != null && item.msgStatus == 1) {
                    holder?.setVisible(R.id.view_unread, true)
                } else holder?.setVisible(R.id.view_unread, false)
            }
        })
        rv_content.setLayoutManager(LinearLayoutManager(mActivity))
        rv_content.setAdapter(mAdapter)
    }

    /**
     * Offers two bulk actions for the logged-in user. The first marks every message read, and the
     * second deletes all messages after a confirm dialog. Both reload page 1 on success instead of
     * editing mData locally.
     */
    private fun showListOp() {
        val items = arrayOf("全部已读", "全部删除")
        DialogUtils.showItemsDialog(mActivity, items, object: DialogUtils.DialogItemsListener {
            override fun onClick(dialog: DialogInterface?, index: Int) {
                dialog?.dismiss()
                if (index == 0) {
                    val param = ReadMsgListParam()
                    val loginUser = JiluSpUtils.getLoginUser()
                    param.msgToId = loginUser.id
                    JiluBiz.readMsgList(mActivity, false, param, object : BizListener<CommonResp<String>>() {
                        override fun onBusinessSuccess(body: CommonResp<String>?) {
                            refreshData()
                        }
                    })
                } else if (index == 1) {
                    // Deletion needs a second confirmation; cancelling only closes the dialog.
                    DialogUtils.showDialogConfirmCancel(mActivity, "确认全部删除吗？", object : DialogUtils.DialogListener {
                        override fun onConfirm(dialog: DialogInterface?) {
                            dialog?.dismiss()
    
                            val param = DeleteMsgListParam()
                            val loginUser = JiluSpUtils.getLoginUser()
                            param.msgToId = loginUser.id
                            JiluBiz.deleteMsgList(mActivity, false, param, object : BizListener<CommonResp<String>>() {
                                override fun onBusinessSuccess(body: CommonResp<String>?) {
                                    refreshData()
                                }
                            })
                        }
    
                        override fun onCancel(dialog: DialogInterface?) {
                            dialog?.dismiss()
                        }
                    })
                }
            }
        })
    }

    override fun initEvent() {
        refresh_layout.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(it: PullToRefreshLayout) {
                // Refresh always restarts at page 1 so getData replaces mData instead of
                // appending.
                pageNum = 1
                getData(false)
            }
        
        })
        rv_content.setOnLoadListener(object : PullableRecyclerView.OnLoadListener {
            override fun onLoad(it: PullableRecyclerView) {
                // pageNum is raised before the request because getData copies it into the request
                // parameter at call time.
                pageNum++
                getData(false)
            }
        })
    
        mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // position is used directly as an index into mData, the same list the adapter
                // shows.
                val detail = mData[position]

                // For an unread message, the read request is sent and the navigation below runs at
                // once without waiting. Only a successful reply flips this item to status 2 and
                // updates the unread indicator.
                if (detail.msgStatus != null && detail.msgStatus == 1) {
                    val param = ReadMsgParam()
                    param.msgId = detail.msgId
                    JiluBiz.readMsg(mActivity, false, param, object : BizListener<CommonResp<String>>() {
                        override fun onBusinessSuccess(body: CommonResp<String>?) {
                            detail.msgStatus = 2
                            rv_content.notifyDataSetChanged()
                            refreshUnreadIcon()
                        }
                    })
                }
                
                // msgElement is split on commas. For example, "point12,34" gives pointId 12 and
                // articleId 34. A missing part or a non-numeric id throws, which is caught and
                // printed, and then nothing opens.
                if (detail.msgType == null || 2 != detail.msgType) {//跳转动态
                    try {
                        val arr = detail.msgElement.split(",")
                        val pointId = arr[0].substring("point".length)
                        val articleId = arr[1]
                        JiluOpenPointMsgDetailActivity.start(mActivity, pointId.toLong(), articleId.toLong())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {//跳转连接
                    // Only an element starting with http opens in the web view, titled with the
                    // sender's name; otherwise the tap does nothing further.
                    if (RegUtils.isNoEmpty(detail.msgElement) && detail.msgElement.startsWith("http")) {
                        val hparam = HybridWebviewActivity.Param()
                        hparam.title = detail.msgFromName
                        hparam.url = detail.msgElement
                        HybridWebviewActivity.start(mActivity, hparam)
                    }
                }
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                val detail = mData[position]
                // Only msgType 1 offers deletion. Returning true consumes every long press,
                // including those with no menu.
                if (detail.msgType != null && detail.msgType == 1) {
                    val items = arrayOf("删除")
                    DialogUtils.showItemsDialog(mActivity, items, object: DialogUtils.DialogItemsListener {
                        override fun onClick(dialog: DialogInterface?, index: Int) {
                            if (index == 0) {
                                val param = DeleteMsgParam()
                                param.msgId = detail.msgId
                                JiluBiz.deleteMsg(mActivity, false, param, object : BizListener<CommonResp<String>>() {
                                    override fun onBusinessSuccess(body: CommonResp<String>?) {
                                        // Removed by id, since the list may have been reloaded
                                        // since the long press.
                                        mData.removeAll { it.msgId == detail.msgId }
                                        rv_content.notifyDataSetChanged()
                                        refreshUnreadIcon()
                                    }
                                })
                            }
                        }
                    })
                }
                return true
            }
        })
    }

    val noDoubleClickListener = object : NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View?) {
            when(v?.id) {
                
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        startAutoRefresh()
    }

    /**
     * The task runs on the Timer thread, so it posts refreshData through uiHandler instead of
     * calling it directly.
     */
    private fun startAutoRefresh() {
        val refreshTask = object : TimerTask() {
            override fun run() {
                uiHandler.post(object : Runnable {
                    override fun run() {
                        refreshData()
                    }
                })
            }
        }
        // The first reload comes 1000 ms after initData, then one every 30 000 ms until onDestroy
        // cancels the timer.
        timer.schedule(refreshTask, 1000, 30 * 1000)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        if(timer != null) timer.cancel()
        super.onDestroy()
    }

    /**
     * Called by the timer and the bulk actions. Like pull-to-refresh it restarts at page 1, so a
     * load-more in flight is followed by a full replacement.
     */
    fun refreshData() {
        pageNum = 1
        getData(false)
    }

    /**
     * isShowLoading is passed through to JiluBiz and also decides whether the list widgets'
     * indicators are finished; every caller here passes false.
     */
    private fun getData(isShowLoading: Boolean) {
        // The request parameter keeps the page number it was sent with. The callbacks compare it
        // against the live pageNum, because pageNum may change before a reply arrives.
        val param = GetListMsgParam()
        param.pageSize = pageSize
        param.pageNum = pageNum

        val loginUser = JiluSpUtils.getLoginUser()
        param.msgToId = loginUser.id

        JiluBiz.getListMsg(mActivity, isShowLoading, param, object : BizListener<CommonResp<GetPageBaseModel<Msg>>>() {
            override fun onBusinessSuccess(body: CommonResp<GetPageBaseModel<Msg>>) {
                // Nothing is shown once the page has been left.
                view ?: return
                // The pull-to-refresh or load-more indicator is only finished for silent loads,
                // since those are the ones started by the list widgets here. The request's own
                // page tells which one answered, as a refresh may reset pageNum meanwhile.
                if (!isShowLoading) {
                    if (param.pageNum == 1) refresh_layout.refreshFinish(0)
                    else rv_content.finishLoading()
                }
                // A total of zero empties the list and switches to the empty view, whatever page
                // was asked for.
                if (body.data.total == 0L) {
                    mData.clear()
                    rv_content.notifyDataSetChanged()
                    showNotData()
                } else {
                    showContent()

                    // Page 1 replaces the list and later pages append to it, so a reply for page 1
                    // discards anything loaded by load-more.
                    if (param.pageNum == 1) {
                        mData.clear()
                    }
                    mData.addAll(body.data.list)
                    rv_content.notifyDataSetChanged()

                    // More data stays enabled until the loaded count reaches the server total,
                    // e.g. total 120 with pageSize 50 allows three loads; a null total keeps it on.
                    if (body.data.total != null && mData.size >= body.data.total) {
                        rv_content.setHasMoreData(false)
                    } else {
                        rv_content.setHasMoreData(true)
                    }
                }

                refreshUnreadIcon()
            }

            override fun onBusinessFail(code: String, msg: String) {
                view ?: return
                if (!isShowLoading) {
                    if (param.pageNum == 1) refresh_layout.refreshFinish(1)
                    else rv_content.finishLoading()
                }
                // A failed later page steps pageNum back so the next load-more asks for the same
                // page again. For example, a failed page 3 leaves pageNum at 2, and the next pull
                // requests 3. A failed page 1 leaves pageNum unchanged.
                if (param.pageNum > 1 && pageNum > 1) pageNum--
            }

            override fun onNetException(e: Throwable) {
                view ?: return
                if (!isShowLoading) {
                    if (param.pageNum == 1) refresh_layout.refreshFinish(1)
                    else rv_content.finishLoading()
                }
                if (param.pageNum > 1 && pageNum > 1) pageNum--
                showNetException()
            }
        })
    }

    /**
     * Posts true when any message in mData has msgStatus 1, and false when none does or mData is
     * empty. It only sees loaded pages, not the server's full list.
     */
    internal fun refreshUnreadIcon() {
        if (RegUtils.isNoEmpty(mData)) {
            var isShow = false
            for (m in mData) {
                if (m.msgStatus != null && m.msgStatus == 1) {
                    isShow = true
                    break
                }
            }
            EventBus.getDefault().post(ShowHideUnreadEvent(isShow))
        } else {
            EventBus.getDefault().post(ShowHideUnreadEvent(false))
        }
    }

    /**
     * This and the next two methods switch between the list, the empty view and the network-error
     * view, leaving exactly one of the three visible.
     */
    private fun showNotData() {
        rv_content.visibility = View.GONE
        view_net_exception.visibility = View.GONE
        view_not_data.visibility = View.VISIBLE
    }

    private fun showNetException() {
        rv_content.visibility = View.GONE
        view_net_exception.visibility = View.VISIBLE
        view_not_data.visibility = View.GONE
    }

    private fun showContent() {
        rv_content.visibility = View.VISIBLE
        view_net_exception.visibility = View.GONE
        view_not_data.visibility = View.GONE
    }

}
