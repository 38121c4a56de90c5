/*
 * Robolectric tests of the divider setup. The gap after each row must match the divider size and
 * the last-item rule, across a concat adapter, after scrolling and for horizontal lists, and
 * onDraw must paint at the expected rectangle.
 */
package io.gitee.kotle.android.adapter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.gitee.kotle.android.adapter.decoration.LinearLayoutManagerDivider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecorationTest {

    /**
     * The decoration space below a row, or to its right in horizontal lists; the row must be laid
     * out.
     */
    private fun RecyclerView.gapAfter(position: Int): Int {
        val lm = layoutManager as LinearLayoutManager
        val row = lm.findViewByPosition(position)!!
        return if (lm.orientation == RecyclerView.VERTICAL) lm.getBottomDecorationHeight(row)
        else lm.getRightDecorationWidth(row)
    }

    @Test
    fun concatListWithDividersScrollsToAnOffset() {
        val rv = hostRecyclerView()
        val head = recyclerViewAdapter(TextHolder::class.java).apply { refreshList(listOf("head")) }
        val body = recyclerViewAdapter(TextHolder::class.java).apply { refreshList((0 until 30).map { "$it" }) }
        rv.adapter = recyclerViewConcatAdapter(head, body)
        rv.addDividingWithLinearLayoutManager(4, Color.RED)
        idle()
        // One head item plus 30 body items.
        assertEquals(31, rv.adapter!!.itemCount)
        // The head row is last in its own adapter, yet it still gets the 4 px gap, so the
        // last-item rule follows the combined list.
        assertEquals(4, rv.gapAfter(0))

        rv.scrollToPositionWithOffset(20, 10)
        idle()
        val row = rv.layoutManager!!.findViewByPosition(20)!!
        assertEquals(10, row.top)
        // Combined position 20 is body item "19", because the head fills position 0.
        assertEquals("19", (rv.getChildViewHolder(row) as TextHolder).mBinding.adapterText.text)

        val animator = DefaultItemAnimator()
        rv.itemAnimator = animator
        // Checked on the animator just set, so the call must act on the current itemAnimator.
        rv.setSupportsChangeAnimations(false)
        assertFalse(animator.supportsChangeAnimations)
    }

    @Test
    fun dividerSkipsTheLastItemUnlessAskedAndKeepsItsMargins() {
        val rv = hostRecyclerView()
        val adapter = recyclerViewAdapter(TextHolder::class.java).apply { refreshList(listOf("a", "b")) }
        rv.adapter = adapter
        rv.addDividingWithLinearLayoutManager(3, Color.RED, startMargin = 5, endMargin = 7)
        idle()
        // With two items, only row 0 gets the 3 px gap; the last row gets none.
        assertEquals(listOf(3, 0), listOf(rv.gapAfter(0), rv.gapAfter(1)))
        val drawn = mutableListOf<Rect>()
        // Records each drawRect(RectF, Paint) call, the only drawing this test counts.
        val canvas = object : Canvas() {
            override fun drawRect(rect: RectF, paint: Paint) {
                drawn += Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
            }
        }
        rv.getItemDecorationAt(0).onDraw(canvas, rv, RecyclerView.State())
        // Traced through onDraw: row a's decorated bottom is 53, so the divider spans 53 - 3 = 50
        // to 53, and from 0 + 5 to width - 0 - 7. Row b is last and draws nothing.
        assertEquals(listOf(Rect(5, 50, rv.width - 7, 53)), drawn)

        rv.removeItemDecorationAt(0)
        rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, false)
        adapter.refreshList(listOf("a"))
        // One horizontal item with drawLastDivider set gets a 3 px gap to its right.
        rv.addDividingWithLinearLayoutManager(3, Color.RED, orientation = RecyclerView.HORIZONTAL, drawLastDivider = true)
        idle()
        assertEquals(3, rv.gapAfter(0))
        // the orientation left at its default: the divider still takes the horizontal list's size
        rv.removeItemDecorationAt(0)
        rv.addDividingWithLinearLayoutManager(3, Color.RED, drawLastDivider = true)
        idle()
        assertEquals(3, rv.gapAfter(0))
    }
}
