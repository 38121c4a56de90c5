/*
 * Passes touch events to a ScaleGestureDetector that reports back to this object. The overridden
 * scale callbacks only defer to the default listener behaviour, so the result of onTouchEvent
 * comes from the detector alone.
 */
package io.gitee.kotle.player.ui.view

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import io.gitee.kotle.android.delegate.unsafeLazy

class PlayerScaleGestureHelper(private val context: Context) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    /**
     * The detector is built on first use, with this object as its listener.
     */
    private val scaleGesture by unsafeLazy {
        ScaleGestureDetector(context, this)
    }

    fun onTouchEvent(event: MotionEvent):Boolean {
        return scaleGesture.onTouchEvent(event)
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return super.onScaleBegin(detector)
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        super.onScaleEnd(detector)
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        return super.onScale(detector)
    }
}
