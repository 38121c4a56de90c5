/*
 * Checks the font helpers on TextView and Paint, and the text-centring helpers used by
 * CenterTextDrawable. Fonts load from the app assets or from a file holding the same font. The
 * test compares Typeface instances to show that each path yields one shared object. The centring
 * part measures with a 20 px TextPaint, then draws the drawable on a canvas that records each
 * call.
 */
package io.gitee.kotle.android.widget

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import io.gitee.kotle.android.drawable.CenterTextDrawable
import io.gitee.kotle.android.widget.helper.getTextCenterX
import io.gitee.kotle.android.widget.helper.getTextCenterY
import io.gitee.kotle.android.widget.helper.setFontFromAssets
import io.gitee.kotle.android.widget.helper.setFontFromFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FontHelperTest {

    /** Roboto numbers (from ExoPlayer UI), shipped as the app's asset and as a file */
    private val fontAsset = "test_widget_font.ttf"
    /**
     * The path is relative to the module directory in which the unit tests run, and the file holds
     * the same font as the asset.
     */
    private val fontFile = File("src/test/assets/$fontAsset")

    @Test
    fun fontsFromAssetsAndFileOnTextViewAndPaint() {
        val tv = TextView(RuntimeEnvironment.getApplication())
        tv.setFontFromAssets(fontAsset)
        val fromAssets = tv.typeface
        // The loaded face must differ from the default one.
        assertNotEquals(Typeface.DEFAULT, fromAssets)
        // one Typeface per path, shared by views and paints
        assertSame(fromAssets, Paint().apply { setFontFromAssets(fontAsset) }.typeface)

        tv.setFontFromFile(fontFile.path)
        val fromFile = tv.typeface
        // A file path is a separate key from the asset name, so the same font gives a different
        // Typeface.
        assertNotSame(fromAssets, fromFile)
        assertSame(fromFile, Paint().apply { setFontFromFile(fontFile) }.typeface)

        // null paths leave the font alone; a missing asset throws and changes nothing
        tv.setFontFromAssets(null)
        // The cast picks the File overload of setFontFromFile.
        tv.setFontFromFile(null as File?)
        assertThrows(RuntimeException::class.java) { tv.setFontFromAssets("missing.ttf") }
        // After the null calls and the failed asset, the view still holds the file's typeface.
        assertSame(fromFile, tv.typeface)
    }

    @Test
    fun textCentreHelpersAndCenterTextDrawable() {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 20f }
        val fm = paint.fontMetrics
        val y = paint.getTextCenterY(100f)
        // The glyph box runs from y + top to y + bottom, with top negative. A baseline y centred
        // in 100 puts the box's middle at 50.
        assertEquals(50f, (y + fm.top + y + fm.bottom) / 2, 0.01f)
        val x = paint.getTextCenterX(100f, "12:34")
        // The text starts at x, so its middle, x + width / 2, lands at 50.
        assertEquals(50f, x + paint.measureText("12:34") / 2, 0.01f)
        // The Int overload must give the Float result truncated to an int.
        assertEquals(x.toInt(), paint.getTextCenterX(100, "12:34"))

        val drawable = CenterTextDrawable().apply {
            textColor = Color.RED
            bounds = Rect(0, 0, 100, 40)
        }
        val canvas = RecordingCanvas()
        drawable.draw(canvas)
        // With no text set, drawing makes no canvas call.
        assertTrue(canvas.calls.isEmpty())
        drawable.text = "12:34"
        drawable.draw(canvas)
        val call = canvas.calls.single()
        assertEquals("12:34", call.text)
        assertEquals(Color.RED, call.color)
        // The one call draws at the helpers' centre for the 100 × 40 bounds, in the chosen colour.
        // The default text size is 16.
        assertEquals(drawable.paint.getTextCenterX(100f, "12:34"), call.rect!!.left, 0f)
        assertEquals(drawable.paint.getTextCenterY(40f), call.rect!!.top, 0f)
        assertEquals(16f, drawable.textSize, 0f)
    }
}
