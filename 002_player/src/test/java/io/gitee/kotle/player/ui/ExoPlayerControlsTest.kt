/*
 * Checks the controls of a shown ExoRootView with a 2 s WAV loaded: the bar's auto-hide timing,
 * the speed dialog, and the lock button that disables gestures. Each test releases its player at
 * the end.
 */
package io.gitee.kotle.player.ui

import androidx.appcompat.app.AlertDialog
import io.gitee.kotle.player.iplayer.idleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Auto-hiding bars, the speed dialog and the lock. */
@RunWith(RobolectricTestRunner::class)
class ExoPlayerControlsTest {

    @Test
    fun barsHideAfterDelayAndShowOnTap_speedDialogSetsPlayerSpeed() {
        val (_, binding, config) = shownUi()
        val v = binding.inner
        val bar = v.exoRootBarLayout

        binding.testUiRoot.tap(); idleFor(400)
        // After the tap the bar is still fully shown at 3.4 s, and by 4.9 s it has slid down by
        // its own height. This bounds the hide delay between those two times.
        idleFor(3000)
        assertEquals(0f, bar.translationY, 0f)
        idleFor(1500)
        assertEquals(bar.height.toFloat(), bar.translationY, 0f)
        binding.testUiRoot.tap(); idleFor(1000)
        assertEquals(0f, bar.translationY, 0f)

        v.exoRootSpeedView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item index 2 of the speed list is expected to be the 2x speed.
        dialog.listView.performItemClick(null, 2, 0)
        idleFor(10)
        assertEquals(2f, config.player.playerSpeed, 0f)
        assertEquals("2.0", v.exoRootSpeedView.text.toString())
        assertFalse(dialog.isShowing)
        assertEquals(true, config.singleTapConfirmed.value)
        config.player.release()
    }

    @Test
    fun lock_disablesGestures_showsOnTouchFor3s_unlockRestores() {
        val (activity, binding, config) = shownUi()
        val lock = binding.inner.exoRootLockView
        assertEquals(android.R.drawable.star_on, shadowOf(lock.drawable).createdFromResId)

        lock.performClick()
        assertEquals(android.R.drawable.star_off, shadowOf(lock.drawable).createdFromResId)
        assertFalse(lock.isShown)
        binding.testUiRoot.drag(250f, 350f, 250f, 150f)
        // While locked, a vertical drag on the left half leaves the window brightness at -1, the
        // value that means no override. The same touch still brings the lock button back for about
        // 3 s.
        assertEquals(-1f, activity.window.attributes.screenBrightness, 0f)
        assertTrue(lock.isShown)
        idleFor(3100)
        assertFalse(lock.isShown)

        lock.performClick()
        assertEquals(true, config.gestureEnable.value)
        assertTrue(lock.isShown)
        assertEquals(android.R.drawable.star_on, shadowOf(lock.drawable).createdFromResId)
        config.player.release()
    }
}
