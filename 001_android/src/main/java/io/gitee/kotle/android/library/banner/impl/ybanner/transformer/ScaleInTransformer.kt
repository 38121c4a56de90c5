/*
 * A page transformer that scales each page about its centre according to its offset.
 */
package io.gitee.kotle.android.library.banner.impl.ybanner.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * 当前页原大，两侧的页按离开中间的距离缩小，最小到 [minScale]
 */
class ScaleInTransformer : ViewPager2.PageTransformer {

    private val minScale = 0.85f

    override fun transformPage(page: View, position: Float) {
        // Position 0.5 gives 1 - 0.15 × 0.5 = 0.925; offsets of 1 or more stay at 0.85.
        val scale = 1 - (1 - minScale) * abs(position).coerceAtMost(1f)
        page.pivotX = page.width / 2f
        page.pivotY = page.height / 2f
        page.scaleX = scale
        page.scaleY = scale
    }
}
