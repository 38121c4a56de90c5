/*
 * A LinearLayout that, when inflated with an attribute set, reads its BaseLinearLayout styleable
 * array and passes it to handleCustomViewBackground along with the index of each ripple,
 * background, corner, stroke, shape and alpha attribute. Both attribute-taking constructors call
 * handleAttr only after the superclass constructor has returned.
 */
package io.gitee.kotle.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import io.gitee.kotle.android.R
import io.gitee.kotle.android.widget.helper.handleCustomViewBackground

open class BaseLinearLayout : LinearLayout {

    /**
     * With no attribute set, handleAttr is skipped, so none of the styleable attributes take
     * effect on a layout built this way.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        handleAttr(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        handleAttr(attrs)
    }

    private fun handleAttr(attrSet: AttributeSet?) {
        // Every index passed below must come from this same BaseLinearLayout styleable, because
        // the TypedArray is laid out by that array and not by another widget's.
        val attributes = context.obtainStyledAttributes(attrSet, R.styleable.BaseLinearLayout)
        handleCustomViewBackground(
            attributes,
            R.styleable.BaseLinearLayout_rippleColor,
            R.styleable.BaseLinearLayout_unboundedRipple,
            R.styleable.BaseLinearLayout_backgroundNormal,
            R.styleable.BaseLinearLayout_backgroundPressed,
            R.styleable.BaseLinearLayout_backgroundUnEnable,
            R.styleable.BaseLinearLayout_cornerRadius,
            R.styleable.BaseLinearLayout_cornerSizeTopLeft,
            R.styleable.BaseLinearLayout_cornerSizeTopRight,
            R.styleable.BaseLinearLayout_cornerSizeBottomLeft,
            R.styleable.BaseLinearLayout_cornerSizeBottomRight,
            R.styleable.BaseLinearLayout_strokeColor,
            R.styleable.BaseLinearLayout_strokeWidth,
            R.styleable.BaseLinearLayout_backgroundShape,
            R.styleable.BaseLinearLayout_backgroundAlpha
        )
        // The array goes back to the system pool here, so the helper must have finished reading it
        // before this line and nothing may read it afterwards.
        attributes.recycle()
    }
}
