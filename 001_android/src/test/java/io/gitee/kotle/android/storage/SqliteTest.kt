/*
 * Exercises the SQLite helpers after `initSqlite` sets up the default database at version 1 before
 * each test. `SqliteHelper` binds a sqlite to a `LifecycleOwner`: `runSqlite` runs a block on the
 * calling thread, or on another thread with `noUiThread`, and the owner's ON_DESTROY closes it.
 * `useTransaction` passes a block's exception on to the caller, leaves the sqlite usable
 * afterwards, and refuses all work once `closeSqlite` has run.
 */
package io.gitee.kotle.android.storage

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.gitee.kotle.android.sqlite.SqliteHelper
import io.gitee.kotle.android.sqlite.closeSqlite
import io.gitee.kotle.android.sqlite.getSqliteByName
import io.gitee.kotle.android.sqlite.initSqlite
import io.gitee.kotle.android.sqlite.useTransaction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SqliteTest {
    /**
     * Starts RESUMED so a later ON_DESTROY event can be delivered to the registry's observers.
     */
    class Owner : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    @Before
    fun init() = initSqlite(RuntimeEnvironment.getApplication(), 1)

    @Test
    fun helperRunsTransactionsAndClosesOnDestroy() {
        val owner = Owner()
        val helper = SqliteHelper(owner)
        var ran = false
        // On the default path the block runs before `runSqlite` returns, so `ran` can be checked
        // at once.
        helper.runSqlite { ran = true }
        assertTrue(ran)
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // After the block has run, `sqlite` is non-null, and destroying the owner closes it.
        assertTrue(helper.sqlite!!.isClosed)
    }

    @Test
    fun helperOffTheUiThreadOpensRunsAndClosesOnItsOwnThread() {
        val owner = Owner()
        val helper = SqliteHelper(owner, noUiThread = true)
        val done = CountDownLatch(1)
        var thread: Thread? = null
        helper.runSqlite { thread = Thread.currentThread(); done.countDown() }
        // The block runs on another thread, so the latch waits for it for at most 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertNotSame(Looper.getMainLooper().thread, thread)
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Closing also happens off the main thread, so `waitMain` polls while idling the main
        // looper.
        waitMain { helper.sqlite!!.isClosed }
    }

    @Test
    fun transactionsThatThrowAreCancelledAndClosedSqlitesRefuseWork() {
        // a named sqlite does not get initSqlite's defaults, so UI-thread writes stay off
        assertThrows(IllegalStateException::class.java) { getSqliteByName("other").useTransaction { } }
        // A blank name yields the sqlite that `initSqlite` configured, which accepts transactions
        // on this thread.
        val default = getSqliteByName(" ")
        val error = assertThrows(IllegalStateException::class.java) {
            default.useTransaction { throw IllegalStateException("boom") }
        }
        // The block's own exception reaches the caller unchanged, keeping its "boom" message.
        assertEquals("boom", error.message)
        var ran = false
        // A transaction that threw does not leave the sqlite unusable.
        default.useTransaction { ran = true }
        assertTrue(ran)
        default.closeSqlite()
        assertThrows(IllegalStateException::class.java) { default.useTransaction { } }
    }
}
