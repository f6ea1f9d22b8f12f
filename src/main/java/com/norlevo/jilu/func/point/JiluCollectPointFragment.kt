/*
 * Shows the logged-in user's collected points as a paged list with pull-to-refresh and load-more,
 * where each row has a like toggle and a link to the point's detail page. initData loads page 1
 * with the loading indicator. The refresh header resets pageNum to 1 and the load-more footer
 * raises it by one, and both reload without the indicator. getData sends pageNum and pageSize; on
 * success it clears mData for page 1, appends the page, then shows the content or empty view.
 * pageNum and mData are shared by the listeners and the request callbacks, and a failed later page
 * steps pageNum back.
 */
package com.norlevo.jilu.func.point

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belrovio.net.http.BizListener
import com.belrovio.ui.UiUtils
import com.belrovio.ui.adapter.recyclerview.CommonAdapter
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.belrovio.ui.adapter.recyclerview.ViewHolder
import com.belrovio.ui.widget.CommonTitleView
import com.belrovio.ui.widget.refreshload.PullToRefreshLayout
import com.belrovio.ui.widget.refreshload.PullableRecyclerView
import com.belrovio.utils.NoDoubleClickListener
import com.belrovio.utils.RegUtils
import com.norlevo.jilu.R
import com.norlevo.jilu.base.MyBaseFragment
import com.norlevo.jilu.biz.JiluBiz
import com.norlevo.jilu.entity.Collect
import com.norlevo.jilu.entity.Point
import com.norlevo.jilu.model.AddPointLikeNumParam
import com.norlevo.jilu.model.CommonResp
import com.norlevo.jilu.model.GetListCollectParam
import com.norlevo.jilu.model.GetPageBaseModel
import com.norlevo.jilu.utils.JiluSpUtils

class JiluCollectPointFragment : MyBaseFragment() {
    /**
     * Backing list handed to the adapter. It is cleared only when a page-1 response arrives and
     * otherwise grows by each page's list, so the adapter shows every page loaded since the last
     * refresh.
     */
    private val mData = ArrayList<Collect>()
    private var mAdapter: CommonAdapter<Collect>? = null

    /**
     * Page the next request asks for, starting at 1. Load-more raises it before the request, and a
     * failed later page lowers it again.
     */
    private var pageNum = 1
    /**
     * Rows per request; together with the server's total it decides when load-more is turned off.
     */
    private val pageSize = 10

    // Shared click listener; it only reads the clicked view's id for now
    val noDoubleClickListener: NoDoubleClickListener = object : NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View?) {
            v?.id
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_collect_point
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Title bar whose back arrow hands navigation back to the host activity.
        view!!.findViewById<CommonTitleView>(R.id.ctv).showLeftImgAndTitle(object : NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View?) {
                mActivity.onBackPressed()
            }
        }, "我的收藏")
        // The adapter reads mData directly, so rows change only after mData is edited and the list
        // is notified.
        mAdapter = object : CommonAdapter<Collect>(mActivity, R.layout.jilu_item_collect_point, mData) {
            // Binds one row from the point inside the collect entry; a missing like or comment
            // count shows as 0.
            override fun convert(holder: ViewHolder, item: Collect, position: Int) {
                val detail = item.point
                holder.setText(R.id.tv_point_name, detail.name)
                holder.setText(R.id.tv_point_remark, detail.remark)
                holder.setText(R.id.tv_point_create_time, detail.createTime)
                holder.setText(R.id.tv_point_location, detail.address)
                holder.setText(R.id.tv_user_name, detail.user?.nickname)
                holder.setText(R.id.tv_like_num,detail.likeNum?.toString()?:"0")
                holder.setText(R.id.tv_comment_num,detail.commentNum?.toString()?:"0")
                // Image loading is wrapped so that an exception from either loader is printed, and
                // the rest of the row still binds and gets its listeners.
                try {
                    // With no head portrait URL, the bundled default head image is set instead.
                    if (RegUtils.isNoEmpty(detail.user?.headPortrait)) {
                        JiluBiz.loadAnyUserHeadportrait(mActivity, holder.getView<ImageView>(R.id.iv_head_portrait), detail.user?.headPortrait)
                    } else {
                        holder.setImageResource(R.id.iv_head_portrait, R.mipmap.jilu_def_head_portrait)
                    }
                    // The cover URL is worked out twice from the same point; an empty result falls
                    // back to the default point image.
                    if (RegUtils.isNoEmpty(JiluBiz.getPointCoverUrl(detail))) {
                        JiluBiz.loadAnyNormalImage(mActivity, holder.getView<ImageView>(R.id.iv_point), JiluBiz.getPointCoverUrl(detail), R.drawable.jilu_def_point_img)
                    } else {
                        holder.setImageResource(R.id.iv_point, R.drawable.jilu_def_point_img)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val toDetailListener = object : NoDoubleClickListener(){
                    override fun onNoDoubleClick(v: View?) {
                        // Only an openStatus of exactly 1 opens the detail page; null or any other
                        // value shows a toast instead.
                        if (detail.openStatus != null && 1 == detail.openStatus) {
                            JiluOpenPointDetailActivity.start(mActivity, detail.id)
                        } else {
                            UiUtils.showToastShort(mActivity,"主人已将该位置设为私有！暂不能访问！")
                        }
                    }
                }
                // The row body and the comment icon share one listener, so both lead to the same
                // detail check.
                holder.getView<View>(R.id.rl_content).setOnClickListener(toDetailListener)
                holder.getView<View>(R.id.iv_comment_num).setOnClickListener(toDetailListener)
                val ivLikeNum = holder.getView<ImageView>(R.id.iv_like_num)
                val tvLikeNum = holder.getView<TextView>(R.id.tv_like_num)
                // The liked state comes from locally stored like ids, keyed by the point id as
                // text, not from the server. It is applied on every bind so a recycled row never
                // keeps another point's state.
                if (JiluSpUtils.hasLike(detail.id.toString())) {
                    ivLikeNum.setImageResource(R.mipmap.jilu_icon_open_point_like_pressed)
                    tvLikeNum.setTextColor(resources.getColor(R.color.jilu_color_like_pressed))
                } else {
                    ivLikeNum.setImageResource(R.mipmap.jilu_icon_open_point_like_normal)
                    tvLikeNum.setTextColor(resources.getColor(R.color.jilu_color_like_normal))
                }
                // Each tap sends the opposite of the stored state: likeStatus 1 to like when the
                // id is not stored, 0 to unlike when it is.
                ivLikeNum.setOnClickListener(object:NoDoubleClickListener(){
                    override fun onNoDoubleClick(v: View?) {
                        if(!JiluSpUtils.hasLike(detail.id.toString())) {
                            //点赞
                            val param = AddPointLikeNumParam()
                            param.pointId = detail.id
                            param.likeStatus = 1
                            JiluBiz.addPointLikeNum(mActivity, false, param, object : BizListener<CommonResp<Point>>() {
                                // The stored id, icon and colour change only after the server
                                // accepts. The count is then taken from the returned point,
                                // falling back to 0 when the body, its data or likeNum is null.
                                override fun onBusinessSuccess(body: CommonResp<Point>?) {
                                    JiluSpUtils.addLike(detail.id.toString())
                                    ivLikeNum.setImageResource(R.mipmap.jilu_icon_open_point_like_pressed)
                                    tvLikeNum.setTextColor(resources.getColor(R.color.jilu_color_like_pressed))
                                    if (body != null && body.data != null){
                                        val point = body.data
                                        if (point?.likeNum != null) {
                                            tvLikeNum.text = point.likeNum.toString()
                                        } else {
                                            tvLikeNum.text = "0"
                                        }
                                    } else {
                                        tvLikeNum.text = "0"
                                    }
                                }
                            })
                        } else {
                            //取消
                            val param = AddPointLikeNumParam()
                            param.pointId = detail.id
                            param.likeStatus = 0
                            JiluBiz.addPointLikeNum(mActivity, false, param, object : BizListener<CommonResp<Point>>() {
                                override fun onBusinessSuccess(body: CommonResp<Point>?) {
                                    // Unlike mirrors the like path: the id is removed only on
                                    // success, so a call that does not succeed leaves the icon and
                                    // stored state as they were.
                                    JiluSpUtils.removeLike(detail.id.toString())
                                    ivLikeNum.setImageResource(R.mipmap.jilu_icon_open_point_like_normal)
                                    tvLikeNum.setTextColor(resources.getColor(R.color.jilu_color_like_normal))
                                    if (body != null && body.data != null){
                                        val point = body.data
                                        if (point?.likeNum != null) {
                                            tvLikeNum.text = point.likeNum.toString()
                                        } else {
                                            tvLikeNum.text = "0"
                                        }
                                    } else {
                                        tvLikeNum.text = "0"
                                    }
                                }
                            })
                        }
                    }
                })
            }
        }
        // Vertical linear list for the collected points.
        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(mActivity)
        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).setAdapter(mAdapter)
    }

    override fun initEvent() {
        // Pulling down restarts at page 1 without the loading indicator, so the page-1 response
        // finishes the header and replaces mData.
        view!!.findViewById<PullToRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(refreshLayout: PullToRefreshLayout?) {
                pageNum = 1
                getData(false)
            }
        })
        // Reaching the end asks for the next page. pageNum is raised before the request so the
        // request carries it, and a failure lowers it back.
        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).setOnLoadListener { recyclerView ->
            pageNum += 1
            getData(false)
        }
        // Row taps are handled per view in convert; returning false here leaves long clicks
        // unconsumed.
        mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                val collect = mData[position]
            }
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The first load goes through refreshData and so shows the loading indicator.
        refreshData()
    }

    /**
     * Because isShowLoading is true here, the callbacks leave the refresh header and the load-more
     * footer untouched.
     */
    private fun refreshData(){
        pageNum = 1
        getData(true)
    }

    /**
     * isShowLoading is passed to the request and also tells the callbacks whether a pull or load
     * gesture started it, so its header or footer must be finished.
     */
    private fun getData(isShowLoading:Boolean){
        // Each request gets its own param, which the callbacks read back to know which page a
        // response belongs to.
        val param = GetListCollectParam()
        param.pageSize = pageSize
        param.pageNum = pageNum
        // The id is read without a null check, so a stored login user is required before this
        // fragment loads.
        val loginUser = JiluSpUtils.getLoginUser()
        param.userId = loginUser.id
        JiluBiz.getListCollect(mActivity, isShowLoading, param, object : BizListener<CommonResp<GetPageBaseModel<Collect>>>() {
            override fun onBusinessSuccess(body: CommonResp<GetPageBaseModel<Collect>>) {
                // Nothing is shown once the page has been left.
                view ?: return
                if(!isShowLoading){
                    // The request's own page decides which widget started it (pageNum may have
                    // been reset since): 1 means the refresh header, higher the load-more footer.
                    if(param.pageNum == 1){
                        view!!.findViewById<PullToRefreshLayout>(R.id.refresh_layout).refreshFinish(0)
                    } else {
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).finishLoading()
                    }
                }
                // A total of 0 shows the empty view, while a null total is treated as content. For
                // example, total 0 on page 1 shows the empty view and leaves mData as it was.
                if (body.data.total == null || body.data.total != 0L) {
                    showContent()
                    // Page 1 replaces the list, so a refresh does not stack onto the rows from
                    // before.
                    if (param.pageNum == 1) {
                        mData.clear()
                    }
                    mData.addAll(body.data.list)
                    view!!.findViewById<PullableRecyclerView>(R.id.rv_content).notifyDataSetChanged()

                    // A null total, let through above, keeps loading on; with total 25 and
                    // pageSize 10, the third page brings mData to 25 and turns further loading off.
                    if (body.data.total != null && mData.size >= body.data.total) {
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).setHasMoreData(false)
                    } else {
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).setHasMoreData(true)
                    }
                } else {
                    showNotData()
                }
            }

            // Failure finishes the header with result 1 instead of 0 and leaves mData and the
            // current views unchanged.
            override fun onBusinessFail(code: String, msg: String) {
                view ?: return
                if (!isShowLoading) {
                    if (param.pageNum == 1) {
                        view!!.findViewById<PullToRefreshLayout>(R.id.refresh_layout).refreshFinish(1)
                    } else {
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).finishLoading()
                    }
                }
                // Undoes the load-more increment so that the next try asks for the same page. For
                // example, a failed page 3 moves pageNum from 3 back to 2, and the next load-more
                // asks for 3 again. The pageNum > 1 check stops a refresh that reset it to 1 in
                // the meantime from dropping it to 0.
                if(param.pageNum > 1 && pageNum > 1){
                    pageNum -= 1
                }
            }

            // A network error does the same rollback as a business failure. It then hides the
            // whole list behind the network-error view, even when earlier pages are already
            // loaded.
            override fun onNetException(e: Throwable) {
                view ?: return
                if (!isShowLoading) {
                    if (param.pageNum == 1) {
                        view!!.findViewById<PullToRefreshLayout>(R.id.refresh_layout).refreshFinish(1)
                    } else {
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).finishLoading()
                    }
                }
                if (param.pageNum > 1 && pageNum > 1) {
                    pageNum -= 1
                }
                showNetException()
            }
        })
    }

    /**
     * Each of the three show methods makes exactly one of the list, network-error and empty views
     * visible.
     */
    private fun showNotData() {
        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).visibility = View.GONE
        view!!.findViewById<View>(R.id.view_net_exception).visibility = View.GONE
        view!!.findViewById<View>(R.id.view_not_data).visibility = View.VISIBLE
    }

    private fun showNetException() {
        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).visibility = View.GONE
        view!!.findViewById<View>(R.id.view_net_exception).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.view_not_data).visibility = View.GONE
    }

    /**
     * Called on every response with a nonzero or null total, so a successful refresh or load-more
     * clears an earlier error or empty view.
     */
    private fun showContent() {
        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.view_net_exception).visibility = View.GONE
        view!!.findViewById<View>(R.id.view_not_data).visibility = View.GONE
    }
}
