/*
 * Connects a view tree to a player and adjusts screen brightness and music volume. bindPlayerView
 * attaches at once when asked, or when the view is already in a window. It then registers an
 * attach-state listener that attaches on window attach and detaches on window detach, guarded by a
 * local flag that both paths capture. attachPlayerView and detachPlayerView use checkIsIPlayerView
 * to visit the view and every descendant, notifying each IPlayerView and adding or removing it as
 * a player listener. Brightness is read from and written to the Activity window's attributes, and
 * volume carries a fractional remainder between calls in a view tag.
 */
package io.gitee.kotle.player.ui

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import io.gitee.kotle.player.R
import io.gitee.kotle.player.iplayer.IPlayer.IModel
import io.gitee.kotle.player.ui.IPlayerView.IConfig
import kotlin.math.abs

/**
 * 关联播放器View
 * @param playerConfig 播放器视图配置
 * @param immediateAttach 是否立即绑定，不等待界面展示到前台
 */
fun <Media, Model : IModel<Media>, Config : IConfig<Media, Model>> View.bindPlayerView(
    playerConfig: Config,
    immediateAttach: Boolean = false,
    action: ((
        playerView: IPlayerView<Media, Model, Config>,
        config: Config,
        isForegroundShow: Boolean
    ) -> Unit)? = null
) {
    //防止重复执行
    var hadAttach = false
    //只有在界面展示在前台时才可以显示，否则播放器会绑定一个未激活的界面上
    if ((immediateAttach || isAttachedToWindow) && !hadAttach) {
        // The flag is set first so that a later onViewAttachedToWindow call does not attach a
        // second time.
        hadAttach = true
        attachPlayerView(playerConfig) { playerView, config ->
            action?.invoke(playerView, config, true)
        }
    }
    //在界面展示到前台，或从前台中消失时响应
    this.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        // This can fire on every window attach; the flag allows only one attach per detach cycle.
        override fun onViewAttachedToWindow(v: View) {
            if (!hadAttach) {
                hadAttach = true
                attachPlayerView(playerConfig) { playerView, config ->
                    action?.invoke(playerView, config, true)
                }
            }
        }

        // Detaching happens only after an attach, and clearing the flag lets a later reattach bind
        // again.
        override fun onViewDetachedFromWindow(v: View) {
            if (hadAttach) {
                hadAttach = false
                detachPlayerView(playerConfig) { playerView, config ->
                    action?.invoke(playerView, config, false)
                }
            }
        }

    })
}

/**
 * 开始监听播放器的相关事件，以便通知播放器界面的变化
 * @param config 播放器视图配置
 */
fun <Media, Model : IModel<Media>, Config : IConfig<Media, Model>> View.attachPlayerView(
    config: Config,
    action: ((
        playerView: IPlayerView<Media, Model, Config>,
        config: Config
    ) -> Unit)? = null
) {
    // Each IPlayerView gets its config callback before it is registered as a listener, and the
    // optional action runs last.
    checkIsIPlayerView<Media, Model, Config, IPlayerView<Media, Model, Config>> { playerView ->
        playerView.onPlayerViewConfigCreated(config.player, config)
        // Views that answer false still get the config callback but receive no player events.
        if (playerView.needPlayerListener()) {
            config.player.addListener(playerView)
        }
        action?.invoke(playerView, config)
    }
}


/**
 * 取消[config]的相关绑定
 * @param config 播放器视图配置
 */
fun <Media, Model : IModel<Media>, Config : IConfig<Media, Model>> View.detachPlayerView(
    config: Config,
    action: ((
        playerView: IPlayerView<Media, Model, Config>,
        config: Config
    ) -> Unit)? = null
) {
    // Removal is attempted for every IPlayerView, whether or not needPlayerListener caused it to
    // be added.
    checkIsIPlayerView<Media, Model, Config, IPlayerView<Media, Model, Config>> { playerView ->
        config.player.removeListener(playerView)
        // The listener is already removed here, so no player event reaches the view after its
        // destroy callback.
        playerView.onPlayerViewConfigDestroyed(config.player, config)
        action?.invoke(playerView, config)
    }
}

/**
 * 对自身及所有子View中实现了[IPlayerView]的View执行[action]
 */
private fun <Media, Model : IModel<Media>, Config : IConfig<Media, Model>, PlayerView : IPlayerView<Media, Model, Config>> View.checkIsIPlayerView(
    action: ((
        playerView: IPlayerView<Media, Model, Config>
    ) -> Unit)? = null
) {
    // The walk is depth-first with the parent before its children, and a ViewGroup that is itself
    // an IPlayerView still has its children visited.
    if (this is IPlayerView<*, *, *>) {
        action?.invoke(this as IPlayerView<Media, Model, Config>)
    }
    if (this is ViewGroup) {
        children.forEach {
            it.checkIsIPlayerView<Media, Model, Config, PlayerView>(action)
        }
    }
}

/**
 * 调整当前界面的亮度
 * @param offSet 亮度的偏移, 如果值大于0, 那么表示提高亮度; 如果小于0, 就表示降低亮度
 * @return 返回设置后的亮度值，如果当前无法设置亮度，则返回0，返回的范围是[0,1]
 */
fun View.setScreenBrightnessSlide(offSet: Float): Float {
    // If the context is not an Activity, nothing changes and 0 is returned.
    return (context as? Activity)?.setScreenBrightnessSlide(offSet) ?: 0f
}

/**
 * 调整当前界面的亮度
 * @param offSet 亮度的偏移, 如果值大于0, 那么表示提高亮度; 如果小于0, 就表示降低亮度
 * @return 返回设置后的亮度值，返回的范围是[0,1]
 */
fun Activity.setScreenBrightnessSlide(offSet: Float): Float {
    //记录当前亮度值
    val mBrightnessData = getCurrentBrightnessSlide()
    // For example, a current value of 0.9 with offSet 0.3 gives 1.2, which is clamped to 1.
    val lpa = window.attributes
    //手动设置亮度值
    lpa.screenBrightness = mBrightnessData + offSet
    //判断值大小
    if (lpa.screenBrightness > 1) {
        lpa.screenBrightness = 1f
    } else if (lpa.screenBrightness < 0) {
        lpa.screenBrightness = 0f
    }
    //保持最新亮度值
    window.attributes = lpa
    // The clamped value is returned, not the requested sum.
    return lpa.screenBrightness
}

/**
 * 获取当前的亮度值, 范围是[0,1]
 */
fun Activity.getCurrentBrightnessSlide(): Float {
    // A negative value means the window sets no brightness of its own, so the system setting is
    // read instead; for example, 128 becomes about 0.502.
    var brightness = window.attributes.screenBrightness
    //当亮度值不在正确范围时，把当前系统中的亮度值赋值给当前亮度
    if (brightness < 0 || brightness > 1) {
        //获取系统的亮度,调整成app的亮度，亮度值不会改变,获取亮度值范围是0-255，除以255，得到最新的范围(0-1)
        brightness = Settings.System.getInt(
            contentResolver,
            Settings.System.SCREEN_BRIGHTNESS
        ) / 255f
    }
    return brightness
}

/**
 * 调整播放时音量的大小,该方法通过记录设置的音量，然后在这个基础上进行调整，每执行一次该方法，都会在记录的音量基础上增加或减少[offSet]指定的数量
 * @param offSet 音量偏移值，如果值大于0, 那么表示提高音量; 如果小于0, 就表示降低音量
 * @return 返回当前的音量，0 表示是静音，1表示是最大音量，中间值由 [0,1] 之间的百分比来表示
 */
fun View.setVolume(offSet: Float): Float {
    val mAudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // The volume change is computed in whole stream steps, scaled by this maximum.
    var maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    var offVolume = maxVolume * offSet

    // 变化频率设置为小于1时，不能正常模式音量变化
    val saveOffVolume = getTag(R.id.tag_save_current_volume)
    if (saveOffVolume is Float) {
        // The remainder left by the previous call is added, so small offsets build up across
        // calls.
        offVolume += saveOffVolume
    }
    val lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    var newVolume = lastVolume
    // Only the whole part of the accumulated change is applied and the fraction (with its sign) is
    // stored for the next call. With max 15 and offSet 0.1, 1.5 applies 1 step and stores 0.5; the
    // next call reaches 2.0 and applies 2.
    if (abs(offVolume) > 1) {
        setTag(R.id.tag_save_current_volume, offVolume % 1)
        newVolume += offVolume.toInt()
    } else {
        // A total of exactly ±1 is also carried over; for example, max 10 with offSet 0.1 stores
        // 1.0, and the next call reaches 2.0 and applies 2.
        setTag(R.id.tag_save_current_volume, offVolume)
    }

    /* 启动全局静音 */
    if (newVolume < 0) {
        newVolume = 0
        // At a limit the carried remainder is cleared, so it cannot keep building past the bound.
        setTag(R.id.tag_save_current_volume, null)
    }
    /* 不能超过最大音量 */
    if (newVolume > maxVolume) {
        newVolume = maxVolume
        setTag(R.id.tag_save_current_volume, null)
    }
    // The system call is skipped when the step count does not change; flags 0 request no volume
    // UI.
    if (newVolume != lastVolume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0)
    }
    // The result is the fraction of the maximum; for example, 7 of 15 gives about 0.467.
    return newVolume * 1f / maxVolume
}
