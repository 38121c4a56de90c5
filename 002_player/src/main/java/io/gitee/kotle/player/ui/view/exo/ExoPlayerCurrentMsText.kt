/*
 * Shows the current playback position as text, refreshed on each player tick and replaced by a
 * preview time while the user drags the seek bar. Ticks write player.currentMs only while
 * enableSetText is true. The seekBarProgress observer clears that flag for an uncommitted drag
 * pair and shows progress times totalMs instead. The config is held only between the created and
 * destroyed callbacks, so preview text needs that window. A model change resets the text to the
 * time for zero.
 */
package io.gitee.kotle.player.ui.view.exo

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.Observer

import com.google.android.exoplayer2.MediaItem

import io.gitee.kotle.android.utils.getCountTimeByLong
import io.gitee.kotle.android.widget.BaseTextView
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel

import kotlinx.coroutines.CoroutineScope

/**
 * 显示当前播放的位置
 */
class ExoPlayerCurrentMsText : BaseTextView, IExoPlayerView {


    constructor(context: Context) : super(context) {
        // Property initializers run before this body and set enableSetText to false, so it must be
        // set to true here for ticks to update the text from the start.
        setDefaultText()
        enableSetText = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setDefaultText()
        enableSetText = true
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        setDefaultText()
        enableSetText = true
    }

    override fun needPlayerListener(): Boolean {
        return true
    }

    /**
     * Kept only so onSeekBarChange can reach the player for totalMs. It is null outside the
     * config's lifetime, and then no preview text is written.
     */
    private var config: ExoPlayerViewConfig<ExoPlayerModel>? = null
    private var enableSetText = false

    // 保存观察者实例，销毁时才能正确移除
    private val seekBarObserver = Observer<Pair<Boolean, Float>?> { onSeekBarChange(it) }

    override fun onModelChange(player: IPlayer<MediaItem, ExoPlayerModel>, lastModel: ExoPlayerModel?) {
        super.onModelChange(player, lastModel)
        setDefaultText()
    }

    private fun setDefaultText() {
        text = 0L.getCountTimeByLong()
    }
    override fun onPlayerViewConfigCreated(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigCreated(player, config)
        this.config = config
        config.seekBarProgress.observeForever(seekBarObserver)
    }

    override fun onPlayerViewConfigDestroyed(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigDestroyed(player, config)
        this.config = null
        config.seekBarProgress.removeObserver(seekBarObserver)
    }

    private fun onSeekBarChange(pair: Pair<Boolean, Float>?) {
        // The flag is true for null or a committed pair and false during a drag. After release,
        // ticks therefore take over again from the next onTick.
        enableSetText = pair == null || pair.first
        pair?.let {
            val progress = it.second
            config?.player?.let {
                // For example, progress 0.25 with totalMs 200000 gives 50000 ms to format. A
                // committed pair also sets the text here, and the next tick overwrites it.
                text = (progress * it.totalMs).toLong().getCountTimeByLong()
            }
        }
    }

    override suspend fun onTick(
        scope: CoroutineScope,
        player: IPlayer<MediaItem, ExoPlayerModel>
    ) {
        super.onTick(scope, player)
        if (enableSetText) {
            text = player.currentMs.getCountTimeByLong()
        }
    }
}
