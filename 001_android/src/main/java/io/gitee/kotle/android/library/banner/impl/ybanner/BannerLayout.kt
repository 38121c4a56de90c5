/*
 * Auto-scrolls a ViewPager2 by posting one runnable and, when it fires, fake-dragging exactly one
 * page with a ValueAnimator. Each state change goes through schedule(), which posts the next turn
 * only while auto-scroll is enabled, started and not lifecycle-paused, and no animation is
 * running. The animation's end callback calls schedule() again, which closes the loop.
 */
package io.gitee.kotle.android.library.banner.impl.ybanner

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import androidx.core.animation.doOnEnd
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * 轮播布局：内部放一个 [ViewPager2]。自动轮播时每页停留 [setAutoScrollInterval] 的时间，
 * 再用 [setAutoScrollDuration] 时长的假拖动动画翻到下一页；到最后一页不再前进。
 * 默认开启，离开窗口或生命周期 ON_PAUSE 时暂停，ON_RESUME 时恢复。
 */
class BannerLayout(context: Context) : FrameLayout(context), LifecycleEventObserver {

    val viewPager2: ViewPager2 = ViewPager2(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * ViewPager2 内部的 RecyclerView
     */
    val rcv: RecyclerView = viewPager2.getChildAt(0) as RecyclerView

    // 翻页动画的插值器
    var animInterpolator: Interpolator = AccelerateDecelerateInterpolator()

    private var canAutoScroll = true

    // start/stop 的开关
    private var isStarted = true

    // 生命周期暂停中
    private var isPaused = false

    /**
     * Length of one page-turn animation in ms; it is read when the next animator is built.
     */
    private var autoScrollDuration = 500

    /**
     * Wait in ms from the end of one turn, or from any reschedule, to the next turn.
     */
    private var autoScrollInterval = 3000L

    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Non-null only while a page turn runs; schedule() posts nothing in the meantime.
     */
    private var animator: ValueAnimator? = null

    /**
     * A single fixed instance, so that removeCallbacks can find and drop the pending post.
     */
    private val autoScrollRunnable = Runnable { scrollToNext() }

    init {
        addView(viewPager2)
    }

    /**
     * Disabling during a turn lets the animation finish, but its end callback then posts nothing.
     */
    fun setCanAutoScroll(enable: Boolean) {
        canAutoScroll = enable
        schedule()
    }

    fun setAutoScrollDuration(duration: Int) {
        autoScrollDuration = duration
    }

    /**
     * Restarts the countdown: the pending post is dropped and a full new interval begins.
     */
    fun setAutoScrollInterval(time: Long) {
        autoScrollInterval = time
        schedule()
    }

    fun start() {
        isStarted = true
        schedule()
    }

    fun stop() {
        isStarted = false
        cancel()
    }

    /**
     * 为空时不再跟随生命周期
     */
    fun setLifecycle(owner: LifecycleOwner?) {
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = owner
        // 有生命周期时等到 ON_RESUME 才开始，addObserver 会补发已经到达的事件
        isPaused = owner != null
        owner?.lifecycle?.addObserver(this)
        schedule()
    }

    /**
     * Only ON_RESUME and ON_PAUSE matter; ON_DESTROY changes no state and leaves the observer
     * registered.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                isPaused = false
                schedule()
            }
            Lifecycle.Event.ON_PAUSE -> {
                isPaused = true
                cancel()
            }
            else -> {}
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        cancel()
        super.onDetachedFromWindow()
    }

    private fun schedule() {
        // Removing first keeps at most one post pending, so repeated calls restart the countdown
        // instead of stacking it.
        removeCallbacks(autoScrollRunnable)
        if (canAutoScroll && isStarted && !isPaused && animator == null) {
            postDelayed(autoScrollRunnable, autoScrollInterval)
        }
    }

    private fun cancel() {
        // 先结束动画，它结束时排上的下一次也一起移除
        animator?.cancel()
        removeCallbacks(autoScrollRunnable)
    }

    private fun scrollToNext() {
        val count = viewPager2.adapter?.itemCount ?: 0
        // On the last page (count 5, currentItem 4) or when a fake drag cannot begin, only a new
        // wait is scheduled, so auto-scroll never moves past the end.
        if (viewPager2.currentItem + 1 >= count || !viewPager2.beginFakeDrag()) {
            schedule()
            return
        }
        // The page size excludes padding: a 1080 px wide RecyclerView with 60 px side padding
        // drags 960 px.
        val pageSize = if (viewPager2.orientation == ViewPager2.ORIENTATION_VERTICAL) {
            rcv.height - rcv.paddingTop - rcv.paddingBottom
        } else {
            rcv.width - rcv.paddingLeft - rcv.paddingRight
        }
        // Tracks the total already dragged, so each frame drags only the difference: values 0, 200
        // and 500 drag 200, then 300.
        var dragged = 0
        animator = ValueAnimator.ofInt(0, pageSize).apply {
            duration = autoScrollDuration.toLong()
            interpolator = animInterpolator
            addUpdateListener {
                val value = it.animatedValue as Int
                // 负值拖向下一页
                viewPager2.fakeDragBy(-(value - dragged).toFloat())
                dragged = value
            }
            // This also runs when cancel() stops the animator, so endFakeDrag always pairs with
            // beginFakeDrag.
            doOnEnd {
                viewPager2.endFakeDrag()
                animator = null
                schedule()
            }
            start()
        }
    }
}
