/*
 * Checks the periodic tick task in three settings: tied to a lifecycle owner whose state the test
 * sets directly, on a worker thread, and inside RecyclerView holders that tick only while
 * attached. The main looper is paused under Robolectric, so main-thread ticks happen only as pass
 * advances its clock. The worker-thread test waits on real time instead.
 */
package io.gitee.kotle.android.utils

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import io.gitee.kotle.android.adapter.DefaultMvvmAdapterImpl
import io.gitee.kotle.android.adapter.IMvvmAdapter
import io.gitee.kotle.android.adapter.MvvmHolder
import io.gitee.kotle.android.adapter.recyclerViewAdapter
import io.gitee.kotle.android.adapter.refreshList
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TickTaskTest {
    /**
     * A bare lifecycle owner whose registry the test moves between states without an activity.
     */
    private class Owner : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * span.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun tickTaskTicksWhileItsOwnerIsStarted() {
        val owner = Owner().apply { lifecycle.currentState = Lifecycle.State.RESUMED }
        var ticks = 0
        val task = TickTask.startWithLifecycleOwner(owner, 100) { ticks++ }
        pass(250)
        // With a 100 ms period, 250 ms covers ticks at 0, 100 and 200, so the first tick comes at
        // once.
        assertEquals(3, ticks)
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        // Dropping below STARTED stops the task straight away, and the next 300 ms add no ticks.
        assertFalse(task.isRunning)
        pass(300)
        assertEquals(3, ticks)
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        pass(150)
        // Back in RESUMED, 150 ms gives ticks at 0 and 100, so a restart also ticks at once: 3 + 2
        // = 5.
        assertEquals(5, ticks)
        owner.lifecycle.currentState = Lifecycle.State.DESTROYED
        pass(300)
        assertEquals(5, ticks)
        // DESTROYED ends the task: no ticks come after it and isRunning stays false.
        assertFalse(task.isRunning)
    }

    @Test
    fun onThreadTicksOnAWorkerThread() {
        val ticked = CountDownLatch(2)
        var thread: Thread? = null
        val task = TickTask.start(10, onThread = true) {
            thread = Thread.currentThread()
            ticked.countDown()
        }
        // The latch waits for two ticks on real time, since a worker thread is not driven by the
        // main looper's clock; 5 seconds bounds the wait.
        assertTrue(ticked.await(5, TimeUnit.SECONDS))
        task.cancel()
        // The thread recorded by the last tick must not be the main thread.
        assertNotSame(Looper.getMainLooper().thread, thread)
        assertFalse(task.isRunning)
    }

    /**
     * A holder that starts a 100 ms tick task when bound and counts its ticks.
     */
    private class RowHolder(view: View) : RecyclerViewTickTaskHolder<String, ViewBinding>(view) {
        var ticks = 0
        override fun bindData(data: String) = startTickTask(100)
        override suspend fun onTick(scope: CoroutineScope) {
            ticks++
        }
    }

    /**
     * The same counting holder on the MVVM holder base class.
     */
    private class MvvmRowHolder(view: View) : MvvmTickTaskHolder<String, ViewBinding>(view) {
        var ticks = 0
        override fun bindData(data: String) = startTickTask(100)
        override suspend fun onTick(scope: CoroutineScope) {
            ticks++
        }
    }

    /** An app's adapter handing its holders to [DefaultMvvmAdapterImpl] */
    private class MvvmRowAdapter : RecyclerView.Adapter<MvvmHolder<String, *>>(),
        IMvvmAdapter<String> by DefaultMvvmAdapterImpl() {
        /**
         * Each override forwards to the delegated IMvvmAdapter, so DefaultMvvmAdapterImpl creates,
         * binds and types the single "row" item.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = onMvvmCreateViewHolder(parent, viewType)
        override fun onBindViewHolder(holder: MvvmHolder<String, *>, position: Int) =
            onMvvmBindViewHolder(holder, position, emptyList(), false, "row")
        override fun getItemViewType(position: Int) = getMvvmItemViewType(position, "row")
        override fun getItemCount() = 1
        override fun getItemData(position: Int) = "row"
        /**
         * Attach and detach are forwarded as well, because the holders start and stop ticking on
         * them.
         */
        override fun onViewAttachedToWindow(holder: MvvmHolder<String, *>) = onMvvmViewAttachedToWindow(holder)
        override fun onViewDetachedFromWindow(holder: MvvmHolder<String, *>) = onMvvmViewDetachedFromWindow(holder)
    }

    /** Shows [adapter] in an activity, lets the first row tick, then takes the rows off the list */
    private fun ticksWhileAttached(adapter: RecyclerView.Adapter<*>, ticks: (RecyclerView.ViewHolder) -> Int) {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        list.adapter = adapter
        pass(250)
        val holder = list.findViewHolderForAdapterPosition(0)!!
        // At least two ticks in 250 ms at a 100 ms period shows that ticking began once the row
        // was attached.
        assertTrue(ticks(holder) >= 2)
        // Clearing the adapter detaches the rows, after which the count must not move over 500 ms
        // more.
        list.adapter = null
        val stopped = ticks(holder)
        pass(500)
        assertEquals(stopped, ticks(holder))
    }

    @Test
    fun holdersTickWhileAttachedAndStopWhenDetached() {
        val rows = recyclerViewAdapter<String>()
        // The factory ignores its arguments and always builds a RowHolder over a plain TextView.
        rows.registerData(String::class.java) { _, parent, _ -> RowHolder(TextView(parent.context)) }
        rows.refreshList(listOf("row"))
        ticksWhileAttached(rows) { (it as RowHolder).ticks }

        val mvvmRows = MvvmRowAdapter()
        // register takes the same kind of factory for the MVVM adapter, whose only row is the
        // string "row".
        mvvmRows.register(String::class.java) { _, parent -> MvvmRowHolder(TextView(parent.context)) }
        ticksWhileAttached(mvvmRows) { (it as MvvmRowHolder).ticks }
    }
}
