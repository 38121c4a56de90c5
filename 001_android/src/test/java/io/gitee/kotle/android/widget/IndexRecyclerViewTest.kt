/*
 * Feeds raw touch events to an IndexRecyclerView of five 50 px letter rows and records each letter
 * the index listener reports. The expected results show three rules: only a change of letter or a
 * new press is reported, drags past either end clamp to the first or last shown row, and dragging
 * never scrolls the list.
 */
package io.gitee.kotle.android.widget

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.gitee.kotle.android.databinding.TestWidgetIndexBinding
import io.gitee.kotle.android.view.IndexRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IndexRecyclerViewTest {

    /**
     * A new test instance per test keeps this list empty at the start.
     */
    private val letters = ArrayList<String>()

    private fun showIndex(): IndexRecyclerView {
        lateinit var b: TestWidgetIndexBinding
        showInActivity { b = TestWidgetIndexBinding.inflate(LayoutInflater.from(it)); b.root }
        // Every row is 50 px tall, so A spans 0 to 50, B 50 to 100 and C 100 to 150.
        b.index.setSimpleData(listOf("A", "B", "C", "D", "E")) { textView, _ ->
            textView.apply { layoutParams = RecyclerView.LayoutParams(-1, 50) }
        }
        b.index.onIndexListener = { letters += (it.itemView as TextView).text.toString() }
        idle()
        return b.index
    }

    private fun IndexRecyclerView.touch(action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        // x = 20 keeps the touch inside the rows; only y picks the letter.
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20f, y, 0))
    }

    @Test
    fun touchingTheIndexReportsTheLetter() {
        val index = showIndex()
        index.touch(MotionEvent.ACTION_DOWN, 75f)
        index.touch(MotionEvent.ACTION_MOVE, 125f)
        // y 75 falls in B and y 125 in C, and the UP over C adds nothing.
        index.touch(MotionEvent.ACTION_UP, 125f)
        assertEquals(listOf("B", "C"), letters)
    }

    @Test
    fun onlyNewLettersAreReportedAndDragsPastTheEdgesClamp() {
        val index = showIndex()
        index.touch(MotionEvent.ACTION_DOWN, 10f)
        // 10 and 20 both fall in A, so this move reports nothing. Then 900 clamps to C, the last
        // of 3 shown rows, and -40 clamps back to A.
        index.touch(MotionEvent.ACTION_MOVE, 20f)
        index.touch(MotionEvent.ACTION_MOVE, 900f)
        index.touch(MotionEvent.ACTION_MOVE, -40f)
        index.touch(MotionEvent.ACTION_UP, -40f)
        // a new press on the same letter reports it again
        index.touch(MotionEvent.ACTION_DOWN, 5f)
        assertEquals(listOf("A", "C", "A", "A"), letters)
        // dragging never scrolls the list (5 letters, 3 shown)
        assertEquals(0, index.computeVerticalScrollOffset())
    }
}
