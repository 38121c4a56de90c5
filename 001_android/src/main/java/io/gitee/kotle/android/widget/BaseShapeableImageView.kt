/*
 * An image view whose outline is taken from XML: isCircle rounds the corners into a circle,
 * otherwise a non-negative roundRadius sets an absolute corner radius, and then the shared
 * background attributes go to handleCustomViewBackground before the array is recycled.
 * @JvmOverloads produces the one-, two- and three-argument constructors, with a null attribute set
 * and a default style of zero. When attrs is null the init block reads nothing, so the shape stays
 * as ShapeableImageView set it up.
 */
package io.gitee.kotle.android.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.RelativeCornerSize
import io.gitee.kotle.android.R
import io.gitee.kotle.android.widget.helper.handleCustomViewBackground

open class BaseShapeableImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
): ShapeableImageView(context, attrs, defStyle) {

    init {
        if (attrs != null) {
            val styledAttr = context.obtainStyledAttributes(attrs, R.styleable.BaseShapeableImageView)
            val isCircle = styledAttr.getBoolean(R.styleable.BaseShapeableImageView_isCircle, false)
            // isCircle takes precedence, and roundRadius is not read at all when it is true.
            if (isCircle) {
                setCircleImage()
            } else {
                // -1 marks the attribute as absent; 0 is accepted and gives square corners.
                // getDimension returns pixels, and AbsoluteCornerSize uses that value unchanged.
                val roundRadius = styledAttr.getDimension(R.styleable.BaseShapeableImageView_roundRadius, -1f)
                if (roundRadius >= 0) {
                    setRoundRadius(roundRadius)
                }
            }
            handleAttr(styledAttr)
            styledAttr.recycle()
        }
    }

    private fun handleAttr(styledAttr: TypedArray) {
        handleCustomViewBackground(
            styledAttr,
            R.styleable.BaseShapeableImageView_rippleColor,
            R.styleable.BaseShapeableImageView_unboundedRipple,
            R.styleable.BaseShapeableImageView_backgroundNormal,
            R.styleable.BaseShapeableImageView_backgroundPressed,
            R.styleable.BaseShapeableImageView_backgroundUnEnable,
            R.styleable.BaseShapeableImageView_cornerRadius,
            R.styleable.BaseShapeableImageView_cornerSizeTopLeft,
            R.styleable.BaseShapeableImageView_cornerSizeTopRight,
            R.styleable.BaseShapeableImageView_cornerSizeBottomLeft,
            R.styleable.BaseShapeableImageView_cornerSizeBottomRight,
            R.styleable.BaseShapeableImageView_strokeColor,
            R.styleable.BaseShapeableImageView_strokeWidth,
            R.styleable.BaseShapeableImageView_backgroundShape,
            R.styleable.BaseShapeableImageView_backgroundAlpha
        )
    }

    fun setCircleImage() {
        // Both setters rebuild from the current model, so other shape settings are kept and only
        // the corner sizes change, with the last call winning. A relative size of 0.5 turns a 100
        // by 100 view into a circle with radius 50.
        shapeAppearanceModel = shapeAppearanceModel
            .toBuilder()
            .setAllCornerSizes(RelativeCornerSize(0.5f))
            .build()
    }

    fun setRoundRadius(radius: Float) {
        shapeAppearanceModel = shapeAppearanceModel
            .toBuilder()
            .setAllCornerSizes(AbsoluteCornerSize(radius))
            .build()
    }
}
