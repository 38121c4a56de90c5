/*
 * Drives touch sequences on the 1000x500 ExoRootView from shownUi. It checks their effects on
 * window brightness, music volume, seek position, play state and speed, plus the centre hint shown
 * during each drag. Assertions inside a drag's beforeUp block see the state while the finger is
 * still down. The last test calls setVolume on a plain View to check how it carries fractions and
 * clamps.
 */
package io.gitee.kotle.player.ui

import android.media.AudioManager
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import io.gitee.kotle.player.iplayer.idleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Gestures on the player's gesture layout, with the centre hints. */
@RunWith(RobolectricTestRunner::class)
class ExoPlayerGestureTest {

    @Test
    fun gestures_brightnessVolumeSeekDoubleTapSingleTapLongPress() {
        val (activity, binding, config) = shownUi()
        val player = config.player
        val root = binding.testUiRoot
        val v = binding.inner
        val hint = v.exoRootCenterHintText
        // A system brightness of 128 of 255 is read as about 0.5, which is where the first drag
        // starts.
        Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        val audio = activity.getSystemService(AudioManager::class.java)!!
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)

        // left half, up by 40% of the height: brightness 0.5 -> 0.9
        root.drag(250f, 350f, 250f, 150f) { assertEquals("亮度 90%" to true, hint.text.toString() to hint.isShown) }
        assertEquals(0.9f, activity.window.attributes.screenBrightness, 0.01f)
        assertFalse(hint.isShown)
        // right half, up by 40%: volume 5 -> 11 of 15
        root.drag(750f, 350f, 750f, 150f) { assertEquals("音量 73%", hint.text.toString()) }
        // 0.4 of the height maps to 0.4 × 15 = 6 steps, so 5 + 6 = 11, shown as 11/15 = 73%.
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // to the right by a quarter of the width: 500 ms -> half of 2000 ms, seeking on release
        player.pauseMedia()
        player.seekPositionMs(500)
        // While the finger is down, the hint and progress bar preview the target, but currentMs
        // stays at 500 until ACTION_UP.
        root.drag(300f, 250f, 550f, 250f) {
            assertEquals("00:01" to "进度 50%", v.exoRootCurrentMsText.text.toString() to hint.text.toString())
            assertEquals(50 to View.VISIBLE, v.exoRootCenterHintProgressBar.run { progress to visibility })
            assertEquals(500L, player.currentMs)
        }
        assertEquals(1000L, player.currentMs)
        assertFalse(v.exoRootCenterHintProgressBar.isShown)
        // double tap toggles play, a single tap toggles the bars
        root.tap(); idleFor(100); root.tap()
        assertTrue(player.isPlaying)
        idleFor(400)
        root.tap(); idleFor(400)
        assertEquals(true, config.singleTapConfirmed.value)
        // long press plays at 3x while held
        val t = SystemClock.uptimeMillis()
        root.touch(MotionEvent.ACTION_DOWN, 500f, 250f, t)
        idleFor(600)
        assertEquals(3f, player.playerSpeed, 0f)
        root.touch(MotionEvent.ACTION_UP, 500f, 250f, t)
        assertEquals(1f, player.playerSpeed, 0f)
        player.release()
    }

    @Test
    fun touchInMarginIgnored_brightnessClampedToZeroOne_nonActivityLeavesIt() {
        val (activity, binding, config) = shownUi()
        Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)

        // The drag starts at y=30, inside the top margin, so it is ignored and brightness stays at
        // -1.
        binding.testUiRoot.drag(250f, 30f, 250f, 230f)
        assertEquals(-1f, activity.window.attributes.screenBrightness, 0f)
        assertEquals(1f, activity.setScreenBrightnessSlide(5f), 0f)
        assertEquals(0f, activity.setScreenBrightnessSlide(-5f), 0f)
        // A context that is not an Activity has no window to change, and the call returns 0.
        assertEquals(0f, View(activity.applicationContext).setScreenBrightnessSlide(0.3f), 0f)
        config.player.release()
    }

    @Test
    fun setVolume_carriesFractionsBothWays_clampsAtZeroAndMax() {
        val (activity, _) = uiActivity()
        val audio = activity.getSystemService(AudioManager::class.java)!!
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        val view = View(activity)
        // 1.5 steps per call: 7 -> 8 -> 10, and back down the same way
        view.setVolume(0.1f)
        // 0.1 of 15 steps is 1.5 steps, and the volume only takes whole steps. The first call
        // lands on 8 and carries 0.5, and the second adds 1.5 + 0.5 to reach 10.
        assertEquals(10f / 15, view.setVolume(0.1f), 0.001f)
        view.setVolume(-0.1f)
        assertEquals(7f / 15, view.setVolume(-0.1f), 0.001f)
        assertEquals(0f, view.setVolume(-2f), 0f)
        assertEquals(1f, view.setVolume(2f), 0f)
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
