/*
 * Checks that the time and speed texts inside ExoRootView follow the player. After a seek to 1500
 * ms and a 100 ms tick, the current time shows 00:01 and the total shows 00:02 for the 2 s WAV. A
 * speed change appears in the text immediately, with no tick needed.
 */
package io.gitee.kotle.player.ui

import io.gitee.kotle.player.iplayer.idleFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ExoRootView inflated from an app layout; its child views follow the player. */
@RunWith(RobolectricTestRunner::class)
class ExoRootViewTest {

    @Test
    fun exoRootView_childViewsShowTimesAndSpeedOfThePlayer() {
        val (_, binding, config) = shownUi()
        val player = config.player
        val v = binding.inner

        player.pauseMedia()
        player.seekPositionMs(1500)
        player.startTick(100)
        idleFor(250)
        assertEquals("00:01", v.exoRootCurrentMsText.text.toString())
        assertEquals("00:02", v.exoRootTotalMsText.text.toString())
        assertEquals("1.0", v.exoRootSpeedView.text.toString())

        player.playerSpeed = 1.5f
        assertEquals("1.5", v.exoRootSpeedView.text.toString())
        player.release()
    }
}
