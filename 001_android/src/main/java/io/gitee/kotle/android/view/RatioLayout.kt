/*
 * Measures itself from the ratio: the width comes from the parent's spec and the height is derived
 * from it. Both are then passed exact to FrameLayout's measuring of the children.
 */
package io.gitee.kotle.android.view

import android.content.Context
import android.util.AttributeSet
import io.gitee.kotle.android.widget.BaseFrameLayout

/**
 * 按 [setChildRatio] 的宽高比(宽:高)摆放孩子的布局:宽度取可用宽度,高度按比例算出;
 * 比例未设置(<=0)时和FrameLayout一样测量。
 */
open class RatioLayout : BaseFrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var childRatio = 0f

    fun setChildRatio(ratio: Float) {
        childRatio = ratio
        // Requests a layout so the new ratio takes effect on the next pass.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childRatio <= 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The ratio applies inside the padding: width 1000, side padding 20 each, ratio 2 and
        // vertical padding 10 each give 960 / 2 + 20 = 500.
        val h = ((width - paddingLeft - paddingRight) / childRatio).toInt() + paddingTop + paddingBottom
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        )
    }
}
