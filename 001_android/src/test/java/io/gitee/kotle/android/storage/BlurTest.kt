/*
 * Tests BlurTransformation through both Coil and Glide on the same 20 × 20 test image, which is
 * black on the left and white on the right. assertBlurred checks that the edge turned grey and
 * whether a chosen pixel stayed black. That result depends on the blur radius.
 */
package io.gitee.kotle.android.storage

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import io.gitee.kotle.android.utils.BlurTransformation
import io.gitee.kotle.android.utils.glide.setImageByGlide
import io.gitee.kotle.android.utils.setImageByCoil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlurTest {
    private val file = writeTestImage()

    private fun ImageView.bitmap(): Bitmap {
        // Loads are asynchronous, so this waits until a drawable is set.
        waitMain { drawable != null }
        return (drawable as BitmapDrawable).bitmap
    }

    /** The black|white edge at x = 10 turns grey on both sides; [x] black is still black only past the radius. */
    private fun assertBlurred(bitmap: Bitmap, x: Int, stillBlack: Boolean) {
        assertEquals(20, bitmap.width)
        assertEquals(20, bitmap.height)
        val left = Color.red(bitmap.getPixel(9, 10))
        val right = Color.red(bitmap.getPixel(10, 10))
        // The red channel stands for grey: 1..127 and 128..254 exclude pure black (0) and pure
        // white (255).
        assertTrue("$left $right", left in 1..127 && right in 128..254)
        assertEquals(stillBlack, Color.red(bitmap.getPixel(x, 10)) == 0)
    }

    @Test
    fun blurThroughCoilAndGlide() {
        val small = shownImageView()
        small.setImageByCoil(file) { it.transformations(BlurTransformation(2)) }
        // Radius 2 does not reach x = 3, which is seven pixels from the edge, so it stays black.
        // Radius 20 spans it, so it greys.
        assertBlurred(small.bitmap(), 3, true)
        val large = shownImageView()
        large.setImageByGlide(file) { it.transform(BlurTransformation(20)) }
        assertBlurred(large.bitmap(), 3, false)
    }
}
