/*
 * Checks audio focus handling through Robolectric's shadow AudioManager. The test reads the last
 * focus request the player made and calls its listener by hand to simulate loss and gain. It then
 * sets the response for the next request to check that refused focus blocks play, and that
 * disabling focus skips the request.
 */
package io.gitee.kotle.player.iplayer

import android.content.Context
import android.media.AudioManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioFocusTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun focusLossPausesGainResumes() {
        val audio = shadowOf(context.getSystemService(AudioManager::class.java))
        val player = IPlayer.createByExoPlayer<TestModel>(context)
        val l = EventListener().also { player.addListener(it) }
        // Enabled before prepare so that the first autoplay asks for focus.
        player.setAudioForceEnable(true)
        player.prepareMedias(listOf(TestModel(wavItem(context.cacheDir, ms = 2000))))
        idleUntil { "STATE_READY" in l.events }
        // This is the request made when autoplay started; its listener is the player's focus
        // callback.
        val request = audio.lastAudioFocusRequest
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint)
        // A transient loss pauses at once; the assert that follows runs without idling.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(player.isPlaying)
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(player.isPlaying)
        assertTrue("focus:${AudioManager.AUDIOFOCUS_LOSS_TRANSIENT}" in l.events)

        // refused focus: play does not start
        player.pauseMedia()
        // The next focus request is answered FAILED, so playMedia leaves the player paused.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        player.playMedia()
        assertFalse(player.isPlaying)
        // disabled: no focus is asked for
        player.setAudioForceEnable(false)
        // With focus disabled, play starts without any focus request.
        player.playMedia()
        assertTrue(player.isPlaying)
        player.release()
    }
}
