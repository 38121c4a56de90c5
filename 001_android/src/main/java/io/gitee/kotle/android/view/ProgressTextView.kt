/*
 * Draws a rounded progress bar with centred text, where the part of the text that overlaps the
 * filled bar is drawn in a second colour. Each property setter goes through checkInvalidate, which
 * redraws only while enableInvalidate is true. Attribute parsing and the combined setters clear
 * that flag, so a group of assignments causes a single redraw or none. onDraw paints the track and
 * the fill, then draws the text in an offscreen layer and repaints the fill over it with SRC_IN.
 * One RectF and one FontMetrics are reused across the measure and draw calls.
 */
package io.gitee.kotle.android.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import io.gitee.kotle.android.R
import io.gitee.kotle.android.utils.getSp
import io.gitee.kotle.android.widget.BaseView

open class ProgressTextView : BaseView {

  private val textPaint: TextPaint =
    TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
      textAlign = Paint.Align.CENTER
    }

  /**
   * The background, fill and mask passes all share this paint, and each pass sets its own colour
   * and xfermode first, so the order of calls in onDraw matters.
   */
  private val bgPaint: Paint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.GREEN
      style = Paint.Style.FILL_AND_STROKE
    }

  var progressText: String? = null
    set(value) {
      field = value
      checkInvalidate()
    }

  var normalTextSize: Float = getSp(14f)
    set(value) {
      field = value
      checkInvalidate()
    }

  /**
   * A value of 0 makes drawBg skip the track entirely.
   */
  var bgColor: Int = 0
    set(value) {
      field = value
      checkInvalidate()
    }

  var progressColor: Int = Color.GREEN
    set(value) {
      field = value
      checkInvalidate()
    }

  var progressTextColor: Int = Color.WHITE
    set(value) {
      field = value
      checkInvalidate()
    }

  var normalTextColor: Int = Color.BLACK
    set(value) {
      field = value
      checkInvalidate()
    }

  var progressRadius: Float = 12f
    set(value) {
      field = value
      checkInvalidate()
    }

  var progressPadding: Float = 0f
    set(value) {
      field = value
      checkInvalidate()
    }

  /**
   * Used as-is as a width factor by getDrawRect: 0.5 on a 200px content width gives a 100px fill.
   */
  var progress: Float = 0.5f  // 0~1
    set(value) {
      field = value
      checkInvalidate()
    }

  private fun checkInvalidate() {
    if (enableInvalidate) {
      invalidate()
    }
  }

  /**
   * Each frame assigns progress, so the property setter triggers the redraw.
   */
  private val anim: ValueAnimator by lazy {
    ValueAnimator.ofFloat().apply {
      addUpdateListener { animation ->
        progress = animation.animatedValue as Float
      }
    }
  }

  private var enableInvalidate = true

  private val textFontMetrics = Paint.FontMetrics()

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    customAttributeSet(attrs)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    customAttributeSet(attrs)
  }

  /**
   * Redraws stay off while every attribute is assigned, and the flag is turned back on afterwards.
   * bgColor defaults to 0 here, not to its current value.
   */
  private fun customAttributeSet(attrs: AttributeSet?) {
    attrs ?: return
    enableInvalidate = false
    context.obtainStyledAttributes(attrs, R.styleable.ProgressTextView).also { array ->
      normalTextColor = array.getColor(R.styleable.ProgressTextView_normalTextColor, normalTextColor)
      progressTextColor = array.getColor(R.styleable.ProgressTextView_progressTextColor, progressTextColor)
      bgColor = array.getColor(R.styleable.ProgressTextView_bgColor, 0)
      progressColor = array.getColor(R.styleable.ProgressTextView_progressColor, progressColor)

      normalTextSize = array.getDimension(R.styleable.ProgressTextView_normalTextSize, normalTextSize)

      progressText = array.getString(R.styleable.ProgressTextView_progressText)

      progress = array.getFloat(R.styleable.ProgressTextView_progress, progress)

      progressPadding = array.getDimension(R.styleable.ProgressTextView_progressPadding, progressPadding)

      progressRadius = array.getDimension(R.styleable.ProgressTextView_progressRadius, progressRadius)
    }.recycle()
    enableInvalidate = true
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas ?: return
    drawBg(canvas)
    drawProgress(canvas, false)
    // The offscreen layer makes the SRC_IN pass blend only with the text glyphs, not with the
    // track and fill below; restore composites the layer back.
    canvas.saveLayer(null, null)
    drawText(canvas)
    // SRC_IN keeps the glyph alpha and takes this pass's colour, so text inside the fill turns
    // progressTextColor while text outside keeps normalTextColor.
    drawProgress(canvas, true)
    canvas.restore()
  }

  /**
   * The text is assigned silently, so the redraw comes from the progress jump or the animation
   * frames. A running animation is cancelled and the new one starts from the current progress, so
   * the bar continues from where it is.
   */
  fun smoothProgress(progress: Float, isSmooth: Boolean = true, duration: Long = 200L, text: String? = this.progressText) {
    enableInvalidate = false
    this.progressText = text
    enableInvalidate = true
    if (duration <= 0 || !isSmooth) {
      this.progress = progress
      return
    }
    if (anim.isRunning) {
      anim.cancel()
    }
    anim.setFloatValues(this.progress, progress)
    anim.duration = duration
    anim.start()
  }

  /**
   * Progress is set silently, so the text assignment causes the only invalidate.
   */
  fun setProgressAndText(progress: Float, text: String?) {
    enableInvalidate = false
    this.progress = progress
    enableInvalidate = true
    progressText = text
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    val widthMode = MeasureSpec.getMode(widthMeasureSpec)
    val heightMode = MeasureSpec.getMode(heightMeasureSpec)
    val widthSize = MeasureSpec.getSize(widthMeasureSpec)
    val heightSize = MeasureSpec.getSize(heightMeasureSpec)

    // Only AT_MOST sides are sized from the text, up to their spec size; other modes keep their
    // spec size or the size from super.
    if (widthMode == MeasureSpec.AT_MOST ||
      heightMode == MeasureSpec.AT_MOST
    ) {
      val text: String = progressText ?: ""
      val w: Int
      if (widthMode == MeasureSpec.AT_MOST) {
        // Example: an 80px text with 8px start and end padding and 4px progressPadding gives 104,
        // capped at widthSize.
        w = (getTextPaint().measureText(text) + paddingStart + paddingEnd + progressPadding * 2).toInt()
          .coerceAtMost(widthSize)
      } else {
        w = widthSize
      }

      val h: Int
      if (heightMode == MeasureSpec.AT_MOST) {
        getTextPaint().getFontMetrics(textFontMetrics)
        // Ascent is negative, so this gives the full line height.
        val textHeight = textFontMetrics.descent - textFontMetrics.ascent
        h = (textHeight + paddingTop + paddingBottom + progressPadding * 2).toInt()
          .coerceAtMost(heightSize)
      } else {
        h = heightSize
      }

      setMeasuredDimension(w, h)
    }
  }

  private fun drawBg(canvas: Canvas) {
    bgPaint.xfermode = null
    // This reset is needed because the previous frame's last pass left SRC_IN on the shared paint.
    if (bgColor == 0) return
    bgPaint.color = bgColor
    canvas.drawRoundRect(getDrawRect(progress = 1f), progressRadius, progressRadius, bgPaint)
  }

  private fun drawProgress(canvas: Canvas, needXfermode: Boolean) {
    if (needXfermode) {
      bgPaint.color = progressTextColor
      bgPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    } else {
      bgPaint.color = progressColor
      bgPaint.xfermode = null
    }
    canvas.drawRoundRect(getDrawRect(padding = progressPadding, progress = progress), progressRadius, progressRadius, bgPaint)
  }

  private fun drawText(canvas: Canvas) {
    if (progressText.isNullOrBlank()) return
    val p = getTextPaint()

    val x: Float
    val y: Float
    with(getDrawRect(progress = 1f)) {
      x = centerX()
      y = centerY()
    }

    p.getFontMetrics(textFontMetrics)
    // This is the offset from the baseline to the glyph box centre. With ascent -20 and descent 6
    // it is -7, so the baseline lands 7px below the centre.
    val baseline = (textFontMetrics.descent + textFontMetrics.ascent) / 2
    canvas.drawText(progressText!!, x, y - baseline, p)
  }

  /**
   * Colour and size are reapplied on each call because the properties store them on the view, not
   * on the paint.
   */
  private fun getTextPaint(): Paint {
    textPaint.color = normalTextColor
    textPaint.textSize = normalTextSize
    return textPaint
  }

  /**
   * getDrawRect returns this same instance, so each result must be used before the next call.
   */
  private val rect = RectF()

  /**
   * The right edge is left + content width × progress. With width 200, paddings 10, padding 4 and
   * progress 0.5: (200-20-8)×0.5 + 14 = 100.
   */
  private fun getDrawRect(padding: Float = 0f, progress: Float = 1f): RectF {
    rect.set(
      paddingStart + padding,
      paddingTop + padding,
      (width - paddingStart - paddingEnd - 2 * padding) * progress + (paddingStart + padding),
      height - paddingBottom - padding,
    )
    return rect
  }
}
