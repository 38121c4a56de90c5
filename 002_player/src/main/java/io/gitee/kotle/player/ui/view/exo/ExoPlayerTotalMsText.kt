/*
 * Shows the total length of the current media as a formatted count-time string, starting from the
 * formatted form of zero. The view opts in to player callbacks and refreshes its text from
 * player.totalMs on each tick. It resets the text to zero whenever the model changes. It holds the
 * view config only between its created and destroyed callbacks. The remaining callbacks forward to
 * the interface defaults and do nothing else.
 */
package io.gitee.kotle.player.ui.view.exo

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.MediaItem
import io.gitee.kotle.android.utils.getCountTimeByLong
import io.gitee.kotle.android.widget.BaseTextView
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.PlayerPlayWhenReady
import io.gitee.kotle.player.iplayer.PlayerPlaybackState
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel
import kotlinx.coroutines.CoroutineScope

/**
 * Combines a BaseTextView with IExoPlayerView, so the player UI drives this text through the
 * player callbacks rather than by setting it directly.
 */
class ExoPlayerTotalMsText : BaseTextView, IExoPlayerView {

    /**
     * Every constructor sets the zero text, so the view shows a formatted zero instead of an empty
     * string until the first tick arrives.
     */
    constructor(context: Context) : super(context) {
        setDefaultText()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setDefaultText()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        setDefaultText()
    }

    /**
     * Always true, so this view asks to receive player listener callbacks.
     */
    override fun needPlayerListener() = true

    override fun onModelChange(player: IPlayer<MediaItem, ExoPlayerModel>, lastModel: ExoPlayerModel?) {
        super<IExoPlayerView>.onModelChange(player, lastModel)
        // Reset after the default handling, so the previous media's duration is not left on screen
        // until the next tick reads the new totalMs.
        setDefaultText()
    }

    private fun setDefaultText() {
        // Uses the same formatting extension as onTick, so the placeholder has the same shape as a
        // real duration.
        text = 0L.getCountTimeByLong()
    }


    /**
     * Non-null only while a view config exists: it is null before onPlayerViewConfigCreated and
     * again after onPlayerViewConfigDestroyed.
     */
    private var config: ExoPlayerViewConfig<ExoPlayerModel>? = null

    override fun onPlayerViewConfigCreated(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super<IExoPlayerView>.onPlayerViewConfigCreated(player, config)
        // Stored after the interface default has run.
        this.config = config
    }

    override fun onPlayerViewConfigDestroyed(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super<IExoPlayerView>.onPlayerViewConfigDestroyed(player, config)
        // Dropped on destroy, so this view keeps no reference to a config that has been torn down.
        this.config = null
    }

    override suspend fun onTick(scope: CoroutineScope, player: IPlayer<MediaItem, ExoPlayerModel>) {
        // The interface default runs first, and the text is then overwritten with the current
        // total.
        super<IExoPlayerView>.onTick(scope, player)
        // Re-read on every tick rather than once, so the text follows totalMs if the duration
        // becomes known or changes after preparation.
        text = player.totalMs.getCountTimeByLong()
    }

    /**
     * These overrides only pass through to the defaults; the text changes only in onTick,
     * onModelChange and the constructors.
     */
    override fun onStartPrepareMedia(player: IPlayer<MediaItem, ExoPlayerModel>) {
        super.onStartPrepareMedia(player)
    }

    override fun onSuccessPrepareMedia(player: IPlayer<MediaItem, ExoPlayerModel>) {
        super.onSuccessPrepareMedia(player)
    }

    override fun onRenderedFirstFrame(player: IPlayer<MediaItem, ExoPlayerModel>) {
        super.onRenderedFirstFrame(player)
    }

    override fun onModelsChange(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        lastModels: List<ExoPlayerModel>
    ) {
        super.onModelsChange(player, lastModels)
    }

    override fun onStopMedia(player: IPlayer<MediaItem, ExoPlayerModel>) {
        super.onStopMedia(player)
    }

    override fun onPlayWhenReadyChanged(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        playWhenReady: Boolean,
        reason: PlayerPlayWhenReady
    ) {
        super.onPlayWhenReadyChanged(player, playWhenReady, reason)
    }

    override fun onPlaybackStateChanged(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        state: PlayerPlaybackState
    ) {
        super.onPlaybackStateChanged(player, state)
    }

    override fun onError(player: IPlayer<MediaItem, ExoPlayerModel>, exception: Throwable) {
        super.onError(player, exception)
    }

    override fun onVideoSizeChange(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        width: Int,
        height: Int,
        unAppliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        super.onVideoSizeChange(
            player,
            width,
            height,
            unAppliedRotationDegrees,
            pixelWidthHeightRatio
        )
    }

    override fun onSpeedChange(player: IPlayer<MediaItem, ExoPlayerModel>, speed: Float) {
        super.onSpeedChange(player, speed)
    }

    override fun onAudioFocusChange(player: IPlayer<MediaItem, ExoPlayerModel>, focusChange: Int) {
        super.onAudioFocusChange(player, focusChange)
    }

}
