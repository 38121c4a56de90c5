/*
 * Lets a scrollable child inside a ViewPager2 keep touch gestures until the motion clearly runs
 * along the pager's axis. On each intercepted event it picks a child to check, drops out if that
 * child cannot scroll, and finds the pager orientation from parentViewOrientation or the nearest
 * ViewPager2 ancestor. On touch down it blocks ancestor interception. Once the scaled motion
 * passes the touch slop, it unblocks interception only if the scaled motion along the pager axis
 * is larger than the motion across it. It never intercepts events itself.
 */
package io.gitee.kotle.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import io.gitee.kotle.android.R
import io.gitee.kotle.android.utils.hadScrollToBottom
import io.gitee.kotle.android.utils.hadScrollToEnd
import io.gitee.kotle.android.utils.hadScrollToStart
import io.gitee.kotle.android.utils.hadScrollToTop
import io.gitee.kotle.android.widget.BaseFrameLayout
import kotlin.math.absoluteValue
import kotlin.math.sign

/**
 *describe: 1. 当前子view一级处理嵌套冲突, 如果不支持,则需要自行处理;
 * 2. 未设置[parentViewOrientation]时,取父ViewPager2的方向
 *
 */
open class NestedScrollableCompat : BaseFrameLayout {
    /**
     * Minimum scaled movement, in pixels, before the layout decides which view gets the gesture.
     */
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Position of the last ACTION_DOWN in this view's coordinates, used as the origin for move
     * deltas.
     */
    private var initialX = 0f
    private var initialY = 0f
    private var handleChildListener: ((event: MotionEvent) -> View)? = null
    /**
     * Weight on movement along the pager axis; lower values need a longer swipe along that axis
     * before the pager gets the gesture, and 0 turns all handling off.
     */
    var thresholdRatio = 0.5f

    //viewpager2的方向,为空时取父ViewPager2的方向
    var parentViewOrientation: Int? = null

    /**
     * Walks up the parent chain on every read and returns the nearest ViewPager2 ancestor, or null
     * if none is found.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var view: View? = parent as? View
            while (view != null && view !is ViewPager2) {
                view = view.parent as? View
            }
            return view as? ViewPager2
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        checkAttributeSet(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        checkAttributeSet(attrs)
    }

    /**
     * Reads thresholdRatio and parentViewOrientation from XML; an orientation of -1 or an absent
     * attribute leaves parentViewOrientation null.
     */
    private fun checkAttributeSet(attrs: AttributeSet?) {
        attrs ?: return
        context.obtainStyledAttributes(attrs, R.styleable.NestedScrollableCompat)
            .also {
                thresholdRatio =
                    it.getFloat(
                        R.styleable.NestedScrollableCompat_thresholdRatio,
                        thresholdRatio,
                    )
                val parentOrientation = it.getInt(
                    R.styleable.NestedScrollableCompat_parentViewOrientation,
                    -1,
                )
                if (parentOrientation != -1) {
                    parentViewOrientation = parentOrientation
                }
                it.recycle()
            }

    }

    /**
     * True if the child can still move in at least one direction, according to the hadScrollTo*
     * helpers.
     */
    private fun canChildScroll(scrollView: View?): Boolean {
        return if (scrollView == null) {
            false
        } else {
            !scrollView.hadScrollToStart() || !scrollView.hadScrollToEnd() || !scrollView.hadScrollToTop() || !scrollView.hadScrollToBottom()
        }
    }

    private fun checkChildScroll(scrollView: View?, orientation: Int, delta: Float): Boolean {
        return if (scrollView == null) {
            false
        } else {
            val direction = -sign(delta).toInt()
            when (orientation) {
                RecyclerView.HORIZONTAL ->
                    (direction < 0 && !scrollView.hadScrollToEnd()) || (direction > 0 && !scrollView.hadScrollToStart())
                RecyclerView.VERTICAL ->
                    (direction < 0 && !scrollView.hadScrollToBottom()) || (direction > 0 && !scrollView.hadScrollToStart())
                else -> false
            }
        }
    }

    /**
     * A set listener decides the child for each event; otherwise the first child is used, or null
     * when there are no children.
     */
    private fun getCheckScrollChild(event: MotionEvent): View? {
        return if (handleChildListener != null) {
            handleChildListener?.invoke(event)
        } else {
            if (childCount > 0) getChildAt(0) else null
        }
    }

    fun setOnGetHandleChildListener(listener: ((event: MotionEvent) -> View)?) {
        handleChildListener = listener
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouchEvent(e)
        // The result comes only from super; this view only changes whether ancestors may
        // intercept.
        return super.onInterceptTouchEvent(e)
    }

    private fun handleInterceptTouchEvent(e: MotionEvent) {
        if (thresholdRatio == 0f) return
        // With no child to check, or a child that cannot scroll, ancestors handle the gesture as
        // usual.
        val scrollView = getCheckScrollChild(e) ?: return
        if (!canChildScroll(scrollView)) return
        val vpOrientation = if (parentViewOrientation != null) {
            parentViewOrientation
        } else {
            parentViewPager?.orientation
        } ?: return
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                initialX = e.x
                initialY = e.y
                // Blocks interception for the whole chain so the child can take the gesture until
                // a move decides otherwise.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - initialX
                val dy = e.y - initialY

                val isVpHorizontal = vpOrientation == RecyclerView.HORIZONTAL
                // Example with a horizontal pager, ratio 0.5, dx 80 and dy 30: scaledDx is 40 and
                // scaledDy is 30. If the slop is passed, 40 > 30, so the pager may intercept. With
                // dx 40 and dy 30, scaledDx is 20, so the child keeps the gesture.
                val scaledDx = dx.absoluteValue * if (isVpHorizontal) thresholdRatio else 1f
                val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else thresholdRatio

                // Below the slop nothing changes, so the block from ACTION_DOWN stays in effect.
                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    if (isVpHorizontal) {
                        // 如果水平滚动...
                        parent.requestDisallowInterceptTouchEvent(scaledDy > scaledDx)
                    } else {
                        // 如果垂直滚动...
                        parent.requestDisallowInterceptTouchEvent(scaledDx > scaledDy)
                    }
                }
            }
        }
    }
}
