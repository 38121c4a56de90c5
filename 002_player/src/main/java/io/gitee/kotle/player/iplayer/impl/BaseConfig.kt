/*
 * Base config that keeps one player's state, which the player reads and writes through IConfig
 * calls: listener and model lists, the current index, a lazily created MediaSessionCompat, a
 * main-thread coroutine scope, audio focus handling and cache settings. The lists are handed out
 * as the same mutable instances, so a player's edits land here directly. The player argument is
 * read only for its context, so sharing one config between players would also share their
 * listeners, models and index.
 */
package io.gitee.kotle.player.iplayer.impl

import android.media.AudioManager
import android.support.v4.media.session.MediaSessionCompat
import io.gitee.kotle.player.iplayer.AudioFocusHelperCompat
import io.gitee.kotle.player.iplayer.IPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.io.File

/**
 * 播放器配置基类, 保存一个播放器的监听、模型、当前下标、MediaSessionCompat和协程作用域
 */
abstract class BaseConfig<Media, Model : IPlayer.IModel<Media>> : IPlayer.IConfig<Media, Model> {

    /**
     * Returned as is, not copied, from getListeners.
     */
    private val listeners = mutableListOf<IPlayer.IListener<Media, Model>>()

    private val models = mutableListOf<Model>()

    /**
     * Starts at 0; setCurrentIndex stores any value without a range check.
     */
    private var currentIndex = 0

    private var mediaSessionCompat: MediaSessionCompat? = null

    /**
     * 主线程作用域, 播放器release时取消
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    override fun getListeners(player: IPlayer<Media, Model>): MutableList<IPlayer.IListener<Media, Model>> = listeners

    override fun getModels(player: IPlayer<Media, Model>): MutableList<Model> = models

    override fun getMediaSessionCompat(player: IPlayer<Media, Model>): MediaSessionCompat {
        // Created on first use with the runtime class name as its tag, then reused until onDestroy
        // clears it.
        return mediaSessionCompat ?: MediaSessionCompat(player.context, javaClass.name).also {
            mediaSessionCompat = it
        }
    }

    override fun getCurrentIndex(player: IPlayer<Media, Model>): Int = currentIndex

    override fun setCurrentIndex(player: IPlayer<Media, Model>, index: Int) {
        currentIndex = index
    }

    override fun requireModel(player: IPlayer<Media, Model>): Model {
        throw NullPointerException("no model at index $currentIndex")
    }

    override fun getCoroutineScope(player: IPlayer<Media, Model>): CoroutineScope = coroutineScope

    override fun onCreateAudioFocusHelper(
        player: IPlayer<Media, Model>,
        onFocusChange: (Int) -> Unit
    ): AudioFocusHelperCompat? {
        // Each call returns a new helper bound to the player's context.
        return AudioFocusHelperCompat(player.context, onFocusChange)
    }

    override fun onRequestAudioFocus(player: IPlayer<Media, Model>, result: Int?): Boolean {
        // A null result counts as granted; otherwise only AUDIOFOCUS_REQUEST_GRANTED returns true,
        // so FAILED and DELAYED both return false.
        return result == null || result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Does nothing by default; subclasses override it to react to the end of playback.
     */
    override fun onPlayEnded(player: IPlayer<Media, Model>) {
    }

    override fun getCacheDir(player: IPlayer<Media, Model>): String {
        // The folder iPlayerCache under the app cache dir; this path is the key getExoPlayerCache
        // uses for the shared cache.
        return File(player.context.cacheDir, "iPlayerCache").absolutePath
    }

    /**
     * 512 MiB, that is 536,870,912 bytes.
     */
    override fun getCacheMaxSize(player: IPlayer<Media, Model>): Long = 512L * 1024 * 1024

    override fun onDestroy(player: IPlayer<Media, Model>) {
        // Released and then cleared, so a later getMediaSessionCompat builds a fresh session.
        mediaSessionCompat?.release()
        mediaSessionCompat = null
    }
}
