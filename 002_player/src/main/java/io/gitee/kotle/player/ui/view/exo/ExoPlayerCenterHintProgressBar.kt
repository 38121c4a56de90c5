/*
 * A progress bar that mirrors the volume, brightness and seek values published on the player view
 * config. When the config is created, the bar observes three LiveData values; when the config is
 * destroyed, it removes the same observer instances. Each change passes visibility through
 * setInvisible based on whether a value, or the seek flag, is present. It also scales the fraction
 * to the bar's max.
 */
package io.gitee.kotle.player.ui.view.exo

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

import androidx.lifecycle.Observer

import com.google.android.exoplayer2.MediaItem

import io.gitee.kotle.android.utils.setInvisible
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel

/**
 * ```
 * <io.gitee.kotle.player.ui.view.exo.ExoPlayerCenterHintProgressBar
 *   android:layout_width="90dp"
 *   android:layout_height="3dp"
 *   android:layout_gravity="center"
 *   android:background="@color/white_op_80"
 *   android:max="100" />
 * ```
 */
open class ExoPlayerCenterHintProgressBar : ProgressBar, IExoPlayerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // Same instances for observe and remove, so the observers can actually be detached
    private val volumeObserver = Observer<Float?> { onVolumeChange(it) }
    /**
     * Keeping these observers as fields gives removeObserver the same instances that
     * observeForever received.
     */
    private val brightnessObserver = Observer<Float?> { onScreenBrightnessChange(it) }
    private val seekBarProgressObserver = Observer<Pair<Boolean, Float>?> { onSeekBarProgress(it) }

    override fun onPlayerViewConfigCreated(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigCreated(player, config)
        // observeForever is not tied to a lifecycle, so each of these three calls must be matched
        // by a removeObserver in onPlayerViewConfigDestroyed.
        config.currentVolume.observeForever(volumeObserver)
        config.screenBrightness.observeForever(brightnessObserver)
        config.seekBarProgress.observeForever(seekBarProgressObserver)
    }

    override fun onPlayerViewConfigDestroyed(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigDestroyed(player, config)
        config.currentVolume.removeObserver(volumeObserver)
        config.screenBrightness.removeObserver(brightnessObserver)
        config.seekBarProgress.removeObserver(seekBarProgressObserver)

    }

    open fun onVolumeChange(fl:Float?) {
        setInvisible(fl!=null)
        // With max 100 and a volume fraction of 0.35, progress becomes 35. The fraction is cut
        // toward zero.
        if (fl!=null) progress = (max*fl).toInt()
    }

    open fun onScreenBrightnessChange(fl:Float?) {
        setInvisible(fl!=null)
        if (fl!=null) progress=(max*fl).toInt()
    }

    open fun onSeekBarProgress(pair: Pair<Boolean,Float>?){
        // setInvisible gets true only when the flag is false. A null pair gives false. Progress is
        // updated for any non-null pair, whatever its flag.
        setInvisible(pair?.first == false)
        if(pair!=null) progress=(max*pair.second).toInt()
    }

}
