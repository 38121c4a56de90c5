/*
 * Drives playback through an ExoPlayer instance and adapts it to the BasePlayer contract, passing
 * ExoPlayer callbacks on to registered listeners through doOnListener. Preparing media happens in
 * two steps: onStartPrepareMedia looks for cached media first and otherwise resolves the playable
 * item, then finishPrepareMedia sets the media source and either prepares it at once or defers
 * preparing. The isPrepare flag has three states shared between finishPrepareMedia and
 * changePlayStatus: null while the media is being resolved, false once a source is set but
 * deferred, and true once prepare() has been called. Position, buffer and duration read as 0 while
 * isPrepareMediaJob() reports true.
 */
package io.gitee.kotle.player.iplayer.impl.exo

import android.app.Notification
import android.content.Context
import android.view.TextureView

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.video.VideoSize

import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.NullPlayerMediaException
import io.gitee.kotle.player.iplayer.PlayerPlaybackState
import io.gitee.kotle.player.iplayer.PlayerWeakModel
import io.gitee.kotle.player.iplayer.createCacheDataSourceFactory
import io.gitee.kotle.player.iplayer.getPlayerPlayWhenReady
import io.gitee.kotle.player.iplayer.download.getExoPlayerCache
import io.gitee.kotle.player.iplayer.impl.BasePlayer

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope

/**
 * 使用基于EXO的播放器实现，适用于网络视频，网络音频，本地视频，本地文件
 */
open class ExoPlayerImpl<Model : ExoPlayerModel>(
    context: Context,
    private val exoPlayerConfig: ExoPlayerConfig<Model>
) : BasePlayer<MediaItem, Model>(context, exoPlayerConfig), DefaultPlayerListener {

    /**
     * Built on first access by any member, including the position getters, attachView or release,
     * so this object is registered as a listener exactly once. After release() the same released
     * instance stays cached, because lazy never rebuilds it.
     */
    private val player by lazy { exoPlayerConfig.createRealPlayer(context, this).apply { addListener(this@ExoPlayerImpl) } }
    /**
     * Three states: null means media is still being resolved, false means a source is set but not
     * prepared, and true means prepare() has been called. Only changePlayStatus and
     * finishPrepareMedia read or change it.
     */
    private var isPrepare: Boolean? = null

    /**
     * ExoPlayer reports an unknown position or duration as C.TIME_UNSET, which is negative, so max
     * clamps it to 0. For example, an unknown duration gives totalMs = 0, and seekPercentage then
     * does nothing.
     */
    override val currentMs: Long
        get() = if (isPrepareMediaJob()) 0L else max(0L, player.currentPosition)
    override val bufferedMs: Long
        get() = if (isPrepareMediaJob()) 0L else max(0L, player.bufferedPosition)
    override val totalMs: Long
        get() = if (isPrepareMediaJob()) 0L else max(0L, player.duration)
    /**
     * Reflects the request to play rather than actual output, so it is true while buffering or
     * before preparing.
     */
    override val isPlaying: Boolean
        get() = player.playWhenReady

    override val isBuffering: Boolean
        get() = player.playbackState == Player.STATE_BUFFERING

    override var volume: Float
        get() = player.volume
        set(value) {
            // Passed straight to ExoPlayer. Unlike playerSpeed, this setter does not notify
            // listeners.
            player.volume = value
        }

    override var playerSpeed: Float
        get() = player.playbackParameters.speed
        set(value) {
            // Only the speed is given, so ExoPlayer's default pitch is used. Listeners receive the
            // requested value at once, before ExoPlayer reports the change.
            player.playbackParameters = PlaybackParameters(value)
            doOnListener { it.onSpeedChange(this, value) }
        }

    /**
     * Maps each PlayerWeakModel value one to one onto ExoPlayer's wake-mode constants.
     */
    override fun setWakeMode(model: PlayerWeakModel) {
        player.setWakeMode(
            when (model) {
                PlayerWeakModel.WAKE_MODE_NONE -> C.WAKE_MODE_NONE
                PlayerWeakModel.WAKE_MODE_LOCAL -> C.WAKE_MODE_LOCAL
                PlayerWeakModel.WAKE_MODE_NETWORK -> C.WAKE_MODE_NETWORK
            }
        )
    }

    override fun setForegroundMode(foregroundMode: Boolean) {
        player.setForegroundMode(foregroundMode)
    }

    override fun changePlayStatus(isPlaying: Boolean) {
        super.changePlayStatus(isPlaying)
        player.playWhenReady = isPlaying
        // Deferred preparing happens only when isPrepare is exactly false and at least one item is
        // set. While the flag is null (still resolving), the old source is not prepared, and
        // because the flag switches to true, repeated play calls prepare only once.
        if (isPlaying && (isPrepare == false) && player.mediaItemCount > 0) {
            isPrepare = true
            player.prepare()
        }
    }

    override fun seekPositionMs(positionMs: Long) {
        // exo播放器在seek时传入-1无反应处理
        if(positionMs>= 0) {
            // A negative position is dropped silently, with no callback.
            player.seekTo(positionMs)
        }
    }

    override fun seekPercentage(percentage: Float) {
        // Example: totalMs = 120000 and percentage = 0.25 seek to 30000 ms. An unknown duration
        // (0) or a percentage outside 0..1 is ignored.
        if (totalMs > 0 && percentage in 0f..1f) {
            seekPositionMs((totalMs * percentage).toLong())
        }
    }

    override suspend fun onStartPrepareMedia(
        scope: CoroutineScope,
        model: Model,
        autoPlay: Boolean,
        positionMs: Long
    ) {
        // Reset before any suspension so that changePlayStatus cannot prepare a source left from
        // the previous model while this one is being resolved.
        isPrepare = null
        // Cached media wins. The cache-backed data source factory is built only when cached media
        // exists, so dataSource is non-null exactly on the cache path.
        val cacheMedia = config.getCacheMedia(scope, this, model)
        val dataSource = cacheMedia?.let {
            createCacheDataSourceFactory(context, getExoPlayerCache(context, config.getCacheDir(this), config.getCacheMaxSize(this)))
        }

        if (cacheMedia != null) {
            finishPrepareMedia(cacheMedia, model, autoPlay, positionMs, dataSource)
            return
        }
        // Fallback path: dataSource stays null here, so finishPrepareMedia builds the source
        // through the config.
        val playMedia = config.getPlayMedia(scope, this, model)
        finishPrepareMedia(playMedia, model, autoPlay, positionMs, dataSource)
    }

    private fun finishPrepareMedia(item: MediaItem?, model: Model, autoPlay: Boolean, positionMs: Long, dataSource: DataSource.Factory?) {
        // The lookups above suspend, so another model may have started meanwhile. A stale result
        // is dropped without changing the player or calling any listener.
        if (currentModel != model) {
            return //已经结束
        }

        if (item == null) {
            // A missing item is reported as a NullPlayerMediaException, and the player's current
            // source is left unchanged.
            doOnListener { it.onError(this, NullPlayerMediaException("onCallPlayMedia is null result")) }
            return
        }

        doOnListener { it.onSuccessPrepareMedia(this) }
        // On the cache path, DefaultMediaSourceFactory reads through the cache data source.
        // Otherwise the config builds the source, receiving a null dataSource and the model's
        // override extension.
        val mediaSource = dataSource?.let {
            DefaultMediaSourceFactory(it).createMediaSource(item)
        } ?: exoPlayerConfig.onBuildMediaSource(this.context, this, item, dataSource, config.getOverrideExtension(this, model))
        player.setMediaSource(mediaSource)
        if (autoPlay) {
            // Set before playMedia so that, if changePlayStatus runs from it, its deferred-prepare
            // branch is skipped and prepare() is called once, on the next line. The seek follows
            // prepare.
            isPrepare = true
            playMedia()
            player.prepare()
            seekPositionMs(positionMs)
        } else {
            // The source is set but not prepared. changePlayStatus(true) prepares it later, from
            // the start position sought here.
            isPrepare = false
            // Leaves the request to play false, so the deferred prepare waits for a later
            // changePlayStatus(true).
            pauseMedia()
            seekPositionMs(positionMs)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        // Every playback error reaches listeners through this one path. This is why
        // onPlayerErrorChanged does not report anything.
        doOnListener { it.onError(this, error) }
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        super.onPlayerErrorChanged(error)
        // A non-null error also arrives in onPlayerError, which reports it; a null error means
        // the error was cleared. Nothing is reported here.
    }

    override fun setPlayerNotification(
        id: Int, channel: String, onNotification: (
            notificationId: Int, notification: Notification, ongoing: Boolean
        ) -> Unit
    ) {
        // The config receives the underlying ExoPlayer itself, so any notification it builds reads
        // and controls that player directly.
        exoPlayerConfig.onPlayerNotification(context, id, channel, player, this, onNotification)
    }

    override fun stopPlayerNotification() {
        exoPlayerConfig.stopPlayerNotification(this)
    }

    override fun attachView(view: TextureView?) {
        // Passing null clears the current texture view from ExoPlayer.
        player.setVideoTextureView(view)
    }

    override fun stopMedia() {
        super.stopMedia()
        // The base class is updated first, then ExoPlayer stops. isPrepare is not changed here.
        player.stop()
    }

    override fun release() {
        super.release()
        // If the player was never used, this first creates it through lazy and then releases it.
        player.release()
    }

    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        doOnListener { it.onRenderedFirstFrame(this) }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)
        // Passes on the width, height, unapplied rotation and pixel ratio exactly as ExoPlayer
        // reports them.
        doOnListener {
            it.onVideoSizeChange(
                this,
                videoSize.width,
                videoSize.height,
                videoSize.unappliedRotationDegrees,
                videoSize.pixelWidthHeightRatio
            )
        }
    }

    //==============PlayerListener====================
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Each ExoPlayer state maps to the matching PlayerPlaybackState, and any other integer
        // maps to UN_KNOW.
        val state = when (playbackState) {
            Player.STATE_IDLE -> PlayerPlaybackState.STATE_IDLE
            Player.STATE_BUFFERING -> PlayerPlaybackState.STATE_BUFFERING
            Player.STATE_READY -> PlayerPlaybackState.STATE_READY
            Player.STATE_ENDED -> {
                // Called before listeners receive STATE_ENDED, so the config's end handling runs
                // first.
                config.onPlayEnded(this)
                PlayerPlaybackState.STATE_ENDED
            }
            else -> PlayerPlaybackState.UN_KNOW
        }
        doOnListener {
            it.onPlaybackStateChanged(this, state)
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        doOnListener {
            // Sends the isPlaying property, which reads player.playWhenReady, rather than the
            // callback argument. The ExoPlayer reason integer is translated by
            // getPlayerPlayWhenReady.
            it.onPlayWhenReadyChanged(
                this,
                isPlaying,
                getPlayerPlayWhenReady(reason)
            )
        }
    }

    /**
     * This override and all the ones below only call super, so none of these events reach this
     * player's listeners.
     */
    override fun onEvents(player: Player, events: Player.Events) {
        super.onEvents(player, events)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        super.onMediaMetadataChanged(mediaMetadata)
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
        super.onPlaylistMetadataChanged(mediaMetadata)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
    }

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
        super.onAvailableCommandsChanged(availableCommands)
    }


    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
        super.onTrackSelectionParametersChanged(parameters)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super.onRepeatModeChanged(repeatMode)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }


    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(playbackParameters)
    }

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
        super.onSeekBackIncrementChanged(seekBackIncrementMs)
    }

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
        super.onSeekForwardIncrementChanged(seekForwardIncrementMs)
    }

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {
        super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs)
    }


    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        super.onAudioSessionIdChanged(audioSessionId)
    }

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
        super.onAudioAttributesChanged(audioAttributes)
    }


    /**
     * Volume changes are not passed on to listeners here, and the volume setter does not notify
     * them either.
     */
    override fun onVolumeChanged(volume: Float) {
        super.onVolumeChanged(volume)
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
        super.onSkipSilenceEnabledChanged(skipSilenceEnabled)
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
        super.onDeviceInfoChanged(deviceInfo)
    }

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
        super.onDeviceVolumeChanged(volume, muted)
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        super.onSurfaceSizeChanged(width, height)
    }

    override fun onCues(cueGroup: CueGroup) {
        super.onCues(cueGroup)
    }

    /**
     * Timed metadata in the stream is likewise left to the default handler and not passed on.
     */
    override fun onMetadata(metadata: Metadata) {
        super.onMetadata(metadata)
    }
}
