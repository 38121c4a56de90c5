/*
 * A text view that draws a circular progress ring over its text: onDraw paints the text first,
 * then an optional full background circle, then the progress arc on top. Both arcs share one oval,
 * inset from each edge by ringPadding plus ringWidth, and one Paint whose width and colour are
 * reset before each arc. With a 100-pixel-wide view, ringWidth 6 and no padding, the oval runs
 * from 6 to 94.
 */
package io.gitee.kotle.android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import io.gitee.kotle.android.utils.dip

open class BaseRingView : BaseTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val ringMaxProgress = 360f
    /**
     * Changing this or any other ring field except ringProgress and ringProgressRatio does not
     * call invalidate, so the new value shows only on the next draw.
     */
    var ringColor = Color.WHITE
    //为空则不绘制
    var ringBackgroundColor: Int? = null
    //圆环宽度
    var ringWidth = dip(3f)
    //起始角度
    var ringStartAngle = -90f
    //进度
    var ringProgress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Maps a 0..1 ratio onto degrees, so 0.25 becomes a 90-degree sweep; the assignment goes
     * through the ringProgress setter, which redraws. Setting ringProgress directly leaves this
     * field unchanged.
     */
    var ringProgressRatio: Float = 0f
        set(value) {
            field = value
            ringProgress = value * ringMaxProgress
        }

    var ringPadding = RectF()

    /**
     * The paint is built on first draw. Its strokeWidth and colour are set again on every draw.
     */
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = ringWidth
            color = ringColor
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.strokeWidth = ringWidth

        ringBackgroundColor?.let {
            paint.color = it
            canvas?.drawArc(
                ringPadding.left + ringWidth,
                ringPadding.top + ringWidth,
                this.width - ringPadding.right - ringWidth,
                this.height - ringPadding.bottom - ringWidth,
                0f, 360f, false, paint
            )
        }

        paint.color = ringColor
        // Canvas angles put 0 at three o'clock and sweep clockwise, so the default start of -90
        // begins the arc at the top.
        canvas?.drawArc(
            ringPadding.left + ringWidth,
            ringPadding.top + ringWidth,
            this.width - ringPadding.right - ringWidth,
            this.height - ringPadding.bottom - ringWidth,
            ringStartAngle, ringProgress, false, paint
        )
    }

}
