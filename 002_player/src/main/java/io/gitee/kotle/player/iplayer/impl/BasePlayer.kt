/*
 * Provides the shared playback logic that concrete players extend, keeping the model list, current
 * index, listeners, media session and coroutine scope in the config and leaving only the loading
 * of one model to subclasses. prepareMedias, setCurrentIndex, playNext, playPrevious and
 * updateModels stop the current media and hand off to prePrepareMedia. prePrepareMedia detaches
 * the old model, stores the new index, notifies listeners, attaches the new model and launches
 * onStartPrepareMedia in the player's scope. A repeating tick job and an optional audio focus
 * helper follow play and pause through changePlayStatus. Lifecycle callbacks pause on stop and
 * release on destroy.
 */
package io.gitee.kotle.player.iplayer.impl

import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaSessionCompat
import androidx.lifecycle.LifecycleOwner
import io.gitee.kotle.player.iplayer.AudioFocusHelperCompat
import io.gitee.kotle.player.iplayer.IPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 播放器基类类，实现Listener的方法默认管理器等
 * @param _context 播放器使用的上下文, 通过context属性返回
 * @param config 播放器的默认配置
 */
abstract class BasePlayer<Media, Model : IPlayer.IModel<Media>>(
    private val _context: Context,
    override val config: IPlayer.IConfig<Media, Model>,
) : IPlayer<Media, Model> {

    override val context: Context get() = _context

    /**
     * Non-null once startTick has run and until stopTick, even after the job is cancelled;
     * autoStartTick relies on this to know a tick should resume.
     */
    private var tickJob: Job? = null
    private var tickEnableLifecycle = false
    /**
     * Stays -1 until startTick stores a positive duration.
     */
    private var tickDuration = -1L

    /**
     * Holds the latest preparation job; each new prepare cancels the previous one.
     */
    private var prepareMediaJob: Job? = null
    fun isPrepareMediaJob(): Boolean = prepareMediaJob?.isActive ?: false


    override val listeners: List<IPlayer.IListener<Media, Model>> get() = config.getListeners(this)

    override val mediaSessionCompat: MediaSessionCompat get() = config.getMediaSessionCompat(this)

    override val currentModel: Model?
        get() {
            val size = currentModels.size
            val currentIndex = currentIndex
            // Returns null for an out-of-range index, e.g. index -1, or index 3 with 3 models.
            return if (currentIndex in 0 until size) currentModels[currentIndex] else null
        }

    override val requireCurrentModel: Model
        get() = currentModel ?: config.requireModel(this)

    override val currentIndex: Int get() = config.getCurrentIndex(this)

    override val currentModels: MutableList<Model> get() = config.getModels(this)

    override val coroutineScope: CoroutineScope get() = config.getCoroutineScope(this)


    override fun startTick(duration: Long, enableLifecycle: Boolean) {
        require(duration > 0) { "duration must > 0" }
        this.tickEnableLifecycle = enableLifecycle
        this.tickDuration = duration
        // A second call while the job runs only updates the duration and flag; the loop reads
        // tickDuration on each delay, so a new duration applies after the current wait.
        if (tickJob?.isActive == true) return
        tickJob = coroutineScope.launch {
            try {
                while (isActive) {
                    doOnListener {
                        // onTick fires once at start, then once per tickDuration.
                        it.onTick(this, this@BasePlayer)
                    }
                    delay(tickDuration)
                }
            } catch (e: Throwable) {
                // Cancellation also lands here, so stopping the tick ends quietly.
                if (IPlayer.isDebug) e.printStackTrace()
            }
        }
    }


    override fun stopTick() {
        onlyCancelTickJob()
        // Clearing the reference stops autoStartTick from restarting it, unlike onlyCancelTickJob
        // alone.
        tickJob = null
    }

    fun onlyCancelTickJob() {
        if (tickJob?.isActive == true) {
            tickJob?.cancel()
        }
    }


    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        autoStartTick()
    }

    /**
     * 如果生命周期感知一个开启定时
     */
    fun autoStartTick() {
        // Restarts only a lifecycle-enabled tick not stopped by stopTick; startTick returns early
        // if it is still active.
        if (tickEnableLifecycle && tickJob != null) {
            startTick(tickDuration, tickEnableLifecycle)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        pauseMedia()
        if (tickEnableLifecycle) {
            onlyCancelTickJob()
        }
    }


    override fun prepareMedias(items: List<Model>?, autoPlay: Boolean, startIndex: Int, positionMs: Long) {
        this.stopMedia()
        doOnListener {
            it.onStopMedia(this)
        }
        // Captured before the list is cleared so the old model can still be detached in
        // prePrepareMedia.
        val lastModel = currentModel
        // A snapshot is needed because currentModels is the live config list cleared on the next
        // line.
        val lastModels = currentModels.toList()
        config.getModels(this).clear()
        items?.let {
            config.getModels(this).addAll(it)
        }
        doOnListener { it.onModelsChange(this, lastModels) }
        prePrepareMedia(lastModel, autoPlay, startIndex, positionMs)
    }

    private fun prePrepareMedia(lastModel: Model?, autoPlay: Boolean, startIndex: Int, positionMs: Long) {
        // 切换脱离依附
        lastModel?.onModelDetachedFromPlayer(this)
        // startIndex is not range-checked here; if it is outside the list, currentModel is null
        // and requireCurrentModel falls back to config.requireModel inside the job.
        config.setCurrentIndex(this, startIndex)
        doOnListener {
            it.onModelChange(this, lastModel)
            if (autoPlay) it.onStartPrepareMedia(this)
        }
        // 依附当前模型
        currentModel?.onModelAttachedToPlayer(this)
        // 准备予处理数据
        if (isPrepareMediaJob()) prepareMediaJob?.cancel()
        prepareMediaJob = coroutineScope.launch {
            try {
                // requireCurrentModel is read when the coroutine runs, not when it is launched.
                onStartPrepareMedia(this, requireCurrentModel, autoPlay, positionMs)
            } catch (e: Throwable) {
                // A job cancelled by a newer prepare or by release reports no error.
                if (isActive) doOnListener {
                    it.onError(this@BasePlayer, e)
                }
            }
            // A cancelled job leaves the reference to the newer job.
            if (isActive) prepareMediaJob = null
        }
    }

    /**
     * Subclasses load the model's media here; anything thrown is reported through onError unless
     * the job was cancelled.
     */
    abstract suspend fun onStartPrepareMedia(scope: CoroutineScope, model: Model, autoPlay: Boolean, positionMs: Long)

    override val isFirstMedia: Boolean get() = currentIndex == 0

    /**
     * With an empty list and index -1 this is true, since -1 + 1 == 0.
     */
    override val isLastMedia: Boolean get() = currentIndex + 1 == currentModels.size

    override fun playNext(positionMs: Long, play: Boolean?) {
        // A null play keeps the current playing state; past the last model, setCurrentIndex stops
        // media and prepares nothing.
        setCurrentIndex(currentIndex + 1, positionMs, play ?: isPlaying, false)
    }

    override fun playPrevious(positionMs: Long, play: Boolean?) {
        setCurrentIndex(currentIndex - 1, positionMs, play ?: isPlaying, false)
    }

    override fun addPlayModels(modes: List<Model>) {
        val lastModels = currentModels.toList()
        if (config.getModels(this).addAll(modes)) {
            doOnListener { it.onModelsChange(this, lastModels) }
        }
    }

    override fun addPlayModels(index: Int, modes: List<Model>) {
        val lastModels = currentModels.toList()
        if (config.getModels(this).addAll(index, modes)) {
            // Inserted at or before the current model, the current index shifts by their count.
            if (index <= currentIndex) config.setCurrentIndex(this, currentIndex + modes.size)
            doOnListener { it.onModelsChange(this, lastModels) }
        }
    }

    override fun addPlayModel(mode: Model) {
        val lastModels = currentModels.toList()
        if (config.getModels(this).add(mode)) {
            doOnListener { it.onModelsChange(this, lastModels) }
        }
    }

    override fun addPlayModel(index: Int, mode: Model) {
        // Clamps the position, e.g. 10 with 4 models becomes 4 (append) and -1 becomes 0.
        val checkIndex = index.coerceIn(0, currentModels.size)
        val lastModels = currentModels.toList()
        config.getModels(this).add(checkIndex, mode)
        if (checkIndex <= currentIndex) config.setCurrentIndex(this, currentIndex + 1)
        doOnListener { it.onModelsChange(this, lastModels) }
    }

    override fun removePlayModel(mode: Model) {
        val lastModels = currentModels.toList()
        // Index is taken before removal. Removing the current model itself keeps the index, so the
        // following model becomes current without being prepared.
        val index = currentModels.indexOf(mode)
        if (config.getModels(this).remove(mode)) {
            if (index < currentIndex) config.setCurrentIndex(this, currentIndex - 1)
            doOnListener { it.onModelsChange(this, lastModels) }
        }
    }

    override fun removePlayModel(index: Int) {
        if (index in currentModels.indices) {
            val lastModels = currentModels.toList()
            config.getModels(this).removeAt(index)
            if (index < currentIndex) config.setCurrentIndex(this, currentIndex - 1)
            doOnListener { it.onModelsChange(this, lastModels) }
        }
    }

    /**
     * Notifies with the prior snapshot only when the action reports a change.
     */
    private inline fun modelsChange(action: () -> Boolean) {
        val lastModels = currentModels.toList()
        if (action()) {
            doOnListener { it.onModelsChange(this, lastModels) }
        }
    }
    /**
     * An index outside the new list leaves everything unchanged.
     */
    override fun updateModels(models: List<Model>, index: Int, play: Boolean) {
        if (index in models.indices) {
            val lastModel = currentModel
            val newModel = models[index]
            val lastModels = currentModels.toList()
            config.getModels(this).apply {
                clear()
                addAll(models)
            }
            // If the model at index equals the old current one, only the index moves and playback
            // is not interrupted; otherwise it restarts from position 0.
            if (lastModel != newModel) {
                stopMedia()
                prePrepareMedia(lastModel, play, index, 0L)
            } else {
                config.setCurrentIndex(this, index)
            }
            doOnListener { it.onModelsChange(this, lastModels) }
        }
    }

    override fun setCurrentIndex(index: Int, positionMs: Long, play: Boolean, check: Boolean) {
        // With check enabled and the same index, the model is not prepared again; play state and
        // position are applied directly.
        if (check && index == currentIndex) {
            if (play) {
                playMedia()
            } else {
                pauseMedia()
            }
            seekPositionMs(positionMs)
        } else {
            stopMedia()
            // For an out-of-range index media is still stopped, but nothing is prepared.
            if (index < currentModels.size && index >= 0) {
                prePrepareMedia(currentModel, play, index, positionMs)
            }
        }
    }



    override fun addListener(listener: IPlayer.IListener<Media, Model>) {
        // Adding a listener that is already present does nothing.
        if (!config.getListeners(this).contains(listener)) {
            config.getListeners(this).add(listener)
        }
    }

    override fun removeListener(listener: IPlayer.IListener<Media, Model>) {
        config.getListeners(this).remove(listener)
    }

    private var audioFocusHelper: AudioFocusHelperCompat? = null

    final override fun setAudioForceEnable(enable: Boolean) {
        if (enable) {
            if (audioFocusHelper == null) {
                audioFocusHelper = config.onCreateAudioFocusHelper(this) { focusChange ->
                    changePlayStatus(focusChange == AudioManager.AUDIOFOCUS_GAIN)
                    doOnListener { it.onAudioFocusChange(this, focusChange) }
                }
            }
        } else {
            audioFocusHelper?.abandonAudioFocus()
            // Dropping the helper means the next enable creates a fresh one.
            audioFocusHelper = null
        }
    }

    protected open fun changePlayStatus(isPlaying: Boolean) {
        // Like onStop, a pause only cancels a tick started with lifecycle enabled, since only
        // that one is started again on play.
        if (isPlaying) {
            autoStartTick()
        } else if (tickEnableLifecycle) {
            onlyCancelTickJob()
        }
    }

    final override fun pauseMedia() {
        changePlayStatus(false)
        audioFocusHelper?.abandonAudioFocus()
    }

    /**
     * By default stopping is the same as pausing.
     */
    override fun stopMedia() {
        pauseMedia()
    }

    final override fun playMedia() {
        // Without a helper, null is passed and the config alone decides whether playback starts.
        if (config.onRequestAudioFocus(this, audioFocusHelper?.requestAudioFocus())) {
            changePlayStatus(true)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        release()
    }

    override fun release() {
        // 清空模型前记录当前模型，以便最后脱离依附
        val lastModel = currentModel
        // Cancelled first so running tick and prepare jobs stop, and a cancelled prepare job
        // reports no error.
        coroutineScope.cancel("player released")
        this.stopMedia()
        config.getListeners(this).clear()
        config.getModels(this).clear()
        config.onDestroy(this)
        // Detached last, after models and listeners are cleared and the config is destroyed.
        lastModel?.onModelDetachedFromPlayer(this)
    }

    /**
     * 遍历监听列表的副本，回调中增删监听不影响本次遍历
     */
    inline fun doOnListener(action: (IPlayer.IListener<Media, Model>) -> Unit) {
        // Iterates a copy, so listeners added or removed inside a callback take effect only on the
        // next dispatch.
        listeners.toList().forEach(action)
    }

}
