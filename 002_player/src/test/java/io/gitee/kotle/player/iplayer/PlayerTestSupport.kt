/*
 * Provides shared fixtures for the player tests. wavBytes and wavItem generate a WAV file and wrap
 * it as a local MediaItem. TestModel hands that item to the player, optionally after a delay, and
 * EventListener logs callbacks as short strings. Two helpers advance Robolectric's paused main
 * looper, and tests poll with idleUntil until the expected state or event appears.
 */
package io.gitee.kotle.player.iplayer

import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.MediaItem
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerListener
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** A mono 16-bit 8 kHz PCM WAV of [ms] milliseconds (a 440 Hz tone). */
fun wavBytes(ms: Int = 300): ByteArray {
    // At 8 kHz there are 8 samples per millisecond, so 300 ms gives 2400 samples of 2 bytes each
    // after the 44-byte header.
    val samples = 8 * ms
    val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data, for
    // example 36 + 4800 for 300 ms.
    b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
    // This is the fmt chunk: length 16, PCM format 1, one channel, 8000 Hz, byte rate 8000 × 2 =
    // 16000, block align 2 and 16 bits per sample.
    b.putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
    b.put("data".toByteArray()).putInt(samples * 2)
    repeat(samples) { b.putShort((Math.sin(it * 2 * Math.PI * 440 / 8000) * 8000).toInt().toShort()) }
    return b.array()
}

/**
 * The file is overwritten on each call, so reusing the default name in the same directory replaces
 * the earlier tone.
 */
fun wavItem(dir: File, name: String = "a.wav", ms: Int = 300): MediaItem =
    MediaItem.fromUri(Uri.fromFile(File(dir, name).apply { writeBytes(wavBytes(ms)) }))

class TestModel(
    val item: MediaItem?,
    val cached: Boolean = false,
    val title: String? = null,
    val delayMs: Long = 0
) : ExoPlayerModel {
    override suspend fun getPlayMedia(scope: CoroutineScope, player: IPlayer<MediaItem, *>) = item.also { delay(delayMs) }
    override suspend fun getCacheMedia(scope: CoroutineScope, player: IPlayer<MediaItem, *>) =
        if (cached) item else null
    override fun getCurrentContentTitle(player: IPlayer<MediaItem, *>) = title
}

/** Records the events a listener gets, as short strings. */
class EventListener : ExoPlayerListener<TestModel> {
    val events = mutableListOf<String>()
    override fun onModelChange(player: IPlayer<MediaItem, TestModel>, lastModel: TestModel?) { events += "model" }
    override fun onStartPrepareMedia(player: IPlayer<MediaItem, TestModel>) { events += "start" }
    override fun onSuccessPrepareMedia(player: IPlayer<MediaItem, TestModel>) { events += "success" }
    override fun onPlaybackStateChanged(player: IPlayer<MediaItem, TestModel>, state: PlayerPlaybackState) { events += state.name }
    override fun onPlayWhenReadyChanged(player: IPlayer<MediaItem, TestModel>, playWhenReady: Boolean, reason: PlayerPlayWhenReady) { events += "pwr:$playWhenReady" }
    override fun onError(player: IPlayer<MediaItem, TestModel>, exception: Throwable) { events += "error:${exception.javaClass.simpleName}" }
    override fun onSpeedChange(player: IPlayer<MediaItem, TestModel>, speed: Float) { events += "speed:$speed" }
    override fun onAudioFocusChange(player: IPlayer<MediaItem, TestModel>, focusChange: Int) { events += "focus:$focusChange" }
}

fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Advances the main looper (and with it the clock ExoPlayer's playback thread waits on) until [done]. */
fun idleUntil(done: () -> Boolean) {
    // The 20 s limit is measured in wall-clock time, not looper time. A condition that never
    // becomes true fails with "timed out" instead of looping forever.
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(1)
    }
}
