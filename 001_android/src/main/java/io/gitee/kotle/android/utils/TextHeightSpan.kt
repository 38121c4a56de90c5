/*
 * Forces each line's height from ascent to descent to the given value by editing the font metrics
 * passed to chooseHeight, placing the added or removed space above, below or around the text.
 */
package io.gitee.kotle.android.utils

import android.graphics.Paint
import android.text.style.LineHeightSpan
import android.view.Gravity

/**
 * @param height 高度
 * @param gravity 仅支持Gravity.TOP 和 Gravity.BOTTOM，其他默认居中对齐
 */
class TextHeightSpan(private val height: Int, private val gravity: Int? = null) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence,
        start: Int, end: Int,
        spanstartv: Int, lineHeight: Int,
        fm: Paint.FontMetricsInt
    ) {
        val originHeight = fm.descent - fm.ascent
        if (originHeight <= 0) return
        when (gravity) {
            Gravity.TOP -> {
                // All the difference goes below the baseline, so the text stays at the top.
                fm.descent += (height - originHeight)
            }

            Gravity.BOTTOM -> {
                fm.ascent -= (height - originHeight)
            }

            else -> {
                // 保持文字居中
                val extra = height - originHeight
                // Odd differences put the extra unit in descent: a height of 30 against 21 moves
                // ascent up by 4 and descent down by 5.
                fm.ascent -= extra / 2
                fm.descent += extra - extra / 2
            }
        }
    }
}
