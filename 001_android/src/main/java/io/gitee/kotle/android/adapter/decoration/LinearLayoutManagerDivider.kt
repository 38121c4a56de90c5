/*
 * Reserves a gap after each row in getItemOffsets and paints the divider drawable into that same
 * gap in onDraw. Both ask hasDivider, so a row with no gap is never painted. The margins narrow
 * the divider across the list, and setDrawable must run before the first layout.
 */
package io.gitee.kotle.android.adapter.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * [androidx.recyclerview.widget.LinearLayoutManager]的分割线，在item之间绘制[setDrawable]设置的Drawable
 * @param orientation [RecyclerView.VERTICAL]或[RecyclerView.HORIZONTAL]
 */
class LinearLayoutManagerDivider(
    context: Context,
    private val orientation: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Reading it before setDrawable throws UninitializedPropertyAccessException, from
     * getItemOffsets as well as from onDraw.
     */
    private lateinit var divider: Drawable
    /**
     * Reused for every child so drawing allocates nothing.
     */
    private val bounds = Rect()

    /** 分割线起始的边距（垂直方向为左，水平方向为上） */
    var startMargin = 0

    /** 分割线结束的边距（垂直方向为右，水平方向为下） */
    var endMargin = 0

    /** 是否给最后一项绘制分割线 */
    var drawLastDivider = false

    fun setDrawable(drawable: Drawable) {
        divider = drawable
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, child)) continue
            // These bounds include the offsets from getItemOffsets, so their bottom or right edge
            // is the far side of the gap.
            parent.getDecoratedBoundsWithMargins(child, bounds)
            if (orientation == RecyclerView.VERTICAL) {
                // Adding translationY keeps the divider with a moving row; with bounds.bottom 53
                // and intrinsicHeight 3, the divider spans 50 to 53.
                val bottom = bounds.bottom + child.translationY.roundToInt()
                divider.setBounds(
                    parent.paddingLeft + startMargin, bottom - divider.intrinsicHeight,
                    parent.width - parent.paddingRight - endMargin, bottom
                )
            } else {
                val right = bounds.right + child.translationX.roundToInt()
                divider.setBounds(
                    right - divider.intrinsicWidth, parent.paddingTop + startMargin,
                    right, parent.height - parent.paddingBottom - endMargin
                )
            }
            divider.draw(c)
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (!hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }

    /** 最后一项只有[drawLastDivider]为true时才有分割线 */
    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // For a 2-item adapter last is 1, so only the row at position 1 loses its divider, unless
        // drawLastDivider is set.
        return drawLastDivider || parent.getChildAdapterPosition(view) != last
    }
}
