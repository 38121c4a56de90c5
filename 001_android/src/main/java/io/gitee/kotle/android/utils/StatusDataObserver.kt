/*
 * Stores one optional callback per status kind plus one for bare success data; each setter
 * replaces the earlier callback, and the internal fields let code in the same module invoke them.
 */
package io.gitee.kotle.android.utils

class StatusDataObserver<T> {
    // error
    internal var onError: ((StatusData<T>) -> Unit)? = null

    fun doOnError(call: (StatusData<T>) -> Unit) {
        this.onError = call
    }

    // running
    internal var onRunning: ((StatusData<T>) -> Unit)? = null

    fun doOnRunning(call: (StatusData<T>) -> Unit) {
        this.onRunning = call
    }


    // success
    internal var onSuccess: ((StatusData<T>) -> Unit)? = null

    fun doOnSuccess(call: (StatusData<T>) -> Unit) {
        this.onSuccess = call
    }

    // else
    internal var onElse: ((StatusData<T>) -> Unit)? = null

    fun doOnElse(call: (StatusData<T>) -> Unit) {
        this.onElse = call
    }

    // success data
    internal var success: ((T) -> Unit)? = null

    /**
     * Receives only the data, not the whole StatusData record.
     */
    fun doSuccess(call: (T) -> Unit) {
        this.success = call
    }
}
