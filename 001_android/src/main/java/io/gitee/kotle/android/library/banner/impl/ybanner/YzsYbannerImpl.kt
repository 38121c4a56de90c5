/*
 * Shows a list of IBanner data as ViewPager2 pages inside a BannerLayout, which it adds to the
 * given ViewGroup and keeps attached as that group attaches and detaches. setDatas either
 * refreshes the current PagerAdapter or installs a new one. In looping mode the adapter reports
 * MAX_COUNT pages and folds each position back onto the data with `position % datasCount`, so
 * every listener callback (created, load, click, selected) receives a real data index. Auto-scroll
 * and lifecycle calls are forwarded to BannerLayout. Item margins are read only when page views
 * are created, so setItemMargin should come before setDatas.
 */
package io.gitee.kotle.android.library.banner.impl.ybanner

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import io.gitee.kotle.android.library.banner.IBanner
import io.gitee.kotle.android.library.banner.impl.ybanner.transformer.ScaleInTransformer
import io.gitee.kotle.android.utils.onClick

@Deprecated(message = "DefaultBannerImpl")
open class YzsYbannerImpl<T : IBanner.BannerData>(viewGroup: ViewGroup) : IBanner<T> {

    private val defaultListener = IBanner.DefaultListener<T>()

    private var listener: IBanner.Listener<T>? = null

    /**
     * Never null in practice, because setListener swaps a null argument for defaultListener and
     * this getter falls back to it before any listener is set.
     */
    private val currentListener: IBanner.Listener<T>? get() = listener ?: defaultListener

    override fun setListener(listener: IBanner.Listener<T>?) {
        this.listener = listener ?: defaultListener
    }

    companion object {

        private const val MAX_COUNT = Int.MAX_VALUE - 10

    }

    /**
     * Must stay declared above the init block, since property initializers and init run in source
     * order and init adds this layout to the parent.
     */
    private val mBannerLayout: BannerLayout = BannerLayout(viewGroup.context)
        .apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

    init {
        if (mBannerLayout.parent == null) {
            viewGroup.addView(mBannerLayout)
        }
        initViewPager2(getViewPager2())

        // Re-adds the layout when the host attaches again after a detach removed it, and the
        // parent check keeps it from being added twice.
        viewGroup.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {

                override fun onViewAttachedToWindow(v: View) {
                    if (mBannerLayout.parent == null && v is ViewGroup) {
                        v.addView(mBannerLayout)
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    if (v is ViewGroup) {
                        v.removeView(mBannerLayout)
                    }
                }

            }
        )
    }


    private val rcv: RecyclerView = mBannerLayout.rcv


    @SuppressLint("NotifyDataSetChanged")
    override fun setDatas(datas: List<T>?, layoutId: Int?, isCanInfiniteScroll: Boolean, startIndex: Int) {
        // A null list is ignored, so the pages already shown stay in place.
        if (datas == null) return

        // A non-looping banner has a last page, so auto-scroll is stopped and switched off here
        // rather than left to run past the end.
        if (!isCanInfiniteScroll) {
            stopAutoScroll()
            setCanAutoScroll(false)
        }
        var adapterTemp = getViewPager2().adapter as? YzsYbannerImpl<T>.PagerAdapter
        // An adapter is reused only when the layout matches, because its existing holders were
        // inflated from that layout; with a different layout a new adapter is built so every page
        // view is created again.
        if (adapterTemp != null && adapterTemp.layoutId == layoutId) {
            adapterTemp.isCanInfiniteScroll = isCanInfiniteScroll
            adapterTemp.dates = datas.toMutableList()
            adapterTemp.startIndex = startIndex
            adapterTemp.datasCount = datas.size
            adapterTemp.notifyDataSetChanged()
        } else {
            adapterTemp = PagerAdapter(
                dates = datas.toMutableList(),
                datasCount = datas.size,
                layoutId = layoutId,
                isCanInfiniteScroll = isCanInfiniteScroll,
                startIndex = startIndex
            )
            getViewPager2().adapter = adapterTemp
        }
        // Runs after the adapter is installed, so the jump to the middle page applies to the new
        // item count; in non-looping mode it does nothing.
        adapterTemp.initCurrentItem()
    }

    override fun getDatas(): List<T>? {
        return (getViewPager2().adapter as? YzsYbannerImpl<T>.PagerAdapter)?.dates
    }

    private inner class PagerHolder(adapter: PagerAdapter, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                // Folds the adapter position onto the data, e.g. with 3 items position 1073741819
                // gives index 2.
                val index = (bindingAdapterPosition % adapter.datasCount)
                val realViewPager2 = getViewPager2()
                // With side pages visible through setItemPadding, this ignores taps on
                // neighbouring pages and reports only the page at currentItem.
                if (onlyClickCurrentItem) {
                    if (realViewPager2.currentItem == bindingAdapterPosition) {
                        currentListener?.onBannerClick(
                            bannerItemView = itemView,
                            bannerData = adapter.dates[index],
                            position = index
                        )
                    }
                } else {
                    currentListener?.onBannerClick(
                        bannerItemView = itemView,
                        bannerData = adapter.dates[index],
                        position = index
                    )
                }
            }
        }
    }

    private var onlyClickCurrentItem = true

    private inner class PagerAdapter(
        var dates: MutableList<T>,
        var datasCount: Int,
        val layoutId: Int?,
        var isCanInfiniteScroll: Boolean,
        var startIndex: Int
    ) :
        RecyclerView.Adapter<PagerHolder>() {
        // An empty list has no pages, so no position is folded by a datasCount of 0.
        override fun getItemCount(): Int = if (isCanInfiniteScroll && datasCount > 0) MAX_COUNT else dates.size

        fun initCurrentItem() {
            if (isCanInfiniteScroll && datasCount > 0) {
                // Start near the middle, aligned to the first item, then offset by startIndex
                val currentIndex = MAX_COUNT / 2
                // Worked example: MAX_COUNT / 2 = 1073741818; with 3 items value = 1, so the start
                // is 1073741817 + startIndex, which maps to item startIndex.
                val value = currentIndex % datasCount
                mBannerLayout.viewPager2.setCurrentItem(currentIndex - value + startIndex, false)
            }
        }

        override fun onBindViewHolder(holder: PagerHolder, position: Int) {
            // In non-looping mode the position is always below dates.size, so the modulo leaves it
            // unchanged; datasCount is kept equal to the list size by setDatas.
            val index = position % datasCount
            currentListener?.onLoadBanner(
                bannerItemView = holder.itemView,
                bannerData = dates.get(index),
                position = index,
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerHolder =
            PagerHolder(this, {
                if (layoutId != null) {
                    LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                } else {
                    ImageView(parent.context)
                        .apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            scaleType = ImageView.ScaleType.FIT_XY
                        }
                }.apply {
                    // ViewPager2 requires every page to fill it, so the params are replaced with
                    // MATCH_PARENT ones; the margin is added on the scroll axis only.
                    val params = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    if (isVertical()) {
                        params.topMargin = adapterItemViewMargin
                        params.bottomMargin = adapterItemViewMargin
                    } else {
                        params.marginStart = adapterItemViewMargin
                        params.marginEnd = adapterItemViewMargin
                    }
                    layoutParams = params
                }
            }()).also {
                // Called once per created holder, before binding, so a listener can set up views
                // that are reused across many data items.
                currentListener?.onBannerCreated(it.itemView)
            }
    }

    private var adapterItemViewMargin: Int = 0

    override fun setCanAutoScroll(enable: Boolean) {
        mBannerLayout.setCanAutoScroll(enable)
    }

    override fun setAutoScrollDuration(duration: Int) {
        mBannerLayout.setAutoScrollDuration(duration)
    }

    override fun setAutoScrollInterval(time: Long) {
        mBannerLayout.setAutoScrollInterval(time)
    }

    override fun startAutoScroll() {
        mBannerLayout.start()
    }

    override fun stopAutoScroll() {
        mBannerLayout.stop()
    }

    override fun setAnimInterpolator(interpolator: Interpolator) {
    }


    override fun canOnlyClickCurrentItem(onlyClick: Boolean) {
        onlyClickCurrentItem = onlyClick
    }

    override fun setRepeatCount(repeatCount: Int) {
    }

    override fun setLifecycle(lifecycleOwner: LifecycleOwner?) {
        mBannerLayout.setLifecycle(lifecycleOwner)
    }

    private fun initViewPager2(vp2: ViewPager2) {
        vp2.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    (getViewPager2().adapter as? YzsYbannerImpl<T>.PagerAdapter)?.apply {
                        // An emptied list still reports the page it leaves; it has no data.
                        if (datasCount == 0) return
                        val index = position % datasCount
                        currentListener?.onBannerSelected(
                            bannerData = dates[index],
                            position = index
                        )
                    }
                }
            }
        )
        // Installed by default while the ViewPager2 is set up; setPageTransformer can replace it
        // or clear it with null.
        setPageTransformer(ScaleInTransformer())
    }

    override fun getViewPager2(): ViewPager2 {
        return mBannerLayout.viewPager2
    }

    override fun setItemMargin(rect: Rect) {
        // The margin is the rect's width (right minus left), applied to both sides of each page;
        // only views created after this call use it.
        adapterItemViewMargin = rect.width()
    }

    override fun setItemPadding(rect: Rect) {
        // Rect(0, 0, 40, 0) gives 40 px on both ends of the scroll axis, and with clipToPadding
        // off the neighbouring pages show in that space.
        val padding = rect.width()
        if (isVertical()) {
            rcv.setPadding(
                0,
                padding,
                0,
                padding
            )
        } else {
            rcv.setPadding(padding, 0, padding, 0)
        }
        rcv.clipToPadding = false
    }

    override fun setPageTransformer(transformer: ViewPager2.PageTransformer?) {
        getViewPager2().setPageTransformer(transformer)
    }

    private fun isVertical(): Boolean {
        // Margins and padding read the orientation at the time they are applied, so a later
        // orientation change does not move them to the other axis.
        return getViewPager2().orientation == ViewPager2.ORIENTATION_VERTICAL
    }
}
