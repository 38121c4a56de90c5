/*
 * An image view that locks and unlocks player gestures and shows the current lock state. A click
 * flips config.gestureEnable and writes the same value to singleTapConfirmed, and the image
 * follows gestureEnable. While gestures are locked, each ACTION_DOWN from config.motionEvent shows
 * the view and posts a delayed hide. A singleTapConfirmed value sets visibility directly and
 * cancels any pending hide. Observers and the click listener are attached when the config is
 * created and removed when it is destroyed.
 */
package io.gitee.kotle.player.ui.view.exo

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.annotation.DrawableRes
import androidx.lifecycle.Observer

import com.google.android.exoplayer2.MediaItem

import io.gitee.kotle.android.utils.invisible
import io.gitee.kotle.android.utils.onClick
import io.gitee.kotle.android.utils.setInvisible
import io.gitee.kotle.android.utils.visible
import io.gitee.kotle.android.widget.BaseImageView
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel

class ExoPlayerLockView : BaseImageView, IExoPlayerView {
    @DrawableRes
    var lockStatusImgRes: Int = android.R.drawable.star_off
    @DrawableRes
    var unLockStatusImgRes: Int = android.R.drawable.star_on
    private var config: ExoPlayerViewConfig<ExoPlayerModel>? = null
    /**
     * This runnable is one stored instance so that removeCallbacks can cancel the exact runnable
     * that was posted.
     */
    private val hideUiRun = Runnable { invisible() }

    // Kept as single instances so that removeObserver can find them again
    private val gestureEnableObserver = Observer<Boolean?> { onGestureEnable(it) }
    private val motionEventObserver = Observer<MotionEvent?> { onMotionEvent(it) }
    private val singleTapConfirmedObserver = Observer<Boolean?> { singleTapConfirmed(it) }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun onPlayerViewConfigCreated(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigCreated(player, config)
        this.config = config
        config.gestureEnable.observeForever(gestureEnableObserver)
        config.motionEvent.observeForever(motionEventObserver)
        config.singleTapConfirmed.observeForever(singleTapConfirmedObserver)
        // This sets the image from the current value at once, without waiting for an observer
        // callback; null shows the unlock image.
        updateImg(config.gestureEnable.value)
        onClick {
            (!(config.gestureEnable.value ?: true)).let { b ->
                config.gestureEnable.value = b
                config.singleTapConfirmed.value = b
            }
        }
    }

    override fun onPlayerViewConfigDestroyed(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigDestroyed(player, config)
        config.gestureEnable.removeObserver(gestureEnableObserver)
        config.motionEvent.removeObserver(motionEventObserver)
        config.singleTapConfirmed.removeObserver(singleTapConfirmedObserver)
        // Clearing the click listener stops a click from writing to a config that has been
        // destroyed.
        onClick(null, null)
        this.config = null
    }

    private fun onGestureEnable(enable: Boolean?) {
        updateImg(enable)
    }

    private fun updateImg(gestureEnable: Boolean?) {
        // Only an explicit false shows the lock image; both true and null show the unlock image.
        if (gestureEnable == false) {
            setImageResource(lockStatusImgRes)
        } else {
            setImageResource(unLockStatusImgRes)
        }
    }

    private fun onMotionEvent(event: MotionEvent?) {
        if (config?.gestureEnable?.value == false) {
            // 当锁定时点击锁的UI，显示锁图标，3秒后自动隐藏
            if (event?.action == MotionEvent.ACTION_DOWN) {
                showAndPostHide()
            }
        }
    }

    private fun showAndPostHide() {
        visible()
        // Removing the callback before posting restarts the 3000 ms countdown, so repeated touches
        // keep the view shown until 3 s after the last ACTION_DOWN.
        removeCallbacks(hideUiRun)
        postDelayed(hideUiRun, 3000)
    }

    private fun singleTapConfirmed(b: Boolean?) {
        // A null value is ignored; any other value cancels the pending hide so an earlier timer
        // cannot override the visibility set here.
        b ?: return
        removeCallbacks(hideUiRun)
        setInvisible(b)
    }
}
