/*
 * A NestedScrollView that applies the same styled-background handling as the other base widgets.
 * Each constructor given an AttributeSet obtains the BaseNestedScrollView styleable array,
 * forwards it with its fourteen attribute indices to handleCustomViewBackground, and then recycles
 * it.
 */
package io.gitee.kotle.android.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import io.gitee.kotle.android.R
import io.gitee.kotle.android.widget.helper.handleCustomViewBackground

open class BaseNestedScrollView : NestedScrollView {

    /**
     * The code-only constructor reads no attributes, so a scroll view made this way gets none of
     * the styleable background settings.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        handleAttr(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        handleAttr(attrs)
    }

    private fun handleAttr(attrSet: AttributeSet?) {
        // The indices below address this array, so each one must belong to the
        // BaseNestedScrollView styleable.
        val attributes = context.obtainStyledAttributes(attrSet, R.styleable.BaseNestedScrollView)
        handleCustomViewBackground(
            attributes,
            R.styleable.BaseNestedScrollView_rippleColor,
            R.styleable.BaseNestedScrollView_unboundedRipple,
            R.styleable.BaseNestedScrollView_backgroundNormal,
            R.styleable.BaseNestedScrollView_backgroundPressed,
            R.styleable.BaseNestedScrollView_backgroundUnEnable,
            R.styleable.BaseNestedScrollView_cornerRadius,
            R.styleable.BaseNestedScrollView_cornerSizeTopLeft,
            R.styleable.BaseNestedScrollView_cornerSizeTopRight,
            R.styleable.BaseNestedScrollView_cornerSizeBottomLeft,
            R.styleable.BaseNestedScrollView_cornerSizeBottomRight,
            R.styleable.BaseNestedScrollView_strokeColor,
            R.styleable.BaseNestedScrollView_strokeWidth,
            R.styleable.BaseNestedScrollView_backgroundShape,
            R.styleable.BaseNestedScrollView_backgroundAlpha
        )
        // Recycling returns the TypedArray to the pool; it must not be read after this call.
        attributes.recycle()
    }
}
