/*
 * Shows a pageable list of coupons in either current or history mode, chosen once by the
 * "isHistory" intent extra. onCreate binds the views and the pull-to-refresh layout, then calls
 * loadData(true) for the first page; the refresh and load-more callbacks call loadData again with
 * true or false. The activity keeps its own couponList only to find the paging cursor, while the
 * nested adapter keeps a separate list that it renders. Both lists are cleared on a refresh and
 * appended to on load-more, so they stay equal. MyHolder caches each row's views, and MyAdapter
 * styles rows by the same mode flag.
 */
package com.alvilia.ubabe.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.greenrobot.event.EventBus

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alvilia.ubabe.R
import com.alvilia.ubabe.core.ApiRequest
import com.alvilia.ubabe.core.BaseActivity
import com.alvilia.ubabe.core.WebshellActivity
import com.alvilia.ubabe.home.ClassRef
import com.alvilia.ubabe.home.HomeFragment
import com.alvilia.ubabe.mine.bean.CouponListBean
import platform.http.callback.HttpCallback
import platform.http.result.BaseResult

class CouponActivity:BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    private var couponRecyclerView: RecyclerView? = null
    private var titleBarBackButton: ImageView? = null
    private var titleBarTextView: TextView? = null
    private var bottomLayout: LinearLayout? = null
    private var historyCouponTv: TextView? = null
    private var introduceButtonTv: TextView? = null
    private var noDataIv: ImageView? = null
    private var noDataTv : TextView? =null

    private var adapter: MyAdapter? = null

    /**
     * Read once in onCreate and never changed; it picks the endpoint, the title, whether the
     * bottom bar shows and how rows are styled.
     */
    private var isHistory = false

    /**
     * Mirrors the adapter's rows so loadData can read the id of the last loaded coupon as the
     * cursor for the next page.
     */
    private var couponList: ArrayList<CouponListBean.CouponItem>? = null
    private var refreshLayout: SmartRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)

        if (intent != null) {
            isHistory = intent.getBooleanExtra("isHistory", false)
        }
        noDataIv = findViewById(R.id.no_data_iv)
        noDataTv = findViewById(R.id.no_data_tv)
        refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout?.setEnableRefresh(true) //启用刷新
        refreshLayout?.setEnableLoadMore(true) //启用加载
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setOnLoadMoreListener(this)

        couponRecyclerView = findViewById(R.id.couponRecyclerView)
        titleBarBackButton = findViewById(R.id.title_bar_back_button)
        titleBarTextView = findViewById<TextView>(R.id.title_bar_text_view)
        bottomLayout = findViewById(R.id.bottom_layout)
        historyCouponTv = findViewById(R.id.history_coupon_tv)
        introduceButtonTv = findViewById(R.id.introduce_button_tv)
        // Built after isHistory is read, because the adapter keeps the flag it gets here for its
        // whole life.
        adapter = MyAdapter(this, isHistory)
        couponRecyclerView?.adapter = adapter
        couponRecyclerView?.layoutManager = LinearLayoutManager(this)

        titleBarBackButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        if (isHistory) {
            titleBarTextView?.text = "历史优惠券"
            bottomLayout?.visibility = View.GONE
        } else {
            titleBarTextView?.text = "我的优惠券"
            bottomLayout?.visibility = View.VISIBLE
        }

        // Opens a second instance of this screen in history mode; that instance hides the bottom
        // layout, so it offers no further history link.
        historyCouponTv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@CouponActivity,CouponActivity::class.java)
                intent.putExtra("isHistory",true)
                startActivity(intent)
            }

        })
        introduceButtonTv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the explanation page address in the "url" extra for WebshellActivity to
                // load.
                val intent = Intent(this@CouponActivity, WebshellActivity::class.java)
                intent.putExtra("url", "https://img.example/front/app/coupon_explain.html")
                startActivity(intent)
            }

        })
        // The first load is a refresh, so it sends an empty last_id and replaces whatever the
        // lists hold.
        couponList = ArrayList()
        loadData(true)
    }

    /**
     * Requests one page and merges it into both lists. A refresh sends last_id as an empty string;
     * load-more sends the id of the last held item. For example, after 20 coupons are loaded,
     * load-more sends the id of item 20 and appends the rows returned after it.
     */
    fun loadData(isRefresh: Boolean) {
        var lastId = ""
        if (!isRefresh && couponList != null && couponList!!.size > 0) {
            lastId = couponList!![couponList!!.size - 1].id!!
        }

        val url = if (isHistory) "/coupon/history" else "/coupon/my"
        val req = ApiRequest(url)
        val map = HashMap<String, String>()
        map["last_id"] = lastId
        req.post(map,object : HttpCallback<CouponListBean>() {
            override fun onSuccess(couponListBean: CouponListBean) {
                // Both spinners are stopped whichever gesture started the request, because the
                // callback does not track which one is active.
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()

                // An empty page on a refresh means there are no coupons at all, so the empty-state
                // views replace the list. On load-more it only means the end was reached, and the
                // list stays shown.
                if (couponListBean.rows.size <= 0) {
                    // 没有新数据了
                    if (isRefresh) {
                        noDataIv?.setVisibility(View.VISIBLE)
                        noDataTv?.setVisibility(View.VISIBLE)
                        refreshLayout?.setVisibility(View.GONE)
                    } else {
                        noDataIv?.setVisibility(View.GONE)
                        noDataTv?.setVisibility(View.GONE)
                        refreshLayout?.setVisibility(View.VISIBLE)
                    }
                } else {
                    // A refresh drops the old rows before adding the new page; load-more keeps
                    // them and appends.
                    if (isRefresh) {
                        if (couponList != null) {
                            couponList?.clear()
                        } else {
                            couponList = ArrayList()
                        }
                    }
                    couponList?.addAll(couponListBean.rows)

                    noDataIv?.setVisibility(View.GONE)
                    noDataTv?.setVisibility(View.GONE)
                    refreshLayout?.setVisibility(View.VISIBLE)

                    // Only the new page is handed over; the adapter applies the same
                    // clear-or-append rule, which keeps its list equal to couponList.
                    adapter?.setItems(couponListBean.rows, isRefresh)
                }
            }

            // A failure only stops the spinners; the lists and the view visibility stay as they
            // were.
            override fun onFailure(result: BaseResult) {
                super.onFailure(result)
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadData(false)
    }



    /**
     * Renders the coupons it is given through setItems; isHistory fixes the styling and the button
     * behaviour of every row.
     */
    class MyAdapter(private var context: Context, private var isHistory: Boolean) :
        RecyclerView.Adapter<MyHolder>() {
        private var couponList: ArrayList<CouponListBean.CouponItem>? = ArrayList()

        override fun getItemCount(): Int {
            return couponList?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_coupon_layout, parent, false)
            return MyHolder(view)
        }

        /**
         * With isRefresh true the held rows are replaced by items; otherwise items are appended.
         * Every call redraws the whole list.
         */
        fun setItems(items: List<CouponListBean.CouponItem>, isRefresh: Boolean) {
            if (isRefresh) {
                if (couponList == null) {
                    couponList = ArrayList()
                } else {
                    couponList?.clear()
                }
            }
            couponList?.addAll(items)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            val item = couponList?.get(position)
            holder.couponNameTv?.text = item?.name
            val couponInfo = item?.infoText
            // Cleared first, so a recycled row keeps no info line of the coupon it showed before.
            holder.couponInfo1Tv?.text = ""
            holder.couponInfo2Tv?.text = ""
            couponInfo?.let {
                // The two info lines fill from the start of infoText; for example, a single entry
                // sets only info1 and info2 stays empty, while entries past the second are not
                // shown.
                if (couponInfo.size >= 2) {
                    holder.couponInfo2Tv?.text = couponInfo[1]
                }
                if (couponInfo.size >= 1) {
                    holder.couponInfo1Tv?.text = couponInfo[0]
                }
            }
            holder.restTimeTv?.text = "有效期：" + item?.expireText
            holder.countTv?.text = item?.moneyText

            // History rows get grey text, a white button showing the item's status, and a disabled
            // button. Since isHistory never changes for an adapter, recycled rows never need these
            // styles undone.
            if (isHistory) {
                // 历史记录
                val color = context.resources.getColor(R.color.rgb_999999)
                holder.countTv?.setTextColor(color)
                holder.markTv?.setTextColor(color)
                holder.useButton?.setTextColor(color)
                holder.useButton?.setBackgroundColor(context.resources.getColor(R.color.rgb_ffffff))
                holder.useButton?.text = item?.statusText

                holder.useButton?.isEnabled = false
            } else {
                // Current coupons get an enabled "use now" button whose listener is set again on
                // each bind, so a recycled row acts on its new coupon.
                holder.useButton?.isEnabled = true
                holder.useButton?.text = "立即使用"
                // 立即使用
                holder.useButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Posts a ClassRef for HomeFragment on the default EventBus, then closes
                        // this screen when the adapter's context is a CouponActivity.
                        EventBus.getDefault().post(ClassRef(HomeFragment::class.java))
                        if (context is CouponActivity) {
                            (context as CouponActivity).finish()
                        }
                    }
                })
            }
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their text
     * and style.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var countTv: TextView? = null
        var markTv: TextView? = null
        var useButton: TextView? = null

        var couponNameTv: TextView? = null
        var couponInfo1Tv: TextView? = null
        var couponInfo2Tv: TextView? = null
        var restTimeTv: TextView? = null

        init {
            countTv = itemView.findViewById(R.id.countTv)
            markTv = itemView.findViewById(R.id.markTv)
            useButton = itemView.findViewById(R.id.use_button)

            couponNameTv = itemView.findViewById(R.id.coupon_name_tv)
            couponInfo1Tv = itemView.findViewById(R.id.coupon_info1)
            couponInfo2Tv = itemView.findViewById(R.id.coupon_info2)
            restTimeTv = itemView.findViewById(R.id.rest_time_tv)
        }
    }
}
