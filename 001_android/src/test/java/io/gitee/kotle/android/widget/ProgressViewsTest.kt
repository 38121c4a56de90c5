/*
 * Robolectric tests for the progress widgets and the tab layout, all reached through one inflated
 * view binding. Each test calls show() first, so the views are attached to a live activity and
 * laid out before anything is drawn or measured. Drawing goes into a RecordingCanvas, whose
 * ordered list of calls is compared with the expected rectangles, colours, layer flags and arc
 * angles. The expected sizes and colours follow the attributes the layout gives each view.
 */
package io.gitee.kotle.android.widget

import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.LayoutInflater
import io.gitee.kotle.android.databinding.TestWidgetProgressBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressViewsTest {

    /**
     * Assigned inside show(); any test that touches it before calling show() fails with an
     * uninitialized lateinit error.
     */
    private lateinit var b: TestWidgetProgressBinding

    private fun show() {
        showInActivity { b = TestWidgetProgressBinding.inflate(LayoutInflater.from(it)); b.root }
    }

    @Test
    fun progressTextSplitsTextColourAtTheProgress() {
        show()
        val canvas = RecordingCanvas()
        b.progressText.draw(canvas)
        val bar = RectF(2f, 2f, 51f, 38f) // (200 - 2 * 2) * 0.25 + 2
        // Destructuring takes the first four recorded calls in order (background, bar, text,
        // overlay), so a change in the widget's draw order fails here.
        val (bg, progress, text, overText) = canvas.calls
        assertEquals(DrawCall("roundRect", RectF(0f, 0f, 200f, 40f), 0xff888888.toInt(), false), bg)
        assertEquals(DrawCall("roundRect", bar, Color.GREEN, false), progress)
        assertEquals("50%" to Color.BLACK, text.text to text.color)
        // The text is drawn at x = 100, which is half of the 200-wide view.
        assertEquals(100f, text.rect!!.left, 0f)
        // in a layer of its own, the part of the text over the bar is painted progressTextColor
        assertEquals(DrawCall("roundRect", bar, Color.WHITE, true), overText)
        // Exactly one saveLayer call, so the colour of the text over the bar is composited in a
        // single layer.
        assertEquals(1, canvas.layers)
    }

    @Test
    fun progressTextMeasuresAndAnimates() {
        show()
        val wrap = b.wrapText
        val paint = Paint().apply { textSize = 20f }
        // Expected width is the measured text plus horizontal insets of 5 and 3 on each side,
        // truncated to Int.
        assertEquals((paint.measureText("downloading") + 5 * 2 + 3 * 2).toInt(), wrap.width)
        val fm = paint.fontMetrics
        // Expected height is the font's descent minus its ascent, plus 16 of vertical insets,
        // truncated to Int.
        assertEquals((fm.descent - fm.ascent + 16).toInt(), wrap.height)
        // no bgColor: no background drawn
        assertEquals(Color.GREEN, RecordingCanvas().also { wrap.draw(it) }.calls.first().color)

        wrap.smoothProgress(0.9f, text = "90%")
        // Advances looper time by 300 ms so the smooth animation reaches its target before the
        // asserts.
        idle(300)
        assertEquals(0.9f, wrap.progress, 0f)
        assertEquals("90%", wrap.progressText)
        // With isSmooth = false the value is set at once, with no idling needed.
        wrap.smoothProgress(0.1f, isSmooth = false)
        assertEquals(0.1f, wrap.progress, 0f)
        wrap.setProgressAndText(0.6f, "60%")
        assertEquals(0.6f to "60%", wrap.progress to wrap.progressText)
    }

    @Test
    fun ringDrawsBackgroundCircleThenProgressArc() {
        show()
        b.ring.ringBackgroundColor = Color.GRAY
        b.ring.ringColor = Color.RED
        b.ring.ringProgressRatio = 0.25f
        val canvas = RecordingCanvas()
        b.ring.draw(canvas)
        val inside = RectF(3f, 3f, 97f, 97f) // ringWidth 3dp
        // The background is a full 360-degree sweep from 0; the progress arc starts at -90 (the
        // top) and sweeps 0.25 * 360 = 90 degrees.
        assertEquals(listOf(
            DrawCall("arc", inside, Color.GRAY, false, angles = 0f to 360f),
            DrawCall("arc", inside, Color.RED, false, angles = -90f to 90f)
        ), canvas.calls)
    }

    @Test
    fun tabLayoutFollowsViewPager2() {
        show()
        val pages = Pages(3)
        b.pager.adapter = pages
        // The callback runs once per adapter position, so the tabs are labelled T0, T1 and T2.
        b.tabs.attachViewPager2(b.pager) { tab, position -> tab.text = "T$position" }
        assertEquals(listOf("T0", "T1", "T2"), (0 until b.tabs.tabCount).map { b.tabs.getTabAt(it)!!.text })
        b.tabs.getTabAt(2)!!.select()
        // Lets the pager's posted page change run before its current item is checked.
        idle()
        assertEquals(2, b.pager.currentItem)
        b.pager.setCurrentItem(1, false)
        idle()
        assertEquals(1, b.tabs.selectedTabPosition)
        // autoRefresh: tabs follow the adapter's data
        pages.count = 4
        // Only the adapter is notified and attachViewPager2 is not called again, yet the tab count
        // grows to 4.
        pages.notifyItemInserted(3)
        assertEquals(4, b.tabs.tabCount)
    }
}
