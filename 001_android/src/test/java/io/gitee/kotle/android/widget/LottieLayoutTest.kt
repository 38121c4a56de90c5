/*
 * Checks that LottieLayout scales its animation view and the overlay views placed on it by one
 * factor: the layout width over the animation's width. The layout's height follows the animation's
 * aspect ratio, and overlays added after layout are placed at once.
 */
package io.gitee.kotle.android.widget

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import io.gitee.kotle.android.databinding.TestWidgetLottieBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LottieLayoutTest {

    private val View.box get() = Rect(left, top, right, bottom)

    @Test
    fun animationKeepsItsRatioAndOverlaysScaleWithIt() {
        lateinit var b: TestWidgetLottieBinding
        val activity = showInActivity { b = TestWidgetLottieBinding.inflate(LayoutInflater.from(it)); b.root }
        val layout = b.lottieLayout
        // a 600x300 animation in a 300px wide layout: everything at half size
        layout.setJsonAnimSize(600, 300)
        val badge = View(activity)
        // The scale is 300 / 600 = 0.5, so the animation is 300 × 150 and the layout 150 tall.
        // This overlay's width 100 and height 50 at x 200, y 100 halve to 50 × 25 at 100, 50.
        layout.setVirtualView(badge, 100, 50, 200, 100)
        idle()
        assertEquals(Rect(0, 0, 300, 150), layout.lottie.box)
        assertEquals(150, layout.height)
        assertEquals(Rect(100, 50, 150, 75), badge.box)

        // once laid out, overlays are placed at once; and they can be removed
        val star = View(activity)
        // A full 600 × 300 overlay at 0, 0 covers the whole 300 × 150 animation.
        layout.setVirtualView(star, 600, 300, 0, 0)
        idle()
        assertEquals(Rect(0, 0, 300, 150), star.box)
        layout.removeVirtualView(badge)
        assertNull(badge.parent)
    }
}
