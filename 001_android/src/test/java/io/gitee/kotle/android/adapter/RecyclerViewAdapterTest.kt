/*
 * Exercises RecyclerViewAdapter: registering holders by class, by inline builder and by data-class
 * factory, plus click, long-click and scroll-end callbacks, item edits, and synchronous and
 * suspending refreshes diffed by optional comparators. Expected notifications are compared as
 * strings from recordEvents, where +, ~ or - marks an insert, change or remove, followed by the
 * start and count.
 */
package io.gitee.kotle.android.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import io.gitee.kotle.android.R
import io.gitee.kotle.android.databinding.TestAdapterNumberBinding
import io.gitee.kotle.android.utils.isMainThread
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecyclerViewAdapterTest {

    @Test
    fun multiTypeListShowsEditsAndReportsEvents() {
        val rv = hostRecyclerView()
        val adapter = recyclerViewAdapter<Any>()
        assertTrue(adapter.register(TextHolder::class.java))
        adapter.recyclerViewHolder<Any, Int, TestAdapterNumberBinding> { holder, data ->
            holder.mBinding.adapterNumber.text = "#$data"
        }
        // Long is registered by its boxed class, and the factory builds a plain TextView with no
        // binding.
        adapter.registerData(Long::class.javaObjectType) { _, parent, _ ->
            object : RecyclerViewHolder<Long, ViewBinding>(TextView(parent.context)) {
                override fun bindData(data: Long) {
                    (itemView as TextView).text = "L$data"
                }
            }
        }
        val events = mutableListOf<String>()
        adapter.setOnHolderClickListener(R.id.adapterButton) { h, _ -> events += "click ${h.requireData()}" }
        adapter.setOnHolderLongClickListener { h, _ -> events += "long ${h.requireData()}" }
        adapter.setOnScrollEndListener { events += "end $it" }
        rv.adapter = adapter

        adapter.refreshList(listOf("a", 1, 2L))
        assertEquals(listOf("a", "#1", "L2"), rv.rows())
        rv.findViewHolderForAdapterPosition(0)!!.itemView.run {
            findViewById<View>(R.id.adapterButton)!!.performClick()
            performLongClick()
        }
        assertEquals(listOf("end 2", "click a", "long a"), events)

        // Trace from [a, 1, 2L]: b at 0 gives [b, a, 1, 2L]; appending gives [b, a, 1, 2L, 3, 4];
        // removing index 1 drops a; updating index 0 gives [c, 1, 2L, 3, 4].
        adapter.addItem("b", 0)
        adapter.addItems(listOf(3, 4))
        adapter.removeItem(1)
        adapter.updateItem(0, "c")
        assertEquals(listOf("c", "#1", "L2", "#3", "#4"), rv.rows())
        // Appending moved the last row to index 4, so binding it fired scroll-end again.
        assertEquals("end 4", events.last())
        // Removes by value, in whatever order the values are given, leaving [c, 1, 4].
        adapter.removeItems(listOf<Any>(3, 2L))
        assertEquals(listOf("c", "#1", "#4"), rv.rows())

        runBlocking { adapter.refreshListAsync(listOf(5, "d")) }
        assertEquals(listOf("#5", "d"), rv.rows())
    }

    data class Row(val id: Int, val text: String)

    @Test
    fun diffUsesTheGivenComparatorsElseEqualsAndAlwaysChanged() {
        /**
         * The first lambda matches rows by id, and the second compares their contents.
         */
        val byId = recyclerViewAdapter<Row>({ o, n -> o.id == n.id }, { o, n -> o == n })
        val events = byId.recordEvents()
        byId.refreshList(listOf(Row(1, "a"), Row(2, "b")))
        byId.refreshList(listOf(Row(1, "a"), Row(2, "B"), Row(3, "c")))
        runBlocking { byId.refreshListAsync(listOf(Row(3, "c"))) }
        /**
         * Trace: going from empty to two rows inserts 0,2. The second list inserts Row 3 at 2 and
         * changes Row 2 at 1. The async list keeps only Row 3, removing 0,2.
         */
        assertEquals(listOf("+0,2", "+2,1", "~1,1", "-0,2"), events)
        byId.refreshList(null)
        assertEquals("-0,1", events.last())
        assertEquals(0, byId.itemCount)

        val plain = recyclerViewAdapter<String>()
        val plainEvents = plain.recordEvents()
        plain.refreshList(listOf("a", "b"))
        plain.refreshList(listOf("b", "c"))
        /**
         * With no comparators, equal items still report a change: ~1,1 is b, alongside inserting c
         * at 2 and removing a at 0.
         */
        assertEquals(listOf("+0,2", "+2,1", "~1,1", "-0,1"), plainEvents)

        val replaced = mutableListOf("x")
        /**
         * isReplaceDatas keeps the passed list instance as currentList.
         */
        plain.refreshList(replaced, isReplaceDatas = true)
        assertSame(replaced, plain.currentList)
    }

    @Test
    fun asyncSubmitKeepsTheShownListWhileDiffingAndNotifiesOnTheMainThread() {
        // lateinit lets the comparator read the adapter's itemCount while the diff runs.
        lateinit var adapter: RecyclerViewAdapter<String>
        val countsWhileDiffing = mutableListOf<Int>()
        adapter = recyclerViewAdapter({ o, n -> countsWhileDiffing += adapter.itemCount; o == n })
        adapter.refreshList(listOf("a"))
        val onMain = mutableListOf<Boolean>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { onMain += isMainThread() }
            override fun onItemRangeRemoved(start: Int, count: Int) { onMain += isMainThread() }
        })
        runBlocking {
            adapter.refreshListAsync(listOf("a", "b"))
            adapter.refreshListAsync(null)
        }
        // Every comparator call saw one row, the list shown before the async submits, so the
        // displayed list changes only after a diff completes.
        assertEquals(setOf(1), countsWhileDiffing.toSet())
        assertEquals(listOf(true, true), onMain)
        assertEquals(0, adapter.itemCount)

        // overlapping submits: the second diffs from the list the first one left
        val slow = recyclerViewAdapter<String>({ o, n -> Thread.sleep(50); o == n })
        slow.refreshList(listOf("a"))
        val events = slow.recordEvents()
        runBlocking {
            launch { slow.refreshListAsync(listOf("a", "b")) }
            launch { slow.refreshListAsync(listOf("a", "b", "c")) }
        }
        // The second submit diffs from [a, b], the first one's result: c inserts at 2, and a and b
        // report as changed.
        assertEquals(listOf("+1,1", "~0,1", "+2,1", "~0,2"), events)
    }

    @Test
    fun itemEditsNotifyTheirRanges() {
        val adapter = recyclerViewAdapter<String>()
        adapter.refreshList(listOf("a", "b", "c", "d", "e"))
        val events = adapter.recordEvents()
        adapter.removeItem(1, 3)
        adapter.removeItem("zz")
        adapter.addItems(emptyList())
        adapter.addItems(listOf("x", "y"), 1)
        adapter.updateItem(0, "A", notify = false)
        // Removing the absent value and adding an empty list notify nothing, and notify = false
        // changes a to A without any event.
        assertEquals(listOf("-1,3", "+1,2"), events)
        assertEquals(listOf("A", "x", "y", "e"), adapter.currentList)
    }

    @Test
    fun unregisteredDataTypeThrowsTheAdaptersError() {
        val adapter = recyclerViewAdapter(TextHolder::class.java)
        adapter.refreshList(listOf("a"))
        // With TextHolder registered, String rows use view type -2.
        assertEquals(-2, adapter.getItemViewType(0))
        adapter.unRegister(TextHolder::class.java)
        val error = assertThrows(IllegalArgumentException::class.java) { adapter.getItemViewType(0) }
        assertTrue(error.message!!.contains("RecyclerViewHolder"))
        assertThrows(IllegalArgumentException::class.java) {
            adapter.onCreateViewHolder(hostRecyclerView(), -2)
        }
    }
}
