/*
 * Checks that an app's own RecyclerView.Adapter can hand view types, holder creation and binding
 * to DefaultMvvmAdapterImpl through Kotlin interface delegation. Holders are registered either by
 * holder class or by a data class with a factory, and each item's runtime class then picks its
 * view type. The first test renders a mixed list and records scroll-end and child-click callbacks.
 * The second checks view type numbering, unregistering, and the errors for unknown data and view
 * types.
 */
package io.gitee.kotle.android.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.gitee.kotle.android.R
import io.gitee.kotle.android.databinding.TestAdapterNumberBinding
import io.gitee.kotle.android.databinding.TestAdapterTextBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

class MvvmTextHolder(binding: TestAdapterTextBinding) : MvvmHolder<String, TestAdapterTextBinding>(binding) {
    override fun bindData(data: String) {
        mBinding.adapterText.text = data
    }
}

/** An app's own adapter that hands the holder work to [DefaultMvvmAdapterImpl] */
class CallerAdapter(private val items: List<Any>) : RecyclerView.Adapter<MvvmHolder<Any, *>>(),
    IMvvmAdapter<Any> by DefaultMvvmAdapterImpl() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = onMvvmCreateViewHolder(parent, viewType)
    /**
     * Left empty because the payloads overload below does all the binding and does not call this
     * one.
     */
    override fun onBindViewHolder(holder: MvvmHolder<Any, *>, position: Int) {}
    /**
     * The isLast flag is true only for the final position, so with three items, binding position 2
     * fires the scroll-end listener with 2.
     */
    override fun onBindViewHolder(holder: MvvmHolder<Any, *>, position: Int, payloads: MutableList<Any>) =
        onMvvmBindViewHolder(holder, position, payloads, position == itemCount - 1, items[position])
    override fun getItemViewType(position: Int) = getMvvmItemViewType(position, items[position])
    override fun getItemCount() = items.size
    override fun getItemData(position: Int): Any? = items[position]
}

@RunWith(RobolectricTestRunner::class)
class MvvmAdapterTest {

    /**
     * Uses the boxed Integer class because items of a List<Any> arrive boxed, whereas
     * Int::class.java would be the primitive int.
     */
    private fun CallerAdapter.registerNumbers() = register(Int::class.javaObjectType) { inflater, parent ->
        object : MvvmHolder<Int, TestAdapterNumberBinding>(TestAdapterNumberBinding.inflate(inflater, parent, false)) {
            override fun bindData(data: Int) {
                mBinding.adapterNumber.text = "#$data"
            }
        }
    }

    @Test
    fun callersAdapterCreatesAndBindsHoldersByDataType() {
        val rv = hostRecyclerView()
        val adapter = CallerAdapter(listOf("a", 1, "b"))
        adapter.register(MvvmTextHolder::class.java)
        adapter.registerNumbers()
        val events = mutableListOf<String>()
        adapter.setOnHolderClickListener(R.id.adapterButton) { h, _ -> events += "click ${h.getBindingData()}" }
        adapter.setOnScrollEndListener { events += "end $it" }
        rv.adapter = adapter
        assertEquals(listOf("a", "#1", "b"), rv.rows())
        rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.adapterButton)!!.performClick()
        // The scroll-end event comes first because it fires while row 2 is bound, before the click
        // happens.
        assertEquals(listOf("end 2", "click b"), events)
    }

    @Test
    fun unRegisteredOrUnknownTypesThrow() {
        val adapter = CallerAdapter(emptyList())
        adapter.register(MvvmTextHolder::class.java)
        adapter.registerNumbers()
        adapter.registerNumbers()
        // The three registrations take view types 0, 1 and 2, and Int data maps to 2, the later of
        // its two registrations.
        assertEquals(2, adapter.getMvvmItemViewType(0, 1))
        adapter.unRegister(MvvmTextHolder::class.java)
        assertThrows(IllegalArgumentException::class.java) { adapter.getMvvmItemViewType(0, "a") }
        assertEquals(0, adapter.getMvvmItemViewType(0, null))
        assertThrows(IllegalArgumentException::class.java) { adapter.onMvvmCreateViewHolder(hostRecyclerView(), 0) }
    }
}
