/*
 * Turns touch gestures on the player view into player actions and publishes their state through
 * the shared config for the hint views. swipeLeft sets screen brightness, swipeRight sets volume,
 * and swipeHorizontal seeks. Double tap toggles play and pause, single tap flips
 * singleTapConfirmed, and a long press switches to a faster playback speed. Each swipe writes its
 * live value to a config field while moving, then on ACTION_UP writes null or a committed seek
 * pair. onLongPress and onTouchEvent share speedBeforeLongPressed, so the speed raised on a long
 * press is restored when the finger lifts or the gesture is cancelled.
 */
package io.gitee.kotle.player.ui.view.exo

import android.view.MotionEvent
import android.view.View

import com.google.android.exoplayer2.MediaItem

import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel
import io.gitee.kotle.player.ui.setScreenBrightnessSlide
import io.gitee.kotle.player.ui.setVolume
import io.gitee.kotle.player.ui.view.PlayerGestureDetectorHelper

import kotlin.math.max
import kotlin.math.min

open class ExoPlayerGestureDetectorHelper(
    private val view: View,
    private val config: ExoPlayerViewConfig<ExoPlayerModel>
) : PlayerGestureDetectorHelper(view) {
    /**
     * Playback position captured at ACTION_DOWN, which seeking is measured from. A value of 0
     * means no seek is active, so later move events do nothing.
     */
    private var lastPlayMs = 0L
    /**
     * Falls back to 3x when the config holds no long-press speed.
     */
    private val longPressedSpeed: Float
        get() = config.longPressVideoSpeed.value ?: 3f

    private val player: IPlayer<MediaItem, ExoPlayerModel>
        get() = config.player

    /**
     * 调节亮度
     */
    override fun swipeLeft(totalDistance: Float, currentOffset: Float, action: Int) {
        super.swipeLeft(totalDistance, currentOffset, action)
        // The offset is divided by the view height, so an offset equal to the full height gives a
        // magnitude of 1.
        val percentage = getSwipePercentage(currentOffset, false)
        val screenBrightness = view.setScreenBrightnessSlide(percentage)
        config.screenBrightness.value = screenBrightness
        // The final level is published first and then null, so observers see the last value before
        // the gesture ends.
        if (action == MotionEvent.ACTION_UP) {
            config.screenBrightness.value = null
        }
    }

    /**
     * 调节音量
     */
    override fun swipeRight(totalDistance: Float, currentOffset: Float, action: Int) {
        super.swipeRight(totalDistance, currentOffset, action)
        val percentage = getSwipePercentage(currentOffset, false)
        // Only an explicit false selects player volume; both null and true adjust the system
        // volume.
        val isAdjustSystemVolume = config.isAdjustSystemVolume.value != false
        val currentVolume = if (isAdjustSystemVolume) {
            view.setVolume(percentage)
        } else {
            player.volume.run {
                // The result is clamped to 0..1, so a volume of 0.8 plus an offset of 0.3 gives
                // 1.1, which is stored as 1.0.
                var v = this + percentage
                v = max(0f, v)
                v = min(1f, v)
                player.volume = v
                v
            }
        }
        config.currentVolume.value = currentVolume

        if (action == MotionEvent.ACTION_UP) {
            config.currentVolume.value = null
        }
    }

    /**
     * 进度调节
     */
    override fun swipeHorizontal(totalDistance: Float, currentOffset: Float, action: Int) {
        super.swipeHorizontal(totalDistance, currentOffset, action)
        // The start position is captured only when the duration is known. If currentMs is 0 at
        // that moment, lastPlayMs stays 0 and the whole drag is ignored.
        if (action == MotionEvent.ACTION_DOWN && player.totalMs > 0) {
            lastPlayMs = player.currentMs
        }
        if (lastPlayMs > 0) {
            // This caps how many milliseconds a full-width swipe spans, defaulting to the whole
            // duration.
            val allMaxSeekProgressMs = config.allMaxSeekProgressMs.value ?: player.totalMs

            //进度差值
            val value = getSwipePercentage(totalDistance, true) * allMaxSeekProgressMs
            // The swipe amount is subtracted, so a positive distance moves backwards. Example:
            // lastPlayMs 60000, totalMs 120000, width 1000, distance 250 and a span of 120000 give
            // a value of 30000 and a progress of (60000-30000)/120000 = 0.25.
            var currentPlayProgress = (lastPlayMs - value) / player.totalMs
            currentPlayProgress = if (currentPlayProgress > 0f) currentPlayProgress else 0f
            currentPlayProgress = if (currentPlayProgress < 1f) currentPlayProgress else 1f
            config.seekBarProgress.value = Pair(false, currentPlayProgress)

            // The seek happens only on release. The committed pair with first set to true lets the
            // text views resume normal updates.
            if (action == MotionEvent.ACTION_UP) {
                player.seekPercentage(currentPlayProgress)
                config.seekBarProgress.value = Pair(true, currentPlayProgress)
                // Reset so that move events without a new ACTION_DOWN do not seek.
                lastPlayMs = 0
            }
        }
    }

    /**
     * 获取滑动的程度,isHorizontal为true代表水平滑动
     */
    private fun getSwipePercentage(totalDistance: Float, isHorizontal: Boolean): Float {
        val max = if (isHorizontal) view.width else view.height
        return totalDistance / max
    }

    /**
     * 双击屏幕
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        // A null setting counts as enabled. The return value reports whether the tap was handled.
        val enableDoubleClick = config.enableDoubleClick.value ?: true
        if (enableDoubleClick) {
            if (player.isPlaying) {
                player.pauseMedia()
            } else {
                player.playMedia()
            }
        }
        return enableDoubleClick
    }

    /**
     * 单击屏幕
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // Null counts as false, so the first tap publishes true. Observers see a toggle, not the
        // tap itself.
        config.singleTapConfirmed.value =
            (config.singleTapConfirmed.value ?: false).not() // 将点击状态翻转
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The raw event is published for other views and cleared on up or cancel.
        config.motionEvent.value = event
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            config.motionEvent.value = null
            // Restores the speed saved by onLongPress, then clears it so the restore happens once
            // per long press.
            if (speedBeforeLongPressed != null) {
                val value = speedBeforeLongPressed!!
                speedBeforeLongPressed = null
                player.playerSpeed = value
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Speed in effect before a long press; null means there is nothing to restore.
     */
    private var speedBeforeLongPressed: Float? = null
    override fun onLongPress(e: MotionEvent) {
        super.onLongPress(e)
        // 当前的播放倍速
        val currentSpeed = player.playerSpeed
        // 视图设置的长按播放倍速
        if (longPressedSpeed != currentSpeed) {
            speedBeforeLongPressed = currentSpeed
            player.playerSpeed = longPressedSpeed
        }
    }
}
