/*
 * Holds shared state for ExoPlayer-backed player views. It keeps a replaceable factory that builds
 * a gesture helper for a given View. It also keeps LiveData holders for gesture switches, volume,
 * brightness, taps, touch events, seek progress and long-press speed. Each holder is created
 * lazily on first access and starts without a value.
 */
package io.gitee.kotle.player.ui.view.exo

import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.MediaItem
import io.gitee.kotle.android.delegate.unsafeLazy
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel
import io.gitee.kotle.player.ui.BasePlayerViewConfig
import io.gitee.kotle.player.ui.view.PlayerGestureDetectorHelper

/**
 * Model is bounded by ExoPlayerModel, so one config type serves any model subclass.
 */
open class ExoPlayerViewConfig<Model : ExoPlayerModel> constructor(player: IPlayer<MediaItem, Model>) :
    BasePlayerViewConfig<MediaItem, Model>(player) {

    /**
     * Assign a new lambda to supply a different helper. The default casts this config to the
     * base-model type, which is unchecked and erased at runtime, so the helper sees it as
     * ExoPlayerViewConfig<ExoPlayerModel>.
     */
    var playerGestureDetectorHelper: (View) -> PlayerGestureDetectorHelper =
        { ExoPlayerGestureDetectorHelper(it, this as ExoPlayerViewConfig<ExoPlayerModel>) }

    /**
     * 是否开启手势
     */
    val gestureEnable: MutableLiveData<Boolean> by unsafeLazy { MutableLiveData() }

    /**
     *系统音量
     */
    val currentVolume: MutableLiveData<Float> by unsafeLazy { MutableLiveData() }

    /**
     * 是否是系统音量
     */
    val isAdjustSystemVolume: MutableLiveData<Boolean> by unsafeLazy { MutableLiveData() }

    /**
     * 亮度
     */
    val screenBrightness: MutableLiveData<Float> by unsafeLazy { MutableLiveData() }

    /**
     * 是否开启双击事件
     */
    val enableDoubleClick: MutableLiveData<Boolean> by unsafeLazy { MutableLiveData() }

    /**
     * 单击
     */
    val singleTapConfirmed: MutableLiveData<Boolean> by unsafeLazy { MutableLiveData() }

    /**
     * 触控事件
     */
    val motionEvent: MutableLiveData<MotionEvent> by unsafeLazy { MutableLiveData() }

    /**
     * seekBar
     */
    val seekBarProgress: MutableLiveData<Pair<Boolean, Float>> by unsafeLazy { MutableLiveData() }

    /**
     * 最大进度
     */
    val allMaxSeekProgressMs: MutableLiveData<Long> by unsafeLazy { MutableLiveData() }

    /**
     * 速度
     */
    val longPressVideoSpeed: MutableLiveData<Float> by unsafeLazy { MutableLiveData() }

}
