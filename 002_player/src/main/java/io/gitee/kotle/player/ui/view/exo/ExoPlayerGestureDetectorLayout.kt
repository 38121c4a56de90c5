/*
 * A frame layout that sends touches to a gesture helper taken from the player view config and
 * falls back to normal frame handling when the helper does not consume them. The helper is built
 * when the config is created, and its enableGesture flag follows config.gestureEnable through one
 * observer. When the config is destroyed, the observer is removed and the helper is dropped, so
 * touches go straight to the base view until a new config arrives.
 */
package io.gitee.kotle.player.ui.view.exo

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.lifecycle.Observer

import com.google.android.exoplayer2.MediaItem

import io.gitee.kotle.android.widget.BaseFrameLayout
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel
import io.gitee.kotle.player.ui.view.PlayerGestureDetectorHelper

open class ExoPlayerGestureDetectorLayout : BaseFrameLayout, IExoPlayerView {
    private var gestureDetector: PlayerGestureDetectorHelper? = null

    // Kept as one instance so that removeObserver can find it again
    private val gestureEnableObserver = Observer<Boolean?> { onGestureEnableCall(it) }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * The helper's result is used only when it is true; a false result or a missing helper passes
     * the event to the base view's handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean =
        (gestureDetector?.onTouchEvent(event) ?: false).takeIf { it } ?: super.onTouchEvent(event)

    override fun onPlayerViewConfigCreated(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigCreated(player, config)
        // The null check stops a second created call from building another helper or registering
        // the same observer twice.
        if (gestureDetector == null) {
            gestureDetector = config.playerGestureDetectorHelper.invoke(this)
            config.gestureEnable.observeForever(gestureEnableObserver)
        }
    }

    override fun onPlayerViewConfigDestroyed(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigDestroyed(player, config)
        config.gestureEnable.removeObserver(gestureEnableObserver)
        gestureDetector = null
    }

    private fun onGestureEnableCall(b: Boolean?) {
        // A null value counts as disabled, so gestures stay off until gestureEnable holds true.
        gestureDetector?.enableGesture = b ?: false
    }
}
