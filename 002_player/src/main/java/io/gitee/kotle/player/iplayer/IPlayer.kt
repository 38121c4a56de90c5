/*
 * Defines the contract for a playlist-driven media player and supplies factories that build it on
 * ExoPlayer. The player holds a list of models, and each model produces the playable media through
 * suspend calls that the config can intercept before the model is asked. Listeners receive events
 * for preparation, playback state, video size, speed, errors and audio focus. Config hooks supply
 * the listener list, the models, the current index, the coroutine scope and the cache settings.
 * Because the player is a DefaultLifecycleObserver, the observer factories register it with an
 * activity or fragment so it follows that host's lifecycle events.
 */
package io.gitee.kotle.player.iplayer

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat
import android.view.TextureView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DataSource
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerConfig
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerImpl
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

/**
 * Media is the playable item type, and Model is bound to IModel<Media>, so every model must yield
 * the same media type the player plays.
 */
interface IPlayer<Media, Model : IPlayer.IModel<Media>> :
    DefaultLifecycleObserver {

    companion object {

        /**
         * This flag lives in the companion object, so one value is shared by every player instance
         * rather than held per instance.
         */
        var isDebug = false

        fun <Model : ExoPlayerModel> createObserverExoPlayer(
            activity: AppCompatActivity,
            config: ExoPlayerConfig<Model> = ExoPlayerConfig()
        ): IPlayer<MediaItem, Model> {
            // The player is built from the application context and then registered as a lifecycle
            // observer, so the activity's lifecycle callbacks reach it while the activity itself
            // is never handed to the player.
            return createByExoPlayer(activity.applicationContext, config).apply {
                activity.lifecycle.addObserver(this)
            }
        }

        fun <Model : ExoPlayerModel> createObserverExoPlayer(
            fragment: Fragment,
            config: ExoPlayerConfig<Model> = ExoPlayerConfig()
        ): IPlayer<MediaItem, Model> {
            // requireContext throws if the fragment is not attached, so this must be called after
            // attachment; the player observes the fragment lifecycle, not the fragment's view
            // lifecycle.
            return createByExoPlayer(fragment.requireContext().applicationContext, config).apply {
                fragment.lifecycle.addObserver(this)
            }
        }

        fun <Model : ExoPlayerModel> createByExoPlayer(
            context: Context,
            config: ExoPlayerConfig<Model> = ExoPlayerConfig()
        ): IPlayer<MediaItem, Model> {
            // The context is converted to the application context again here, so passing an
            // activity still gives the player only the application-scoped context.
            return ExoPlayerImpl<Model>(context.applicationContext, config)
        }

        /**
         * Forwards the context-to-OkHttpClient callback to the top-level
         * setOnOkHttpClientListener; a null listener is passed through unchanged.
         */
        fun setOnIPlayerOkHttpClientListener(listener: ((Context) -> OkHttpClient)?) =
            setOnOkHttpClientListener(listener)

        fun setOnIPLayerDefaultDataSourceFactoryListener(listener: ((Context) -> DataSource.Factory)?) =
            setOnFactoryClientListener(listener)
    }

    /**
     * Every callback has an empty default body, so a listener overrides only the events it needs.
     */
    interface IListener<Media, Model : IModel<Media>> {

        /**
         * This is the only suspending callback, and it receives a coroutine scope so a tick
         * handler can launch or await work.
         */
        suspend fun onTick(scope: CoroutineScope, player: IPlayer<Media, Model>) {}

        fun onStartPrepareMedia(player: IPlayer<Media, Model>) {}

        fun onSuccessPrepareMedia(player: IPlayer<Media, Model>) {}

        fun onRenderedFirstFrame(player: IPlayer<Media, Model>) {}

        fun onModelChange(player: IPlayer<Media, Model>, lastModel: Model?) {}

        fun onModelsChange(player: IPlayer<Media, Model>, lastModels: List<Model>) {}

        fun onStopMedia(player: IPlayer<Media, Model>) {}

        fun onPlayWhenReadyChanged(
            player: IPlayer<Media, Model>,
            playWhenReady: Boolean,
            reason: PlayerPlayWhenReady
        ) {
        }

        fun onPlaybackStateChanged(player: IPlayer<Media, Model>, state: PlayerPlaybackState) {}

        fun onError(player: IPlayer<Media, Model>, exception: Throwable) {}

        fun onVideoSizeChange(
            player: IPlayer<Media, Model>,
            width: Int,
            height: Int,
            unAppliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
        }

        fun onSpeedChange(player: IPlayer<Media, Model>, speed: Float) {}

        fun onAudioFocusChange(player: IPlayer<Media, Model>, focusChange: Int) {}
    }

    /**
     * These are storage and policy hooks for a player. The player passes itself into each call, so
     * a single config can key its answers by player.
     */
    interface IConfig<Media, Model : IModel<Media>> {

        fun getListeners(player: IPlayer<Media, Model>): MutableList<IListener<Media, Model>>

        fun getModels(player: IPlayer<Media, Model>): MutableList<Model>

        fun getMediaSessionCompat(player: IPlayer<Media, Model>): MediaSessionCompat

        fun getCurrentIndex(player: IPlayer<Media, Model>): Int

        fun setCurrentIndex(player: IPlayer<Media, Model>, index: Int)

        fun requireModel(player: IPlayer<Media, Model>): Model

        fun getCoroutineScope(player: IPlayer<Media, Model>): CoroutineScope

        /**
         * By default this asks the model itself; overriding it lets a config replace or wrap that
         * lookup for every model.
         */
        suspend fun getPlayMedia(
            scope: CoroutineScope,
            player: IPlayer<Media, Model>,
            model: Model
        ): Media? {
            return model.getPlayMedia(scope, player)
        }

        /**
         * Uses the same delegation as getPlayMedia; with the IModel defaults this yields null
         * unless the model overrides it.
         */
        suspend fun getDownloadMedia(
            scope: CoroutineScope,
            player: IPlayer<Media, Model>,
            model: Model
        ): Media? {
            return model.getDownloadMedia(scope, player)
        }

        suspend fun getCacheMedia(
            scope: CoroutineScope,
            player: IPlayer<Media, Model>,
            model: Model
        ): Media? {
            return model.getCacheMedia(scope, player)
        }

        fun getOverrideExtension(player: IPlayer<Media, Model>, model: Model): String? {
            return model.getOverrideExtension(player)
        }

        /**
         * The helper is nullable, so a config may return none; focus changes are reported as Int
         * codes through onFocusChange.
         */
        fun onCreateAudioFocusHelper(
            player: IPlayer<Media, Model>,
            onFocusChange: (Int) -> Unit
        ): AudioFocusHelperCompat?

        fun onRequestAudioFocus(player: IPlayer<Media, Model>, result: Int?): Boolean

        fun onPlayEnded(player: IPlayer<Media, Model>)

        fun getCacheDir(player: IPlayer<Media, Model>): String

        fun getCacheMaxSize(player: IPlayer<Media, Model>): Long

        fun onDestroy(player: IPlayer<Media, Model>)
    }

    val config: IConfig<Media, Model>

    val context: Context

    val coroutineScope: CoroutineScope

    val listeners: List<IListener<Media, Model>>

    fun prepareMedias(
        items: List<Model>?,
        autoPlay: Boolean = true,
        startIndex: Int = 0,
        positionMs: Long = -1
    )

    fun setPlayerNotification(
        id: Int,
        channel: String,
        onNotification: (Int, Notification, Boolean) -> Unit
    )

    fun stopPlayerNotification()

    fun attachView(view: TextureView?)

    /**
     * The play default is isPlaying, read at call time, so switching index keeps the current play
     * or pause state unless the caller overrides it.
     */
    fun setCurrentIndex(
        index: Int,
        positionMs: Long = -1,
        play: Boolean = isPlaying,
        check: Boolean = true
    )

    fun updateModels(models: List<Model>, index: Int, play: Boolean = isPlaying)

    fun startTick(duration: Long, enableLifecycle: Boolean = true)

    fun playMedia()

    fun pauseMedia()

    /**
     * Here play is nullable with a null default, unlike setCurrentIndex, so a caller can leave the
     * play decision to the implementation.
     */
    fun playNext(positionMs: Long = -1, play: Boolean? = null)

    val isFirstMedia: Boolean

    val isLastMedia: Boolean

    fun playPrevious(positionMs: Long = -1, play: Boolean? = null)

    fun addPlayModels(modes: List<Model>)

    fun addPlayModels(index: Int, modes: List<Model>)

    fun addPlayModel(mode: Model)

    fun removePlayModel(mode: Model)

    fun removePlayModel(index: Int)

    fun addPlayModel(index: Int, mode: Model)

    fun stopTick()

    fun seekPositionMs(positionMs: Long)

    /**
     * percentage 0-1
     */
    fun seekPercentage(percentage: Float)

    fun stopMedia()

    fun release()

    val mediaSessionCompat: MediaSessionCompat

    val currentModel: Model?

    val requireCurrentModel: Model

    val currentIndex: Int

    val currentModels: MutableList<Model>

    val currentMs: Long

    val bufferedMs: Long

    val totalMs: Long

    val isPlaying: Boolean

    val isBuffering: Boolean

    fun addListener(listener: IListener<Media, Model>)

    fun removeListener(listener: IListener<Media, Model>)

    var volume: Float

    fun setAudioForceEnable(enable: Boolean)

    fun setWakeMode(model: PlayerWeakModel)

    fun setForegroundMode(foregroundMode: Boolean)

    var playerSpeed: Float

    /**
     * Only getPlayMedia must be implemented; every other member has a default that returns null or
     * does nothing. Parameters use IPlayer<Media, *>, so a model works with a player of any model
     * type that plays the same media.
     */
    interface IModel<Media> {

        suspend fun getPlayMedia(scope: CoroutineScope, player: IPlayer<Media, *>): Media?

        suspend fun getDownloadMedia(scope: CoroutineScope, player: IPlayer<Media, *>): Media? {
            return null
        }

        suspend fun getCacheMedia(scope: CoroutineScope, player: IPlayer<Media, *>): Media? {
            return null
        }

        fun getOverrideExtension(player: IPlayer<Media, *>): String? {
            return null
        }

        fun onModelDetachedFromPlayer(player: IPlayer<Media, *>) {
        }

        fun onModelAttachedToPlayer(player: IPlayer<Media, *>) {
        }

        fun getCurrentContentTitle(player: IPlayer<Media, *>): CharSequence? {
            return null
        }

        fun createCurrentContentIntent(player: IPlayer<Media, *>): PendingIntent? {
            return null
        }

        fun getCurrentContentText(player: IPlayer<Media, *>): CharSequence? {
            return null
        }

        fun getCurrentSubText(player: IPlayer<Media, *>): CharSequence? {
            return null
        }

        /**
         * Returns a bitmap directly or null; the nullable PlayerNotificationManager callback is
         * the route for delivering an icon after this call returns.
         */
        fun getCurrentLargeIcon(
            player: IPlayer<Media, *>,
            callback: PlayerNotificationManager.BitmapCallback?
        ): Bitmap? {
            return null
        }

        fun getMediaId(player: IPlayer<Media, *>): String? {
            return null
        }
    }
}
