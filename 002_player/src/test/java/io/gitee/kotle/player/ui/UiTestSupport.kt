package io.gitee.kotle.player.ui

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.MediaItem
import io.gitee.kotle.player.databinding.TestUiPlayerBinding
import io.gitee.kotle.player.databinding.ViewExoPlayerRootBinding
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel
import io.gitee.kotle.player.ui.view.exo.ExoPlayerViewConfig
import kotlinx.coroutines.CoroutineScope
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** An app screen (Material theme, as the speed dialog needs) showing test_ui_player: a 1000x500 px ExoRootView. */
fun uiActivity(): Pair<AppCompatActivity, TestUiPlayerBinding> {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
    val activity = controller.setup().get()
    val binding = TestUiPlayerBinding.inflate(activity.layoutInflater)
    return activity to binding
}

/** A player with its view config, holding one 2 s WAV written here (8 kHz, 16-bit mono silence). */
fun uiPlayer(activity: AppCompatActivity): ExoPlayerViewConfig<ExoPlayerModel> {
    val pcm = 8000 * 2 * 2
    val wav = File(activity.cacheDir, "ui_test.wav")
    wav.writeBytes(ByteBuffer.allocate(44 + pcm).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()).putInt(36 + pcm).put("WAVEfmt ".toByteArray()).putInt(16)
        putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        put("data".toByteArray()).putInt(pcm)
    }.array())
    val player = IPlayer.createByExoPlayer<ExoPlayerModel>(activity)
    player.prepareMedias(listOf(object : ExoPlayerModel {
        override suspend fun getPlayMedia(scope: CoroutineScope, player: IPlayer<MediaItem, *>) =
            MediaItem.fromUri(Uri.fromFile(wav))
    }))
    idleUntil { player.totalMs > 0 }
    return ExoPlayerViewConfig(player)
}

/** Advances the main looper (and the clock ExoPlayer's threads run on) until [done]. */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        if (done()) return
        idle(10)
        Thread.sleep(2)
    }
    throw AssertionError("condition not reached")
}

fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun View.touch(action: Int, x: Float, y: Float, downTime: Long = SystemClock.uptimeMillis()) =
    dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))

fun View.tap(x: Float = 500f, y: Float = 250f) {
    val t = SystemClock.uptimeMillis()
    touch(MotionEvent.ACTION_DOWN, x, y, t)
    touch(MotionEvent.ACTION_UP, x, y, t)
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
