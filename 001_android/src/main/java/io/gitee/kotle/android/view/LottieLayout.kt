/*
 * A ratio-sized layout that stacks a Lottie animation view under a FrameLayout overlay and places
 * extra views on that overlay in the animation's design coordinates. setJsonAnimSize records the
 * design size and derives a pixel scale, and setVirtualView converts design sizes and offsets to
 * pixels with that scale. Both wait until the overlay has been laid out, so callers may use them
 * before the first layout.
 */
package io.gitee.kotle.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import io.gitee.kotle.android.delegate.unsafeLazy

class LottieLayout : RatioLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val lottie by unsafeLazy { LottieAnimationView(context) }
    private val fl by unsafeLazy { FrameLayout(context) }
    /**
     * Pixels per design unit, starting at 1 until setJsonAnimSize replaces it; getRealSize
     * multiplies by it and truncates toward zero.
     */
    private var scaleFloat = 0f

    init {
        addView(lottie)
        addView(fl)
        scaleFloat = 1f
    }

    fun setJsonAnimSize(w: Int, h: Int) {
        this.checkHasSize {
            setChildRatio(w / h.toFloat())
            // Example: a design width of 1000 shown in a 500-pixel-wide lottie view gives a scale
            // of 0.5.
            scaleFloat = lottie.width / w.toFloat()
        }

    }

    fun setVirtualView(view: View, imageW: Int, imageH: Int, imageX: Int, imageY: Int) {
        checkHasSize {
            // With a scale of 0.5, a 200×100 design box at (40, 60) becomes 100×50 pixels with
            // margins of 20 and 30.
            val lp = FrameLayout.LayoutParams(getRealSize(imageW), getRealSize(imageH))
            lp.marginStart = getRealSize(imageX)
            lp.topMargin = getRealSize(imageY)
            fl.addView(view, lp)
        }

    }

    fun removeVirtualView(view: View) {
        fl.removeView(view)
    }

    private fun getRealSize(size: Int): Int {
        return (size * scaleFloat).toInt()
    }

    /**
     * Deferred blocks are posted to the overlay and run after it gets a size; blocks posted
     * earlier run first.
     */
    private fun checkHasSize(block: Runnable) {
        if (fl.width == 0 || fl.height == 0) {
            fl.post(block)
        } else {
            block.run()
        }
    }
}
