package io.gitee.kotle.android.storage

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.gitee.kotle.android.sqlite.ISqliteModel
import io.gitee.kotle.android.sqlite.SqliteHelper
import io.gitee.kotle.android.sqlite.closeSqlite
import io.gitee.kotle.android.sqlite.getSqlite
import io.gitee.kotle.android.sqlite.getSqliteByName
import io.gitee.kotle.android.sqlite.initSqlite
import io.gitee.kotle.android.sqlite.useTransaction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    class Note : ISqliteModel

    class Owner : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun notes() = getSqlite().let { realm -> realm.where(Note::class.java).count().also { realm.closeSqlite() } }

    @Before
    fun init() = initSqlite(app, 1)

    @Test
    fun helperWritesToTheDefaultSqliteAndClosesOnDestroy() {
        val owner = Owner()
        val helper = SqliteHelper(owner)
        helper.runSqlite { it.insert(Note()) }
        assertEquals(1L, notes())
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        assertTrue(helper.sqlite!!.isClosed)
    }

    @Test
    fun helperOffTheUiThreadOpensWritesAndClosesOnItsOwnThread() {
        val owner = Owner()
        val helper = SqliteHelper(owner, noUiThread = true)
        val done = CountDownLatch(1)
        helper.runSqlite { it.insert(Note()) }
        helper.runSqlite { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(1L, notes())
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        waitMain { helper.sqlite!!.isClosed }
    }

    @Test
    fun configurationsByNameAndTransactionsThatThrow() {
        assertEquals(app.packageName, getSqlite().configuration.realmFileName)
        val named = getSqliteByName("other") { allowWritesOnUiThread(true).build() }
        named.useTransaction { it.insert(Note()) }
        assertEquals(1L, named.where(Note::class.java).count())
        val default = getSqliteByName(" ")
        assertEquals(0L, default.where(Note::class.java).count())
        val error = assertThrows(IllegalStateException::class.java) {
            default.useTransaction {
                it.insert(Note())
                throw IllegalStateException("boom")
            }
        }
        assertEquals("boom", error.message)
        assertFalse(default.isInTransaction)
        assertEquals(0L, notes())
        default.closeSqlite()
        default.closeSqlite()
        assertTrue(default.isClosed)
        initSqlite(app, 2, "custom") { schemaVersion(5).build() }
        assertEquals("custom", getSqlite().configuration.realmFileName)
        assertEquals(5L, getSqlite().configuration.schemaVersion)
    }
}
