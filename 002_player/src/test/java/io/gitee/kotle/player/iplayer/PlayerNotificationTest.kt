/*
 * Checks that setPlayerNotification posts a notification under the given id and channel, showing
 * the model's title, and that it activates the media session. It also checks that the session's
 * playback state follows a pause and that stopPlayerNotification removes the notification. Both
 * checks read Robolectric's shadow NotificationManager.
 */
package io.gitee.kotle.player.iplayer

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerNotificationTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun notificationShowsModelUntilStopped() {
        val manager = context.getSystemService(NotificationManager::class.java)
        val player = IPlayer.createByExoPlayer<TestModel>(context)
        val l = EventListener().also { player.addListener(it) }
        player.prepareMedias(listOf(TestModel(wavItem(context.cacheDir, ms = 2000), title = "Song")))
        idleUntil { "STATE_READY" in l.events }
        var posted: Int? = null
        // The callback receives the id of the posted notification; its other two arguments are
        // ignored.
        player.setPlayerNotification(7, "music") { id, _, _ -> posted = id }
        idleUntil { posted == 7 }
        // The channel is created with the given string as both its id and its name.
        assertEquals("music", manager.getNotificationChannel("music").name)
        val notification = shadowOf(manager).getNotification(7)
        assertEquals("Song", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(player.mediaSessionCompat.isActive)
        // the session follows the player: paused at the start
        player.pauseMedia()
        player.seekPositionMs(0)
        // The session state is updated asynchronously, so the test waits for STATE_PAUSED.
        idleUntil { player.mediaSessionCompat.controller.playbackState.state == PlaybackStateCompat.STATE_PAUSED }
        player.stopPlayerNotification()
        // Idles 100 ms so the removal has run before the check.
        idleFor(100)
        assertNull(shadowOf(manager).getNotification(7))
        player.release()
    }
}
