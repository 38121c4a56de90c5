/*
 * View helpers: a throttled click setter, visibility shortcuts, dp and sp conversion through the
 * current Application's display metrics, and scroll-edge checks.
 */
package io.gitee.kotle.android.utils

import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import io.gitee.kotle.android.BaseGlobalConst

/**
 * 设置点击事件 , [block] 为空时清除点击事件
 * @param time 两次点击的最小间隔(毫秒) , 为空时不限制
 */
fun View.onClick(time: Long? = null, block: ((View) -> Unit)?) {
    if (block == null) {
        setOnClickListener(null)
        return
    }
    // Held per listener; it starts at 0 and only accepted clicks update it. With time 500, clicks
    // at 1000, 1300 and 1600 ms run, are skipped and run.
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (time == null || now - lastClickTime >= time) {
            lastClickTime = now
            block(it)
        }
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * true 显示 , false 为 INVISIBLE
 */
fun View.setInvisible(show: Boolean) {
    if (show) visible() else invisible()
}

fun dip(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, BaseGlobalConst.app.resources.displayMetrics)

/**
 * Rounds to the nearest value by adding 0.5: 10 dp at density 2.75 is 27.5, which gives 28.
 */
fun dip(value: Int): Int = (dip(value.toFloat()) + 0.5f).toInt()

fun getSp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, BaseGlobalConst.app.resources.displayMetrics)

/**
 * Property form of getSp, as in 14f.getSp.
 */
val Float.getSp: Float
    get() = getSp(this)

/**
 * 是否已滑动到开始(左边) , 即不能再向左滑动
 */
fun View.hadScrollToStart(): Boolean = !canScrollHorizontally(-1)

fun View.hadScrollToEnd(): Boolean = !canScrollHorizontally(1)

fun View.hadScrollToTop(): Boolean = !canScrollVertically(-1)

fun View.hadScrollToBottom(): Boolean = !canScrollVertically(1)
