/*
 * Builds a vertical ViewPager2 whose pages each wrap a horizontal scroller in
 * NestedScrollableCompat. The test sends the same diagonal drag to the pager and checks which view
 * takes it. While the child can scroll, the child scrolls and the pager stays idle. When the
 * compat's ratio is 0 or the child cannot scroll, the pager starts dragging.
 */
package io.gitee.kotle.android.widget

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import io.gitee.kotle.android.databinding.TestWidgetNestedBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NestedScrollableCompatTest {

    /**
     * The binding of the first page created; page reads it and fails if no page has been built.
     */
    private var first: TestWidgetNestedBinding? = null
    private val page get() = first!!

    /** A vertical ViewPager2 whose pages hold a horizontal scroller inside NestedScrollableCompat. */
    private fun showPager(): ViewPager2 {
        // Cleared so that a second pager in the same test records its own first page.
        first = null
        lateinit var pager: ViewPager2
        showInActivity { activity ->
            pager = ViewPager2(activity).apply {
                orientation = ViewPager2.ORIENTATION_VERTICAL
                adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                        val binding = TestWidgetNestedBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                        // ViewPager2 may create more than one holder, so only the first one, the
                        // page shown at the start, is kept.
                        if (first == null) first = binding
                        return object : RecyclerView.ViewHolder(binding.root) {}
                    }
                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                    override fun getItemCount() = 2
                }
            }
            pager
        }
        return pager
    }

    /**
     * A diagonal drag (dx -40, dy -35 a step): enough for the pager (paging slop) to take it at
     * the first move, unless NestedScrollableCompat keeps it for the child.
     */
    private fun ViewPager2.drag() {
        val t = SystemClock.uptimeMillis()
        // Step i puts the finger 40 px left and 35 px up per step from 200, 200, 10 ms apart. Each
        // step is mostly horizontal but also vertical.
        fun send(action: Int, i: Int) =
            dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 200f - 40 * i, 200f - 35 * i, 0))
        send(MotionEvent.ACTION_DOWN, 0)
        (1..3).forEach { send(MotionEvent.ACTION_MOVE, it) }
    }

    @Test
    fun childKeepsTheGestureWhileItCanScroll() {
        val pager = showPager()
        pager.drag()
        // Dragging left scrolls the child's content, so scrollX grows while the pager never leaves
        // idle.
        assertTrue(page.scroller.scrollX > 0)
        assertEquals(ViewPager2.SCROLL_STATE_IDLE, pager.scrollState)
    }

    @Test
    fun pagerTakesTheGestureWhenOffOrWhenTheChildCannotScroll() {
        val pager = showPager()
        // With a ratio of 0 the compat is off, so the pager takes the drag and the child does not
        // move.
        page.root.thresholdRatio = 0f
        pager.drag()
        assertEquals(0, page.scroller.scrollX)
        assertEquals(ViewPager2.SCROLL_STATE_DRAGGING, pager.scrollState)

        val other = showPager()
        // The content's minimum width is changed and laid out again. The test expects the child
        // then to have no room to scroll, so the pager drags.
        page.content.minimumWidth = 100
        idle()
        other.drag()
        assertEquals(ViewPager2.SCROLL_STATE_DRAGGING, other.scrollState)
    }
}
