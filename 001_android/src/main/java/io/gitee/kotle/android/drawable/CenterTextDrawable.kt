/*
 * A Drawable that paints one optional string with its TextPaint. textSize, textColor and typeface
 * read and write that paint directly, so a change shows on the next draw. draw places the text
 * using helper positions computed from the current bounds.
 */
package io.gitee.kotle.android.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint

import io.gitee.kotle.android.utils.getSp
import io.gitee.kotle.android.widget.helper.getTextCenterX
import io.gitee.kotle.android.widget.helper.getTextCenterY

open class CenterTextDrawable(
    val paint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textSize = 16f.getSp
        color = Color.GRAY
    }
) : Drawable() {
    var text: String? = null
    var textSize: Float
        get() = paint.textSize
        set(value) {
            paint.textSize = value
        }
    var textColor: Int
        get() = paint.color
        set(value) {
            paint.color = value
        }

    var typeface: Typeface?
        get() = paint.typeface
        set(value) {
            paint.typeface = value
        }

    override fun draw(canvas: Canvas) {
        // Null text draws nothing.
        text?.apply {
            val width = bounds.width().toFloat()
            val height = bounds.height().toFloat()
            canvas.drawText(this, paint.getTextCenterX(width, this), paint.getTextCenterY(height), paint)
        }
    }

    // Calls to set alpha or a color filter leave the paint unchanged.
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
