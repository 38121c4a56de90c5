/*
 * Tests MvvmViewModel's runOnScope and runOnScopeWithError on status live data. The cases are
 * running followed by success, errors with an optional toast, an errorBlock fallback that turns an
 * error into success, and cancellation when the store is cleared. TestMvvmViewModel records every
 * status and data pair from its init block, so each test reads the full sequence from seen.
 */
package io.gitee.kotle.android.mvvm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import io.gitee.kotle.android.utils.StatusData
import io.gitee.kotle.android.utils.createStatusLiveData
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class TestMvvmViewModel : MvvmViewModel() {
    val result = createStatusLiveData<String>()
    /**
     * Every (status, data) pair posted to result, in order.
     */
    val seen = mutableListOf<Pair<Int, String?>>()
    val message get() = result.value?.message

    init {
        // Registered in init, before any load, so the first running update is captured too.
        result.observeForever { seen.add(it.status to it.data) }
    }

    fun load(fail: String?, toastError: Boolean = true, fallback: String? = null) =
        result.runOnScope(toastError, errorBlock = { fallback }) { fail?.let { throw IllegalStateException(it) } ?: "ok" }

    fun loadDefault(fail: String?, toastError: Boolean) =
        result.runOnScope(toastError) { fail?.let { throw IllegalStateException(it) } ?: "ok" }

    /**
     * awaitCancellation never returns, so this job ends only when the scope is cancelled.
     */
    fun hang() = result.runOnScope { awaitCancellation() }

    fun hangWithError() = result.runOnScopeWithError(errorBlock = { null }) { awaitCancellation() }

    fun loadWithError(fail: String?, fallback: String?) =
        result.runOnScopeWithError(errorBlock = { fallback }) { fail?.let { throw IllegalStateException(it) } ?: "ok" }
}

@RunWith(RobolectricTestRunner::class)
class MvvmViewModelTest {
    /**
     * Each call uses a new store, so every test gets a fresh view model.
     */
    private fun viewModel() = ViewModelProvider(ViewModelStore(), ViewModelProvider.NewInstanceFactory())[TestMvvmViewModel::class.java]

    @Test
    fun runOnScopeReportsRunningThenSuccess() {
        val vm = viewModel()
        vm.load(null)
        // Checked right after the call with no looper idle, so the block has already run by then.
        assertEquals(listOf(StatusData.Running to null, StatusData.Success to "ok"), vm.seen)
    }

    @Test
    fun runOnScopeErrorsToastOrFallBack() {
        val vm = viewModel()
        vm.loadDefault("boom", toastError = true)
        assertEquals(StatusData.Error to null, vm.seen.last())
        assertEquals("boom", vm.message)
        // With toastError, the error message is also shown as a toast.
        assertEquals("boom", ShadowToast.getTextOfLatestToast())
        vm.loadDefault("quiet", toastError = false)
        assertEquals("quiet", vm.message)
        // With toastError false the message is still stored, but the toast count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount())
        vm.load("boom", fallback = "cached")
        // A non-null errorBlock result turns the failure into success with data "cached".
        assertEquals(StatusData.Success to "cached", vm.seen.last())
    }

    @Test
    fun runOnScopeWithErrorUsesErrorBlock() {
        val vm = viewModel()
        vm.loadWithError("boom", "cached")
        assertEquals(listOf(StatusData.Running to null, StatusData.Success to "cached"), vm.seen)
        // With a null fallback, the failure stays an error carrying the exception message.
        vm.loadWithError("boom", null)
        assertEquals(StatusData.Error, vm.seen.last().first)
        assertEquals("boom", vm.message)
    }

    @Test
    fun clearingTheViewModelIsNeitherErrorNorToast() {
        val store = ViewModelStore()
        val vm = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[TestMvvmViewModel::class.java]
        vm.hang()
        vm.hangWithError()
        // Clearing the store cancels the scope. The cancelled jobs must post neither an error nor
        // a toast, so seen keeps just the two running entries.
        store.clear()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(StatusData.Running to null, StatusData.Running to null), vm.seen)
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
