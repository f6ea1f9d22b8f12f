/*
 * Shows a paged, filterable list of open points and lets the user like or unlike each one from its
 * row. initView builds the title bar and an adapter over mData, initEvent wires pull-to-refresh,
 * load-more and the three filter bars, and initData makes the first request. Every load goes
 * through getData, which reads pageNum together with curCity, curOpenType and curOrderBy, then on
 * success replaces or appends to mData and switches between the list, empty and network-error
 * views. Filter changes and refreshData reset pageNum to 1 before loading, while load-more raises
 * it and a failed later page lowers it again.
 */
package com.norlevo.jilu.func.point

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belrovio.net.http.BizListener
import com.belrovio.ui.adapter.recyclerview.CommonAdapter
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
import com.norlevo.jilu.entity.Point
import com.norlevo.jilu.func.main.OneFragment
import com.norlevo.jilu.model.AddPointLikeNumParam
import com.norlevo.jilu.model.CommonResp
import com.norlevo.jilu.model.GetPointListForOpenModel
import com.norlevo.jilu.model.GetPointListForOpenParam
import com.norlevo.jilu.utils.JiluSpUtils
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocatedCity
import kotlinx.android.synthetic.main.frag_open_point.*

/**
 * 开放中的点位列表
 */
class JiluOpenPointFragment : MyBaseFragment() {

    // The layout supplies the views the rest of the class looks up: ctv, rv_content,
    // refresh_layout, the filter bars and the two status views.
    override fun getLayoutId(): Int {
        return R.layout.frag_open_point
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The left image goes back, and the right one opens JiluAddPointActivity with true.
        ctv.showLeftImgRightImgAndTitle(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                mActivity.onBackPressed()
            }
        }, object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                JiluAddPointActivity.start(mActivity, true)
            }
        }, "位置圈")
        // Set after the title bar is configured, so this icon is the one the right button ends up
        // with.
        ctv.iv_right.setImageResource(R.mipmap.jilu_icon_jia_white)

        // The adapter holds mData itself, so getData changes that list in place and then calls
        // notifyDataSetChanged on rv_content.
        mAdapter = object : CommonAdapter<Point>(mActivity, R.layout.jilu_item_open_point, mData) {
            override fun convert(holder: ViewHolder, detail: Point, position: Int) {
                holder.setText(R.id.tv_point_name, detail.name)
                holder.setText(R.id.tv_point_remark, detail.remark)
                holder.setText(R.id.tv_point_create_time, DateUtils.formatDateDistStrSimple(detail.createTime))
                holder.setText(R.id.tv_city, JiluBiz.formatSimpleCityName(detail.city))
                holder.setText(R.id.tv_point_location, detail.address)
                holder.setText(R.id.tv_user_name, detail.user?.nickname)
                // A null like or comment count shows as 0.
                holder.setText(R.id.tv_like_num, (detail.likeNum ?: 0).toString())
                holder.setText(R.id.tv_comment_num, (detail.commentNum ?: 0).toString())
                // Cleared first because RecyclerView reuses row views. Without this, a row whose
                // openType matches no key would keep the label of an earlier point.
                holder.setText(R.id.tv_open_type, "")
                // If reading the config fails, the error is printed and the row still renders,
                // just without a label.
                try {
                    val openTypeList = JiluSpUtils.getInitConfig().openTypeList
                    if (RegUtils.isNoEmpty(openTypeList)) {
                        for (ot in openTypeList) {
                            // The row's openType is matched against the keys from the stored init
                            // config, and the first matching label is used. If nothing matches,
                            // the label stays empty.
                            if (detail.openType?.equals(ot.key) == true) {
                                holder.setText(R.id.tv_open_type, ot.value)
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // With no head portrait the default picture is set, which also replaces an
                    // image left over from a reused row.
                    if (RegUtils.isNoEmpty(detail.user?.headPortrait)) {
                        JiluBiz.loadAnyUserHeadportrait(mActivity, holder.getView(R.id.iv_head_portrait), detail.user?.headPortrait)
                    } else {
                        holder.setImageResource(R.id.iv_head_portrait, R.mipmap.jilu_def_head_portrait)
                    }

                    // getPointCoverUrl is called twice, once to test and once to load. A point
                    // with no cover URL gets jilu_def_point_img, which is also passed to
                    // loadAnyNormalImage.
                    if (RegUtils.isNoEmpty(JiluBiz.getPointCoverUrl(detail))) {
                        JiluBiz.loadAnyNormalImage(mActivity, holder.getView(R.id.iv_point), JiluBiz.getPointCoverUrl(detail), R.drawable.jilu_def_point_img)
                    } else {
                        holder.setImageResource(R.id.iv_point, R.drawable.jilu_def_point_img)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // One listener is shared by the content area and the comment icon, so both open
                // the same point's detail page by id.
                val toDetailListener = object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(v: View?) {
                        JiluOpenPointDetailActivity.start(mActivity, detail.id)
                    }

                }

                holder.getView<View>(R.id.rl_content).setOnClickListener(toDetailListener)
                holder.getView<View>(R.id.iv_comment_num).setOnClickListener(toDetailListener)

                val ivLikeNum = holder.getView<ImageView>(R.id.iv_like_num)
                val tvLikeNum = holder.getView<TextView>(R.id.tv_like_num)
                // The liked state comes from the ids stored through JiluSpUtils, not from the
                // server row. The icon and text colour are set from that record each time the row
                // is bound.
                if (JiluSpUtils.hasLike(detail.id.toString())) {
                    ivLikeNum.setImageResource(R.mipmap.jilu_icon_open_point_like_pressed)
                    tvLikeNum.setTextColor(resources.getColor(R.color.jilu_color_like_pressed))
                } else {
                    ivLikeNum.setImageResource(R.mipmap.jilu_icon_open_point_like_normal)
                    tvLikeNum.setTextColor(resources.getColor(R.color.jilu_color_like_normal))
                }
                ivLikeNum.setOnClickListener(object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(v: View?) {
                        // The same local record decides the direction: a stored id sends
                        // likeStatus 0, otherwise likeStatus 1 is sent.
                        if (JiluSpUtils.hasLike(detail.id.toString())) {
                            // 已经点过赞了，要取消
                            val param = AddPointLikeNumParam()
                            param.pointId = detail.id
                            param.likeStatus = 0
                            JiluBiz.addPointLikeNum(mActivity, false, param, object : BizListener<CommonResp<Point>>() {
                                override fun onBusinessSuccess(body: CommonResp<Point>?) {
                                    // The stored id is removed only after the server reports
                                    // success, so a failed request leaves the icon, colour and
                                    // record unchanged. The count is then taken from the returned
                                    // point and falls back to "0" when the body, its data or
                                    // likeNum is null.
                                    JiluSpUtils.removeLike(detail.id.toString())
                                    ivLikeNum.setImageResource(R.mipmap.jilu_icon_open_point_like_normal)
                                    tvLikeNum.setTextColor(resources.getColor(R.color.jilu_color_like_normal))
                                    if (body != null && body.data != null && body.data.likeNum != null) {
                                        tvLikeNum.text = body.data.likeNum.toString()
                                    } else {
                                        tvLikeNum.text = "0"
                                    }
                                }
                            })
                        } else {
                            // 否则给他加一个
                            val param = AddPointLikeNumParam()
                            param.pointId = detail.id
                            param.likeStatus = 1
                            JiluBiz.addPointLikeNum(mActivity, false, param, object : BizListener<CommonResp<Point>>() {
                                override fun onBusinessSuccess(body: CommonResp<Point>?) {
                                    // Mirrors the unlike path: the id is stored only on success,
                                    // and the shown count comes from the response rather than
                                    // being incremented locally.
                                    JiluSpUtils.addLike(detail.id.toString())
                                    ivLikeNum.setImageResource(R.mipmap.jilu_icon_open_point_like_pressed)
                                    tvLikeNum.setTextColor(resources.getColor(R.color.jilu_color_like_pressed))
                                    if (body != null && body.data != null && body.data.likeNum != null) {
                                        tvLikeNum.text = body.data.likeNum.toString()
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

        rv_content.layoutManager = LinearLayoutManager(mActivity)
        rv_content.adapter = mAdapter
    }

    override fun initEvent() {
        refresh_layout.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout?) {
                // Pull-to-refresh restarts at page 1 with isShowLoading false, which is what makes
                // getData close the refresh header when the request returns.
                pageNum = 1
                getData(false)
            }

        })

        rv_content.setOnLoadListener(object : PullableRecyclerView.OnLoadListener {
            override fun onLoad(pullableView: PullableRecyclerView?) {
                // Load-more asks for the next page, and getData steps pageNum back if that request
                // fails. Example: pageNum 2 becomes 3, page 3 fails, pageNum returns to 2, and the
                // next pull asks for page 3 again.
                pageNum ++
                getData(false)
            }

        })

        // Registered through ?., so nothing is registered if mAdapter is still null at this point.
        mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                val data = mData[position]
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }

        })

        // All three filter bars share one listener, which dispatches on the id of the clicked
        // view.
        ll_city.setOnClickListener(noDoubleClickListener)
        ll_open_type.setOnClickListener(noDoubleClickListener)
        ll_order_by.setOnClickListener(noDoubleClickListener)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The first load goes through refreshData, so it starts from page 1 with isShowLoading
        // true and has no header or footer to close.
        refreshData()
    }

    val noDoubleClickListener = object : NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View?) {
            when(v?.id) {
                R.id.ll_city -> {
                    selectCity()
                }

                R.id.ll_open_type -> {
                    // The dialog is built only when the stored list has entries; with a null or
                    // empty list the tap does nothing. Item 0 is "所有" and each later item is one
                    // entry's value, so dialog index i maps to openTypeList[i - 1].
                    val openTypeList = JiluSpUtils.getOpenTypeList()
                    if (openTypeList != null && openTypeList.size > 0) {
                        var itemList = mutableListOf<String>()
                        itemList.add("所有")
                        for (ot in openTypeList) {
                            itemList.add(ot.value)
                        }
                        val items: Array<String> = itemList.toTypedArray()
                        DialogUtils.showItemsDialog(mActivity, items, object : DialogUtils.DialogItemsListener {
                            override fun onClick(dialog: DialogInterface?, index: Int) {
                                dialog?.dismiss()
                                try {
                                    // Example: with two stored types, index 2 sets curOpenType to
                                    // the second entry's key and shows its value. Index 0 clears
                                    // curOpenType, so getData sends no openType. An exception
                                    // here, such as a null view, is printed and refreshData is
                                    // skipped.
                                    if (index == 0) {
                                        curOpenType = null
                                        view!!.findViewById<TextView>(R.id.tv_open_type).text = "所有"
                                    } else {
                                        curOpenType = openTypeList[index - 1].key
                                        view!!.findViewById<TextView>(R.id.tv_open_type).text = openTypeList[index - 1].value
                                    }
                                    refreshData()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })
                    }
                }

                R.id.ll_order_by -> {
                    val items: Array<String> = arrayOf("最新", "最热")
                    DialogUtils.showItemsDialog(mActivity, items, object : DialogUtils.DialogItemsListener {
                        override fun onClick(dialog: DialogInterface?, index: Int) {
                            dialog?.dismiss()
                            // Index 0 sets curOrderBy to 0 and index 1 sets it to 1; getData sends
                            // this value as orderType. Any other index leaves curOrderBy unchanged
                            // but still reloads.
                            if (index == 0) {
                                curOrderBy = 0
                                view!!.findViewById<TextView>(R.id.tv_order_by).text = "最新"
                            } else if (index == 1) {
                                curOrderBy = 1
                                view!!.findViewById<TextView>(R.id.tv_order_by).text = "最热"
                            }
                            refreshData()
                        }
                    })
                }
            }
        }
    }

    // Opens a city picker whose hot cities begin with "全国", the value that getData turns into no
    // city filter.
    fun selectCity() {
        val hotCities = mutableListOf<HotCity>()
        hotCities.add(HotCity("全国", "全国", "999999999"))
        hotCities.add(HotCity("北京", "北京", "101010100"))
        hotCities.add(HotCity("上海", "上海", "101020100"))
        hotCities.add(HotCity("广州", "广东", "101280101"))
        hotCities.add(HotCity("深圳", "广东", "101280601"))
        hotCities.add(HotCity("杭州", "浙江", "101210101"))

        cp = CityPicker.from(this)
                .enableAnimation(true)//启用动画效果
                .setLocatedCity(LocatedCity(OneFragment.curCity, OneFragment.curProvince, OneFragment.curAdCode))  //APP自身已定位的城市
                .setHotCities(hotCities)     //指定热门城市
                .setOnPickListener(object : OnPickListener {
                    override fun onPick(position: Int, data: City?) {
                        // The picked name becomes curCity, is shown in tv_city, and the list
                        // reloads from page 1.
                        curCity = data?.name.toString()
                        view!!.findViewById<TextView>(R.id.tv_city).text = curCity
                        refreshData()
                    }

                    override fun onCancel() {

                    }

                    override fun onLocate() {
                        //开始定位，这里模拟一下定位
                        object : Handler(Looper.getMainLooper()) {

                        }.postDelayed(object : Runnable {
                            override fun run() {
                                cp?.locateComplete(LocatedCity(OneFragment.curCity, OneFragment.curProvince, OneFragment.curAdCode), 132)
                            }

                        }, 2000);
                    }

                })


        cp?.show();
    }

    // All three filter choices go through here, so a new filter always starts from page 1 with
    // isShowLoading true.
    fun refreshData() {
        pageNum = 1
        getData(true)
    }

    /** 点位列表数据 */
    private val mData = ArrayList<Point>()
    /** 页码 */
    private var pageNum = 1
    /** 每页显示数量 */
    private val pageSize = 10
    /** 点位列表的adapter*/
    private var mAdapter: CommonAdapter<Point>? = null

    // Builds the request from pageNum, pageSize and the three filter fields as they are at call
    // time. The callbacks test param.pageNum, the page this request asked for, rather than the
    // field.
    private fun getData(isShowLoading: Boolean) {
        val param = GetPointListForOpenParam()
        param.pageSize = pageSize
        param.pageNum = pageNum
        // "全国" sends a null city, meaning no city filter; any other name is sent as it is.
        param.city = if (curCity == "全国") null else curCity
        param.orderType = curOrderBy
        // openType is set only when a type has been chosen, so otherwise the param keeps its
        // default.
        if (curOpenType != null)
            param.openType = curOpenType
        JiluBiz.getPointListForOpen(mActivity, isShowLoading, param, object : BizListener<CommonResp<GetPointListForOpenModel>>() {
            override fun onBusinessSuccess(body: CommonResp<GetPointListForOpenModel>) {
                // Nothing is shown once the page has been left.
                view ?: return
                if (!isShowLoading) {
                    // The request's own page tells them apart, as pageNum may have been reset
                    // since: page 1 closes the header, a later page the load-more footer.
                    if (param.pageNum == 1)
                        view!!.findViewById<PullToRefreshLayout>(R.id.refresh_layout).refreshFinish(0)
                    else
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).finishLoading()
                }
                // A null total still shows the list; only an explicit 0 switches to the empty
                // view.
                val total = body.data.total
                if (total == null || total != 0L) {
                    showContent()
                    // Page 1 replaces the rows, and later pages append to them.
                    if (param.pageNum == 1)
                        mData.clear()
                    mData.addAll(body.data.list)
                    view!!.findViewById<PullableRecyclerView>(R.id.rv_content).notifyDataSetChanged()

                    // Turns "load more" off once the rows held reach the reported total. For
                    // example, with a total of 23 and a page size of 10, page 3 brings the list to
                    // 23 rows and stops further loads. This check follows the zero test above, so
                    // a total of zero never reaches here; a null total keeps loads on.
                    if (total != null && mData.size.toLong() >= total)
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).setHasMoreData(false)
                    else
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).setHasMoreData(true)
                } else {
                    showNotData()
                }

            }

            // Unlike onNetException, a business failure keeps the current view and only closes the
            // header or footer. On this path refreshFinish gets 1, where the success path passes
            // 0.
            override fun onBusinessFail(code: String, msg: String) {
                view ?: return
                if (!isShowLoading) {
                    if (param.pageNum == 1)
                        view!!.findViewById<PullToRefreshLayout>(R.id.refresh_layout).refreshFinish(1)
                    else
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).finishLoading()
                }
                // Steps back only when this failed request was a later page and pageNum is still
                // above 1. This way, a refresh that reset pageNum to 1 in the meantime is not
                // pushed down to 0.
                if (param.pageNum > 1 && pageNum > 1)
                    pageNum --
            }

            override fun onNetException(e: Throwable) {
                view ?: return
                if (!isShowLoading) {
                    if (param.pageNum == 1)
                        view!!.findViewById<PullToRefreshLayout>(R.id.refresh_layout).refreshFinish(1)
                    else
                        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).finishLoading()
                }
                if (param.pageNum > 1 && pageNum > 1)
                    pageNum --
                showNetException()
            }

        })
    }

    // Each of the three show helpers makes exactly one of rv_content, view_net_exception and
    // view_not_data visible. They use view!!, which is why the callbacks return early once the
    // view is gone.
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

    private fun showContent() {
        view!!.findViewById<PullableRecyclerView>(R.id.rv_content).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.view_net_exception).visibility = View.GONE
        view!!.findViewById<View>(R.id.view_not_data).visibility = View.GONE
    }

    // "全国" means no city filter; it is also the first hot city added in selectCity.
    private var curCity = "全国"
    // null means all open types, and getData then leaves openType unset.
    private var curOpenType: Int? = null
    // 0 and 1 match the "最新" and "最热" choices in the order dialog.
    private var curOrderBy = 0
    var cp: CityPicker? = null // 城市选择器
}
