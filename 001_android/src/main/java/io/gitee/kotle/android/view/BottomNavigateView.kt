/*
 * Shows a fixed row of equal-width tabs built from a caller-supplied BottomNavigateAdapter and
 * tracks one selected index. RcvAdapter copies the adapter's data and sizes each item to the view
 * width divided by the item count. When the index changes, it redraws the old and new items and
 * sends the new index to currentIndexData. If a ViewPager or ViewPager2 is attached, a tab click
 * only moves the pager, and the pager's page-selected callback then drives the selection. With no
 * pager attached, the click updates the selection directly.
 */
package io.gitee.kotle.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import io.gitee.kotle.android.utils.StatusData
import io.gitee.kotle.android.utils.createStatusLiveData
import io.gitee.kotle.android.utils.onClick
import io.gitee.kotle.android.utils.success
import io.gitee.kotle.android.widget.BaseRecyclerView

open class BottomNavigateView : BaseRecyclerView {

    /**
     * The same setup is repeated in every constructor. Turning off the item animator avoids change
     * animations when the selection swaps. The layout manager refuses scrolling in both
     * directions, so the row stays fixed. currentIndexData has no initializer, so each constructor
     * must assign it.
     */
    constructor(context: Context) : super(context) {
        itemAnimator = null
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun canScrollVertically() = false
            override fun canScrollHorizontally() = false
        }
        currentIndexData = createStatusLiveData()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        itemAnimator = null
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun canScrollVertically() = false
            override fun canScrollHorizontally() = false
        }
        currentIndexData = createStatusLiveData()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        itemAnimator = null
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun canScrollVertically() = false
            override fun canScrollHorizontally() = false
        }
        currentIndexData = createStatusLiveData()
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    /**
     * Wraps the caller's adapter and holds the selected position in select; item binding reads
     * select to decide which item is selected.
     */
    private inner class RcvAdapter<Data> constructor(val adapter: BottomNavigateAdapter<Data>, current: Int) :
        RecyclerView.Adapter<RcvHolder>() {
        /**
         * This copy is a snapshot, kept so that notifyPositionChange can tell whether
         * adapter.datas has changed since this adapter was built.
         */
        val datas = ArrayList<Data>().apply {
            addAll(adapter.datas)
        }
        /**
         * Integer division, read once at construction: a width of 1080 over 4 tabs gives 270 px
         * each, while 1000 over 3 gives 333 px and leaves 1 px unused. This is why adapter
         * creation is posted until the view has a measured width.
         */
        private val childWidth: Int = this@BottomNavigateView.width / datas.size
        var select = current

        override fun getItemViewType(position: Int): Int {
            return adapter.getViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RcvHolder {
            val lp = ViewGroup.LayoutParams(childWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            val itemView = adapter.getItemView(parent, lp, viewType)
            itemView.layoutParams = lp
            val rcvHolder = RcvHolder(itemView)
            // The position is read at click time, not bind time. If onItemViewClick returns true,
            // nothing else happens, and clicking the tab that is already selected also does
            // nothing.
            itemView.onClick {
                val newSelectPosition = rcvHolder.layoutPosition
                if (adapter.onItemViewClick(it, datas[newSelectPosition], newSelectPosition)) {
                    return@onClick
                }
                if (newSelectPosition != select) {
                    // With a pager attached, only the pager is moved. Its onPageSelected callback
                    // then calls notifyPositionChange, so the selection is updated once rather
                    // than twice.
                    if (viewPager == null && viewPager2 == null) {
                        notifyPositionChange(newSelectPosition)
                    } else {
                        setCurrentItem(
                            newSelectPosition,
                            smoothScroll
                        )
                    }
                }
            }
            return rcvHolder
        }

        /**
         * Compares the snapshot with the caller's current list, first by size and then element by
         * element using equals.
         */
        fun notifyPositionChange(newSelectPosition: Int) {
            var datasChange = false

            if (itemCount != adapter.datas.size) {
                datasChange = true
            } else {
                repeat(itemCount) {
                    if (datas[it] != adapter.datas[it]) {
                        datasChange = true
                    }
                }
            }

            // If the data has changed, a whole new RcvAdapter is posted, with a fresh snapshot and
            // width, and its select is overwritten with the new position. The index is emitted
            // only after that swap. For example, if the list grew from 3 to 4 items, the row is
            // rebuilt with 4 tabs.
            if (datasChange) {
                post {
                    this@BottomNavigateView.adapter = RcvAdapter(adapter, select).also {
                        it.select = newSelectPosition
                    }
                    currentIndexData.success(newSelectPosition)
                }
            } else if (select != newSelectPosition) {
                val old = select
                select = newSelectPosition
                notifyItemChanged(newSelectPosition)
                notifyItemChanged(old)
                currentIndexData.success(newSelectPosition)
            }
        }

        override fun getItemCount() = datas.size

        override fun onBindViewHolder(holder: RcvHolder, position: Int) {
            val isSelect = select == position
            // The item's isSelected is its own selection, so selector drawables and colours
            // follow the selected tab.
            holder.itemView.isSelected = isSelect
            adapter.onBindItemView(holder.itemView, datas[position], position, isSelect)
        }
    }

    private inner class RcvHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * datas is taken once at construction; a later call to notifyPositionChange compares its
     * snapshot against this list. getItemView may use the lp it receives, and RcvAdapter assigns
     * that lp to the returned view anyway.
     */
    abstract class BottomNavigateAdapter<Data>(datas: List<Data>) {
        val datas: List<Data> = datas

        abstract fun onBindItemView(itemView: View, data: Data, position: Int, isSelect: Boolean)

        abstract fun getItemView(parent: ViewGroup, lp: ViewGroup.LayoutParams, viewType: Int): View

        /**
         * By default every item shares view type 0.
         */
        open fun getViewType(position: Int): Int {
            return 0
        }

        /**
         * @return 拦截此事件后, 其他事件无序不在执行
         */
        open fun onItemViewClick(itemView: View, data: Data, position: Int): Boolean {
            return false
        }
    }

    /**
     * A null adapter is cleared at once. Otherwise creation is posted so the width is known, and
     * the first selection comes from ViewPager2, then ViewPager, then falls back to 0. No index is
     * emitted for this first selection.
     */
    @SuppressLint("WrongConstant")
    fun <Data> setBottomNavigateAdapter(adapter: BottomNavigateAdapter<Data>?) {
        if (adapter == null) {
            this.adapter = null
        } else {
            post {
                this.adapter = RcvAdapter(
                    adapter,
                    when {
                        viewPager2 != null -> viewPager2!!.currentItem
                        viewPager != null -> viewPager!!.currentItem
                        else -> 0
                    }
                )
            }
        }
    }

    /**
     * Moves whichever pagers are attached; with none attached it does nothing.
     */
    fun setCurrentItem(index: Int, smoothScroll: Boolean = true) {
        viewPager?.setCurrentItem(index, smoothScroll)
        viewPager2?.setCurrentItem(index, smoothScroll)
    }

    //-----------------------viewPager配置---------------------------------------------
    //下面的配置是为了底部导航栏可以和ViewPager一起使用
    private var viewPager: ViewPager? = null
    private var viewPager2: ViewPager2? = null
    /**
     * Whether tab clicks scroll the pager smoothly; it defaults to false until a
     * setupWithViewPager call sets it.
     */
    private var smoothScroll: Boolean = false
    /**
     * Receives success(index) each time notifyPositionChange applies a new selection.
     */
    val currentIndexData: MutableLiveData<StatusData<Int>> //索引变化时执行

    /**
     * Keeps each page selection in step with the tabs, then syncs straight away to the pager's
     * current page. If the adapter has not been created yet, the cast gives null and the sync is
     * skipped; setBottomNavigateAdapter later reads the pager's current item instead.
     */
    fun setupWithViewPager(
        view: ViewPager,
        smoothScroll: Boolean = this.smoothScroll
    ) {
        this.viewPager = view
        this.smoothScroll = smoothScroll

        view.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                (adapter as? RcvAdapter<Any>)?.notifyPositionChange(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        (adapter as? RcvAdapter<Any>)?.notifyPositionChange(view.currentItem)
    }

    /**
     * Does the same for ViewPager2, using a page-change callback.
     */
    fun setupWithViewPager(
        view: ViewPager2,
        smoothScroll: Boolean = this.smoothScroll
    ) {
        this.viewPager2 = view
        this.smoothScroll = smoothScroll

        view.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                (adapter as? RcvAdapter<Any>)?.notifyPositionChange(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        (adapter as? RcvAdapter<Any>)?.notifyPositionChange(view.currentItem)
    }
}
