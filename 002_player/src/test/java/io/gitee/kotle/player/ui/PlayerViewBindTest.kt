/*
 * Tests bindPlayerView and ExoPlayerTextureView on the 1000x500 test layout. bindPlayerView
 * registers the root and four child views as player listeners and reports foreground changes
 * through its callback. By default it waits for attachment and undoes the binding on detach, while
 * the immediate form binds at once without duplicates on re-attach. The texture tests feed video
 * sizes to the player as a Player.Listener and read back the TextureView's layout and scale.
 */
package io.gitee.kotle.player.ui

import android.view.ViewGroup
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize
import io.gitee.kotle.player.iplayer.idleFor
import io.gitee.kotle.player.ui.view.exo.ExoPlayerTextureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Views follow a player while shown; the texture is sized from the video size. */
@RunWith(RobolectricTestRunner::class)
class PlayerViewBindTest {

    @Test
    fun bindPlayerView_registersPlayerViewsWhileShown_textureFollowsVideoSize() {
        val (activity, binding) = uiActivity()
        val config = uiPlayer(activity)
        val player = config.player
        val shown = mutableListOf<Boolean>()
        binding.root.bindPlayerView(config) { _, _, foreground -> shown += foreground }
        // Nothing is registered before the layout is attached to a window.
        assertTrue(player.listeners.isEmpty())

        activity.setContentView(binding.root)
        idleFor(10)
        val v = binding.inner
        assertEquals(
            setOf(binding.testUiRoot, v.exoRootTextureView, v.exoRootCurrentMsText, v.exoRootTotalMsText, v.exoRootSpeedView),
            player.listeners.toSet()
        )
        // a square video fits inside the 1000x500 view
        (player as Player.Listener).onVideoSizeChanged(VideoSize(1000, 1000))
        val lp = v.exoRootTextureView.textureView.layoutParams
        // Fitting 1000x1000 into 1000x500 is limited by the height: 500/1000 = 0.5, giving
        // 500x500.
        assertEquals(500 to 500, lp.width to lp.height)

        (binding.root.parent as ViewGroup).removeAllViews()
        assertTrue(player.listeners.isEmpty())
        // distinct lets the callback fire more than once per state while still checking that shown
        // came before hidden.
        assertEquals(listOf(true, false), shown.distinct())
        player.release()
    }

    @Test
    fun textureScaleModes_cropScalesUp_fitXyFills_insideFitsWideVideo() {
        val (_, binding, config) = shownUi()
        val view = binding.inner.exoRootTextureView
        val texture = view.textureView
        val feed = { w: Int, h: Int -> (config.player as Player.Listener).onVideoSizeChanged(VideoSize(w, h)) }

        feed(1000, 1000)
        view.scaleType = ExoPlayerTextureView.CENTER_CROP
        assertEquals(500 to 500, texture.layoutParams.width to texture.layoutParams.height)
        // CENTER_CROP keeps the fitted 500x500 layout and scales it by 1000/500 = 2 to cover the
        // width.
        assertEquals(2f, texture.scaleX, 0f)
        view.scaleType = ExoPlayerTextureView.FIT_XY
        assertEquals(-1 to -1, texture.layoutParams.width to texture.layoutParams.height)
        assertEquals(1f, texture.scaleY, 0f)
        view.scaleType = ExoPlayerTextureView.CENTER_INSIDE
        feed(400, 100)
        // A 4:1 video is limited by the width: 1000 wide and 1000/4 = 250 high.
        assertEquals(1000 to 250, texture.layoutParams.width to texture.layoutParams.height)
        feed(0, 0) // an unknown size keeps the last layout
        assertEquals(1000 to 250, texture.layoutParams.width to texture.layoutParams.height)
        config.player.release()
    }

    @Test
    fun immediateBind_bindsOnce_detachDropsObservers_reattachBindsAgain() {
        val (activity, binding) = uiActivity()
        val config = uiPlayer(activity)
        val shown = mutableListOf<Boolean>()
        binding.root.bindPlayerView(config, true) { p, _, fg -> if (p === binding.testUiRoot) shown += fg }
        assertEquals(5, config.player.listeners.size)
        activity.setContentView(binding.root)
        val content = binding.root.parent as ViewGroup
        content.removeAllViews()
        assertFalse(config.singleTapConfirmed.hasObservers() || config.gestureEnable.hasObservers())
        content.addView(binding.root)
        // Across attach, detach and attach, the callback reports true, false, true while the
        // listener count stays 5, so re-attaching registers nothing twice.
        assertEquals(listOf(true, false, true), shown)
        assertEquals(5, config.player.listeners.size)
        config.player.release()
    }
}
