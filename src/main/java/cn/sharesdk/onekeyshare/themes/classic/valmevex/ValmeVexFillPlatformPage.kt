/*
 * Builds the share panel: fillPlatformPage stores the activity and page, sizes the grid from the
 * screen width through initGridCount, inflates the layout, and attaches a ValmeVexShareAdapter
 * with click handling. A tapped item that is a CustomerLogo goes to performCustomLogoClick, and
 * any other item is cast to Platform and goes to showEditPage. Taps are debounced through the
 * shared lastClickTime field. initGridCount reads resources from mActivity, so mActivity must be
 * set before it runs.
 */
package cn.sharesdk.onekeyshare.themes.classic.valmevex

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView

import cn.sharesdk.R
import cn.sharesdk.framework.Platform
import cn.sharesdk.onekeyshare.CustomerLogo
import cn.sharesdk.onekeyshare.themes.classic.FillPlatformPage
import cn.sharesdk.onekeyshare.themes.classic.PlatformPage

import com.mob.tools.utils.ResHelper
import com.valmevex.yuguolibrary.text.Paginator
import com.valmevex.yuguolibrary.text.ScreenUtil

open class ValmeVexFillPlatformPage : View.OnClickListener,FillPlatformPage{

    var mActivity: Activity? = null

    var lastClickTime: Long = 0
    /**
     * Minimum gap in milliseconds between accepted taps, compared against differences of
     * System.currentTimeMillis().
     */
    protected val MIN_CLICK_INTERVAL = 1000
    /**
     * Result of Paginator.split: pages is used as the column count and spacing as both the
     * horizontal and vertical gap.
     */
    var columnInfo: Paginator.Page? = null //列数信息
    var mFakeActivity: PlatformPage? = null
    var mAdapter: ValmeVexShareAdapter? = null

    override fun fillPlatformPage(
        activity: Activity?,
        objList: ArrayList<Any>?,
        fakeActivity: PlatformPage?
    ): View? {
        mActivity = activity
        mFakeActivity = fakeActivity

        // Runs after mActivity is assigned, because the dimension lookups need its resources; a
        // null activity leaves width null and the cast in initGridCount fails.
        initGridCount()

        val view: View = LayoutInflater.from(activity).inflate(R.layout.valmevex_share_ui, null, false)

        val gvShareInfo = view.findViewById<View>(R.id.gv_share_info) as GridView
        gvShareInfo.numColumns = columnInfo?.pages as Int
        gvShareInfo.horizontalSpacing = columnInfo?.spacing as Int
        gvShareInfo.verticalSpacing = columnInfo?.spacing as Int

        mAdapter = ValmeVexShareAdapter(activity, objList)
        gvShareInfo.adapter = mAdapter
        gvShareInfo.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {
                    //防止用户快速点击导致重复分享
                    val currentTime = System.currentTimeMillis()
                    // lastClickTime starts at 0, so the first tap always passes. Ignored taps do
                    // not move lastClickTime: after a tap accepted at 4500, a tap at 5000 (gap
                    // 500) is dropped and one at 5600 (gap 1100) is accepted.
                    if (currentTime - lastClickTime >= MIN_CLICK_INTERVAL) {
                        lastClickTime = currentTime
                        val obj: Any? = mAdapter?.getItem(i)
                        // Only CustomerLogo entries are special-cased; every other object is
                        // assumed to be a Platform.
                        if (obj is CustomerLogo) {
                            val customerLogo: CustomerLogo? = ResHelper.forceCast(obj)
                            mFakeActivity?.performCustomLogoClick(view, customerLogo)
                        } else {
                            val p: Platform? = ResHelper.forceCast(obj)
                            mFakeActivity?.showEditPage(p)
                        }
                    }
                }

            }

        var tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        tvCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mActivity?.finish()
            }
        })
        return view
    }

    fun initGridCount() {
        val screenW: Int = ScreenUtil.getScreenWidth()
        // Adding 0.5 before truncating rounds a positive pixel size to the nearest integer, e.g.
        // 47.6 becomes 48.1 and then 48.
        val width: Int? = mActivity?.resources?.let { (it.getDimension(R.dimen.share_plat_width) + 0.5).toInt() }
        val spacing: Int? = mActivity?.resources?.let { (it.getDimension(R.dimen.share_icon_padding) + 0.5).toInt() }
        columnInfo = Paginator.split(screenW, width as Int, spacing as Int)
        // Guards the column count: a zero or negative result is replaced with 1, so the GridView
        // never gets fewer than one column.
        if ((columnInfo?.pages as Int) <= 0) {
            // 至少一列
            columnInfo?.pages = 1
        }
    }


    /**
     * Finishes the activity for the cancel view's id and ignores every other id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> mActivity?.finish()
        }
    }
}
