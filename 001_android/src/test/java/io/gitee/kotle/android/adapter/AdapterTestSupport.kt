/*
 * Robolectric helpers for adapter tests: a host activity and RecyclerView, a main-looper drain,
 * polling, and readers for the rows shown and for adapter change events.
 */
package io.gitee.kotle.android.adapter

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.gitee.kotle.android.databinding.TestAdapterTextBinding
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Its only constructor takes the binding, and the binding is the second type argument, as
 * createHolderInstance requires.
 */
class TextHolder(binding: TestAdapterTextBinding) : RecyclerViewHolder<String, TestAdapterTextBinding>(binding) {
    override fun bindData(data: String) {
        mBinding.adapterText.text = data
    }
}

/**
 * setup() takes the activity through create, start and resume so that views can lay out.
 */
fun hostActivity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

/** A RecyclerView shown in an activity, without item animations */
fun hostRecyclerView(activity: AppCompatActivity = hostActivity()) = RecyclerView(activity).also {
    it.layoutManager = LinearLayoutManager(activity)
    // No animator, so changes show in the next layout without waiting for animations.
    it.itemAnimator = null
    activity.setContentView(it)
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Polls up to 500 times with 10 ms sleeps, about five seconds, draining the looper before each
 * check.
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not reached")
}

/** The text shown by each row, in adapter order */
fun RecyclerView.rows(): List<String> {
    idle()
    return (0 until adapter!!.itemCount).map {
        // Every row must be laid out; an off-screen position makes the !! throw.
        val view: View = findViewHolderForAdapterPosition(it)!!.itemView
        ((view as? ViewGroup)?.getChildAt(0) as? TextView ?: view as TextView).text.toString()
    }
}

/**
 * Records "+2,1" for one item inserted at 2; moves record from and to but not count, and a
 * whole-list notifyDataSetChanged is not recorded.
 */
fun RecyclerView.Adapter<*>.recordEvents() = mutableListOf<String>().also { events ->
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(start: Int, count: Int) { events += "+$start,$count" }
        override fun onItemRangeRemoved(start: Int, count: Int) { events += "-$start,$count" }
        override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { events += "~$start,$count" }
        override fun onItemRangeMoved(from: Int, to: Int, count: Int) { events += ">$from,$to" }
    })
}
