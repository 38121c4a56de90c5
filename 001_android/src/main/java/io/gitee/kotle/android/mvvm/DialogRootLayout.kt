/*
 * Root container for a dialog that dismisses it when a tap starts and ends outside dialogView, and
 * only while both isCancelable and isCanceledOnTouchOutside are true. With no dialogView set, any
 * tap qualifies.
 */
package io.gitee.kotle.android.mvvm

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

open class DialogRootLayout : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    open var isCanceledOnTouchOutside = true
    open var isCancelable = true
    open var dialogView: View? = null
    open var dialog: Dialog? = null

    private val bounds = RectF()
    private var canDismissWhenDown = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Remembered so that a press starting inside the dialog and released outside it
                // does not dismiss.
                canDismissWhenDown = checkCanDismiss(ev)
            }
            MotionEvent.ACTION_UP -> {
                if (canDismissWhenDown && checkCanDismiss(ev)) {
                    dialog?.dismiss()
                }
            }
            else -> {}
        }
        // Returning true for every event keeps this view receiving the gesture, so ACTION_UP
        // follows the ACTION_DOWN it saw.
        return true
    }

    private fun checkCanDismiss(ev: MotionEvent?): Boolean {
        dialogView?.let {
            // Touch coordinates are local to this layout while dialogView's edges are relative to
            // its parent, so the test matches only when dialogView sits directly in this layout.
            bounds[it.left + 0.0f, it.top + 0.0f, it.right + 0.0f] = it.bottom + 0.0f
            if (!bounds.contains(ev!!.x, ev.y)) {
                if (isCancelable && (isCanceledOnTouchOutside)) {
                    return true
                }
            }
        } ?: kotlin.run {
            if (isCancelable && (isCanceledOnTouchOutside)) {
                return true
            }
        }
        return false
    }
}
