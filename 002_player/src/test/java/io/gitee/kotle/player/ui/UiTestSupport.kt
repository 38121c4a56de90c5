package io.gitee.kotle.player.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import io.gitee.kotle.player.databinding.TestUiPlayerBinding
import io.gitee.kotle.player.databinding.ViewExoPlayerRootBinding
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.TestModel
import io.gitee.kotle.player.iplayer.idleUntil
import io.gitee.kotle.player.iplayer.wavItem
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel
import io.gitee.kotle.player.ui.view.exo.ExoPlayerViewConfig
import org.robolectric.Robolectric

/** An app screen (Material theme, as the speed dialog needs) showing test_ui_player: a 1000x500 px ExoRootView. */
fun uiActivity(): Pair<AppCompatActivity, TestUiPlayerBinding> {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
    val activity = controller.setup().get()
    val binding = TestUiPlayerBinding.inflate(activity.layoutInflater)
    return activity to binding
}

/** A player with its view config, holding one 2 s WAV. */
fun uiPlayer(activity: AppCompatActivity): ExoPlayerViewConfig<ExoPlayerModel> {
    val player = IPlayer.createByExoPlayer<ExoPlayerModel>(activity)
    player.prepareMedias(listOf(TestModel(wavItem(activity.cacheDir, ms = 2000))))
    idleUntil { player.totalMs > 0 }
    return ExoPlayerViewConfig(player)
}

/** uiActivity showing its layout, with a uiPlayer attached to the ExoRootView. */
fun shownUi(): Triple<AppCompatActivity, TestUiPlayerBinding, ExoPlayerViewConfig<ExoPlayerModel>> {
    val (activity, binding) = uiActivity()
    activity.setContentView(binding.root)
    val config = uiPlayer(activity)
    binding.testUiRoot.attachPlayerView(config)
    return Triple(activity, binding, config)
}

fun View.touch(action: Int, x: Float, y: Float, downTime: Long) =
    dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))

fun View.tap() {
    val t = SystemClock.uptimeMillis()
    touch(MotionEvent.ACTION_DOWN, 500f, 250f, t)
    touch(MotionEvent.ACTION_UP, 500f, 250f, t)
}

/** Drags in 4 moves; [beforeUp] runs while the finger is still down. */
fun View.drag(x0: Float, y0: Float, x1: Float, y1: Float, beforeUp: () -> Unit = {}) {
    val t = SystemClock.uptimeMillis()
    touch(MotionEvent.ACTION_DOWN, x0, y0, t)
    for (i in 1..4) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, t)
    beforeUp()
    touch(MotionEvent.ACTION_UP, x1, y1, t)
}

/** The player views inside the ExoRootView. */
val TestUiPlayerBinding.inner get() = ViewExoPlayerRootBinding.bind(testUiRoot.getChildAt(0))
