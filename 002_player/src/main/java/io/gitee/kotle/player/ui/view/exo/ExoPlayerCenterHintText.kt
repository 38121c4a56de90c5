/*
 * Shows a percentage hint for volume, screen brightness or seek progress, driven by three
 * observable fields of the player view config. When the config is created the view subscribes to
 * each field with observeForever, and when it is destroyed it removes those same observer
 * instances, so the two callbacks are meant to come in pairs. Each change rewrites the text and
 * passes a flag to setInvisible. A null value leaves the old text in place and changes only that
 * flag.
 */
package io.gitee.kotle.player.ui.view.exo

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.Observer

import com.google.android.exoplayer2.MediaItem

import io.gitee.kotle.android.utils.setInvisible
import io.gitee.kotle.android.widget.BaseTextView
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel

open class ExoPlayerCenterHintText : BaseTextView, IExoPlayerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // 保存观察者实例，销毁时才能正确移除
    private val volumeObserver = Observer<Float?> { onVolumeChange(it) }
    private val screenBrightnessObserver = Observer<Float?> { onScreenBrightnessChange(it) }
    private val seekBarProgressObserver = Observer<Pair<Boolean, Float>?> { onSeekBarProgress(it) }

    override fun onPlayerViewConfigCreated(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigCreated(player, config)
        // observeForever is not tied to any lifecycle, so these subscriptions last until the
        // matching removeObserver calls in onPlayerViewConfigDestroyed.
        config.currentVolume.observeForever(volumeObserver)
        config.screenBrightness.observeForever(screenBrightnessObserver)
        config.seekBarProgress.observeForever(seekBarProgressObserver)
    }


    override fun onPlayerViewConfigDestroyed(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigDestroyed(player, config)
        config.currentVolume.removeObserver(volumeObserver)
        config.screenBrightness.removeObserver(screenBrightnessObserver)
        config.seekBarProgress.removeObserver(seekBarProgressObserver)
    }

    open fun onVolumeChange(volume: Float?) {
        // Only a non-null value replaces the text. The percentage is truncated by toInt, so 0.5
        // shows 50% and 0.999 shows 99%.
        setInvisible(volume != null)
        volume?.let {
            text = "音量 ${(volume * 100).toInt()}%"
        }
    }

    open fun onScreenBrightnessChange(brightness: Float?) {
        setInvisible(brightness != null)
        brightness?.let {
            text = "亮度 ${(brightness * 100).toInt()}%"
        }
    }

    open fun onSeekBarProgress(pair: Pair<Boolean, Float>?) {
        // The flag is true only for a non-null pair whose first value is false, which the gesture
        // helper sends while a drag is in progress. Both null and a committed pair (first true)
        // give false.
        setInvisible(pair?.let { !it.first } ?: false)
        pair?.let {
            text = "进度 ${(it.second * 100).toInt()}%"
        }
    }
}
