/*
 * Runs a coroutine in viewModelScope that reports its progress on a MutableLiveData of StatusData.
 * running is called first, then success with the block's result. If the block throws, the error
 * handler's return value decides between success and error. Both functions return the launched
 * Job, so callers can cancel it.
 */
package io.gitee.kotle.android.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gitee.kotle.android.BaseLibraryConfig
import io.gitee.kotle.android.utils.StatusData
import io.gitee.kotle.android.utils.error
import io.gitee.kotle.android.utils.running
import io.gitee.kotle.android.utils.success
import io.gitee.kotle.android.utils.toast
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

abstract class MvvmViewModel : ViewModel() {
    inline fun <T> MutableLiveData<StatusData<T>>.runOnScope(
        toastError: Boolean = true,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        crossinline errorBlock: (Throwable) -> T? = {
            if (toastError) {
                // The default handler toasts the message only when toastError is true and the
                // message is non-null; it always returns null, so the data ends in error.
                it.message?.let { s ->
                    s.toast()
                }
            }
            null
        },
        crossinline finallyBlock: () -> Unit = {},
        crossinline block: suspend CoroutineScope.() -> T
    ): Job = viewModelScope.launch(context, start) {
        running()
        try {
            success(block())
        } catch (e: Throwable) {
            // A cancelled job (e.g. the ViewModel cleared) stops here: no error status, no toast.
            ensureActive()
            // Stack traces are printed only when BaseLibraryConfig reports debug; the exception is
            // never rethrown.
            if (BaseLibraryConfig.isDebug()) {
                e.printStackTrace()
            }
            // A null result from errorBlock marks the data as failed
            errorBlock(e).let {
                if (it == null) {
                    error(e.message)
                } else {
                    // A non-null value from errorBlock is published as a success, letting the
                    // handler supply a fallback result.
                    success(it)
                }
            }
        } finally {
            // Runs after success, error or cancellation alike, including when ensureActive
            // rethrows.
            finallyBlock()
        }
    }

    /**
     * Works like runOnScope, except errorBlock is required, may suspend and takes the Throwable as
     * receiver; a null from block still goes to success, and there is no finally hook.
     */
    inline fun <T> MutableLiveData<StatusData<T>>.runOnScopeWithError(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        crossinline errorBlock: suspend Throwable.() -> T?,
        crossinline block: suspend CoroutineScope.() -> T?
    ): Job = viewModelScope.launch(context, start) {
        running()
        try {
            success(block())
        } catch (e: Throwable) {
            // A cancelled job (e.g. the ViewModel cleared) stops here: no error status, no toast.
            ensureActive()
            if (BaseLibraryConfig.isDebug()) {
                e.printStackTrace()
            }
            // A null result from errorBlock marks the data as failed
            errorBlock(e).let {
                if (it == null) {
                    error(e.message)
                } else {
                    success(it)
                }
            }
        }
    }
}
