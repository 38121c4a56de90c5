/*
 * Inflates a test layout of the library's background views and reads back the drawables their XML
 * attributes produce. These include a ripple over a state-coloured shape, per-corner radii and
 * ovals without a ripple, ripple masks, a background kept from XML, and shapeable image corners.
 * Each test inflates again, so the shared binding field points at views in the newest activity.
 */
package io.gitee.kotle.android.widget

import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import io.gitee.kotle.android.databinding.TestWidgetBackgroundBinding
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundViewsTest {

    /**
     * Set by inflate, which every test calls before touching it.
     */
    private lateinit var b: TestWidgetBackgroundBinding

    private fun inflate() {
        showInActivity { b = TestWidgetBackgroundBinding.inflate(LayoutInflater.from(it)); b.root }
    }

    @Test
    fun stateColoursCornersStrokeAndAlphaFromXml() {
        inflate()
        val ripple = b.states.background as RippleDrawable
        // There is no mask layer, so the ripple is bounded by its shape layer alone.
        assertNull(ripple.findDrawableByLayerId(android.R.id.mask))
        val shape = ripple.getDrawable(0) as GradientDrawable
        val colors = shape.color!!
        val pressed = android.R.attr.state_pressed
        val enabled = android.R.attr.state_enabled
        // The colour state list gives the pressed-and-enabled set, the empty set and the
        // enabled-only set three distinct colours, and the empty set falls to the default.
        assertEquals(0xff00ff00.toInt(), colors.getColorForState(intArrayOf(pressed, enabled), 0))
        assertEquals(0xff888888.toInt(), colors.getColorForState(intArrayOf(), 0))
        assertEquals(0xff0000ff.toInt(), colors.getColorForState(intArrayOf(enabled), 0))
        // A corner radius of 8, a 3 px red stroke and an alpha of 127 also come from the XML.
        assertEquals(8f, shape.cornerRadius, 0f)
        assertEquals(3, shadowOf(shape).strokeWidth)
        assertEquals(Color.RED, shadowOf(shape).strokeColor)
        assertEquals(127, shape.alpha)
    }

    @Test
    fun cornersShapeRippleMaskAndExistingBackground() {
        inflate()
        // per-corner sizes, shape and a 0~255 alpha without ripple: a plain GradientDrawable
        val corners = b.corners.background as GradientDrawable
        // cornerRadii holds x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // top-left is 4 and bottom-right is 6.
        assertArrayEquals(floatArrayOf(4f, 4f, 0f, 0f, 6f, 6f, 0f, 0f), corners.cornerRadii, 0f)
        assertEquals(GradientDrawable.OVAL, corners.shape)
        assertEquals(128, corners.alpha)
        // ripple only: the mask takes the shape, or is left out for an unbounded ripple
        val mask = (b.shapeRipple.background as RippleDrawable).findDrawableByLayerId(android.R.id.mask)
        assertEquals(GradientDrawable.OVAL, (mask as GradientDrawable).shape)
        assertTrue(b.shapeRipple.hasFixedSize())
        // An unbounded ripple has no mask and so no layers at all.
        assertEquals(0, (b.unbounded.background as RippleDrawable).numberOfLayers)
        // a background given in XML is kept under the ripple, the other attributes are ignored
        val kept = (b.keep.background as RippleDrawable).getDrawable(0)
        assertEquals(0xff123456.toInt(), (kept as ColorDrawable).color)
    }

    @Test
    fun shapeableImageCircleAndRoundRadius() {
        inflate()
        val bounds = RectF(0f, 0f, 100f, 40f)
        // isCircle wins over roundRadius: half of the short side
        assertEquals(20f, b.circle.shapeAppearanceModel.topLeftCornerSize.getCornerSize(bounds), 0f)
        // roundRadius alone gives the bottom-right corner 7, and the view's background keeps its
        // green colour.
        assertEquals(7f, b.round.shapeAppearanceModel.bottomRightCornerSize.getCornerSize(bounds), 0f)
        assertEquals(Color.GREEN, (b.round.background as GradientDrawable).color!!.defaultColor)
    }
}
