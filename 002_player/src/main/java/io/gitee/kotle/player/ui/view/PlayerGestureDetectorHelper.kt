/*
 * Turns the raw touch stream of one view into single-direction swipe callbacks that subclasses
 * override. onTouchEvent filters each event and forwards it to a GestureDetectorCompat, which
 * calls back into onDown and onScroll on this same object. onDown clears the per-gesture state. On
 * the first scroll, onScroll fixes the direction and the screen half, then adds each step to a
 * running total and reports it through swipeHorizontal, swipeLeft or swipeRight. On up or cancel,
 * onTouchEvent sends one last callback with ACTION_UP for whichever direction was fixed.
 */
package io.gitee.kotle.player.ui.view

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat

import kotlin.math.abs

open class PlayerGestureDetectorHelper(private val view:View) : GestureDetector.SimpleOnGestureListener() {

    private val gesture = GestureDetectorCompat(view.context,this)
    /**
     * 是否开启手势
     */
    var enableGesture = true

    /**
     * 如果水平方向的按下点超出左右边contentWidth的宽度，则这个手势事件将取消
     * */
    var notAllowedTouchWidth = 0.1f

    /**
     * Same as notAllowedTouchWidth but for the vertical axis, as a fraction of the view height.
     */
    var notAllowedTouchHeight = 0.1f

    /**
     * true左右滑，false上下滑，null未知
     * */
    private var currentSwipeHorizontal:Boolean? = null
    /**
     * 屏幕左侧还是右侧，true为左侧
     * */
    private var currentSwipeLeft:Boolean? = null
    /**
     * 滑动距离
     * */
    private var totalDistance = 0f

    open fun onTouchEvent(event: MotionEvent?):Boolean{
        if(event == null) return false
        if(!enableGesture) return false
        when(event.action ){
            MotionEvent.ACTION_DOWN->{
                if(isNotAllowedTouch(event)) return false
            }
            // Sends the closing callback with offset 0 only if onScroll already fixed a direction.
            // The state is not cleared here; onDown clears it on the next gesture.
            MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP->{
                currentSwipeHorizontal?.also {
                    if(it) swipeHorizontal(totalDistance,0f,MotionEvent.ACTION_UP)
                    else currentSwipeLeft?.also {
                        if(it) swipeLeft(totalDistance,0f,MotionEvent.ACTION_UP)
                        else swipeRight(totalDistance,0f,MotionEvent.ACTION_UP)
                    }
                }
            }
        }
        // Every event that passes the checks above, including up and cancel, goes to the detector
        // so that it can track the gesture.
        return gesture.onTouchEvent(event)
    }
    /**
     * With width 1000 and notAllowedTouchWidth 0.1, a touch at x below 100 or above 900 counts as
     * out of bounds. The height check works the same way.
     */
    private fun isNotAllowedTouch(event: MotionEvent?):Boolean {
        if(event == null) return true
        return event.x < view.width* notAllowedTouchWidth ||
                event.x > view.width * (1-notAllowedTouchWidth) ||
                event.y < view.height* notAllowedTouchHeight ||
                event.y > view.height*(1-notAllowedTouchHeight)
    }

    /**
     * For the down event, the detector's result, and so onTouchEvent's result, comes from what
     * this returns.
     */
    override fun onDown(e: MotionEvent): Boolean {
        currentSwipeHorizontal = null
        currentSwipeLeft = null
        totalDistance = 0f
        return enableGesture
    }

    override fun onScroll(
        e1: MotionEvent?, e2: MotionEvent,
        distanceX: Float, distanceY: Float
    ): Boolean {
        if(e1 == null) return false
        // The first scroll of a gesture is reported with ACTION_DOWN. Every later scroll is
        // reported with ACTION_MOVE.
        val action = if(currentSwipeHorizontal == null) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
        // The first scroll's deltas decide the direction for the whole gesture. For example,
        // distanceX 5 and distanceY -3 gives horizontal. The apply only runs when no direction is
        // stored yet.
        val isHorizontal = currentSwipeHorizontal?: (abs(distanceX) > abs(distanceY))
            .apply {
                currentSwipeHorizontal = this
            }
        // The start x picks the side once per gesture. With width 1000, a start at x 300 counts as
        // the left side.
        val isLeft = currentSwipeLeft?: (e1.x<view.width/2f)
            .apply {
                currentSwipeLeft = this
            }
        if(isHorizontal ){
            // The detector reports the distance as the previous position minus the current one. So
            // moving the finger left by 50px in total adds +50.
            totalDistance+=distanceX
            swipeHorizontal(totalDistance,distanceX,action)
        }else{
            totalDistance +=distanceY
            if(isLeft)  swipeLeft(totalDistance,distanceY,action)
            else swipeRight(totalDistance,distanceY,action)
        }

        return true
    }

    /**
     * @param totalDistance 滚动总距离
     * @param currentOffset 本次偏移像素
     * */
    open fun swipeLeft(totalDistance:Float,currentOffset:Float,action:Int){

    }
    /**
     * @param totalDistance 滚动总距离
     * @param currentOffset 本次偏移像素
     * */
    open fun swipeRight(totalDistance:Float,currentOffset:Float,action:Int){

    }
    /**
     * @param totalDistance 滚动总距离
     * @param currentOffset 本次偏移像素
     * */
    open fun swipeHorizontal(totalDistance:Float,currentOffset:Float,action:Int){

    }
}
