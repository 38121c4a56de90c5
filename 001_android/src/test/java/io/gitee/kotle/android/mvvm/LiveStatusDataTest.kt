/*
 * Tests the StatusData live-data helpers: the running, success and error setters, runWithStatus,
 * the observeStatusData callback builder, and the plain observe and observe-forever helpers. The
 * owner helper makes a LifecycleOwner held at a chosen state. This lets tests decide whether
 * owner-bound observers are active without creating an activity.
 */
package io.gitee.kotle.android.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import io.gitee.kotle.android.utils.StatusData
import io.gitee.kotle.android.utils.addObserveForever
import io.gitee.kotle.android.utils.createObserveForever
import io.gitee.kotle.android.utils.createStatusLiveData
import io.gitee.kotle.android.utils.doOnSuccess
import io.gitee.kotle.android.utils.error
import io.gitee.kotle.android.utils.isError
import io.gitee.kotle.android.utils.observeData
import io.gitee.kotle.android.utils.observeStatusData
import io.gitee.kotle.android.utils.removeObserve
import io.gitee.kotle.android.utils.runWithStatus
import io.gitee.kotle.android.utils.running
import io.gitee.kotle.android.utils.success
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveStatusDataTest {
    private fun owner(state: Lifecycle.State) = object : LifecycleOwner {
        // createUnsafe skips the registry's main-thread checks, so the test can set the state
        // directly.
        override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = state }
    }

    @Test
    fun runWithStatusReachesObserverCallbacks() {
        val live = createStatusLiveData<Int>()
        val calls = mutableListOf<String>()
        // A RESUMED owner keeps the observer active, so each update is delivered synchronously.
        live.observeStatusData(owner(Lifecycle.State.RESUMED)) {
            doOnRunning { calls.add("running") }
            doOnSuccess { calls.add("success ${it.data}") }
            // doOnSuccess receives the whole StatusData (hence it.data), while doSuccess receives
            // the data value. Both fire on every success.
            doSuccess { calls.add("data $it") }
            doOnError { calls.add("error ${it.message}") }
        }
        // Each runWithStatus first posts running. It then posts success with the block's result,
        // or error with the exception message when the block throws.
        live.runWithStatus { 42 }
        live.runWithStatus { throw IllegalStateException("bad") }
        // With an errorBlock, the thrown exception becomes a success carrying the block's
        // fallback, -1.
        live.runWithStatus(errorBlock = { -1 }) { throw IllegalStateException("bad") }
        assertEquals(
            listOf("running", "success 42", "data 42", "running", "error bad", "running", "success -1", "data -1"),
            calls
        )
    }

    @Test
    fun statusSettersAndSuccessWithoutData() {
        val live = createStatusLiveData<String>()
        val data = mutableListOf<String>()
        val all = mutableListOf<Int>()
        // Observes with no owner. success(null) is not delivered to this data callback, so only
        // "a" arrives.
        live.doOnSuccess(null) { data.add(it) }
        // Records only statuses: success(null, 200), success("a") and error give Success, Success,
        // Error. running has no callback here.
        live.observeStatusData(null) { doOnSuccess { all.add(it.status) }; doOnError { all.add(it.status) } }
        live.success(null, code = 200)
        live.running()
        live.success("a")
        // After this, value still holds data "a" with code 500, so error changes the status and
        // code without clearing the earlier data.
        live.error("e", code = 500)
        assertEquals(listOf("a"), data)
        assertEquals(listOf(StatusData.Success, StatusData.Success, StatusData.Error), all)
        assertEquals("a", live.value!!.data)
        assertEquals(500, live.value!!.code)
        assertTrue(live.isError)
    }

    @Test
    fun observersFollowOwnerAndCanBeRemoved() {
        val live = MutableLiveData<Int>()
        val seen = mutableListOf<String>()
        // A CREATED owner is inactive, so its observer gets nothing until the owner reaches
        // STARTED.
        val stopped = owner(Lifecycle.State.CREATED)
        live.observeData(stopped) { seen.add("owner $it") }
        // Creating the handle does not register it, which is why nothing is seen until
        // addObserveForever. Registering then delivers the current value 1 at once.
        val pending = live.createObserveForever(Observer { seen.add("forever $it") })
        live.value = 1
        pending.addObserveForever()
        live.value = 2
        // After removal, the forever observer misses value 3.
        pending.removeObserve()
        live.value = 3
        assertEquals(listOf("forever 1", "forever 2"), seen)
        (stopped.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.STARTED
        // Moving the owner to STARTED delivers only the latest value, 3, once.
        assertEquals(listOf("forever 1", "forever 2", "owner 3"), seen)
    }
}
