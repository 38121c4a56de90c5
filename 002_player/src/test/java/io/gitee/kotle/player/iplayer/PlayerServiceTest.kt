/*
 * Runs a full media-browser round trip under Robolectric. The test builds TestPlayerService and
 * registers its onBind binder as the result of binding that component, then connects
 * PlayerServiceHelper to it. In order, it checks the root's empty child list, a custom action
 * echoed back, playback reaching STATE_READY and pausing on a noisy broadcast, and an inactive
 * session with no player listeners after destroy. Each asynchronous step is awaited with
 * idleUntil, which turns the main looper.
 */
package io.gitee.kotle.player.iplayer

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import io.gitee.kotle.player.iplayer.service.PlayerServiceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun serviceConnectsPlaysAndReleases() {
        val controller = Robolectric.buildService(TestPlayerService::class.java).create()
        val service = controller.get()
        // the system's part: binding the declared service hands its browser binder to the client
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, TestPlayerService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        )
        val helper = PlayerServiceHelper(app, TestPlayerService::class.java)
        helper.connect()
        // The block passed to requireConnected must still run after this early disconnect. If the
        // disconnect left the helper stuck, the test would fail with a timeout.
        helper.disconnect() // while connecting: a later connect still connects
        idleFor(100)
        var ran = false
        helper.requireConnected { ran = true }
        idleUntil { ran }
        assertTrue(helper.isConnected())
        var children: List<*>? = null
        helper.mediaBrowserCompat.subscribe(helper.mediaBrowserCompat.root, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, list: MutableList<MediaBrowserCompat.MediaItem>) {
                children = list
            }
        })
        idleUntil { children != null }
        assertEquals(0, children!!.size)

        var reply: Bundle? = null
        val sent = helper.sendCustomAction("ping", Bundle().apply { putString("k", "v") },
            object : MediaBrowserCompat.CustomActionCallback() {
                override fun onResult(action: String, extras: Bundle?, resultData: Bundle?) {
                    reply = resultData
                }
            })
        assertTrue(sent)
        idleUntil { reply != null }
        // TestPlayerService records each action name and sends the request extras back as the
        // result, so the reply carries k=v.
        assertEquals(listOf("ping"), service.actions)
        assertEquals("v", reply!!.getString("k"))

        service.player.prepareMedias(listOf(TestModel(wavItem(app.cacheDir, ms = 2000))))
        idleUntil { PlayerPlaybackState.STATE_READY in service.states }
        assertTrue(service.player.isPlaying)
        // This broadcast is what the system sends when audio output is about to change to the
        // speaker, for example when a headset is unplugged. Here the player is expected to stop
        // playing on it.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        idleUntil { !service.player.isPlaying }

        val session = service.player.mediaSessionCompat
        assertTrue(session.isActive)
        // destroy runs the service's onDestroy, after which the session must be inactive and the
        // player must hold no listeners.
        controller.destroy()
        assertFalse(session.isActive)
        assertTrue(service.player.listeners.isEmpty())
    }
}
