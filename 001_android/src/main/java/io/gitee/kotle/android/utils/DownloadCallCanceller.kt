/*
 * Cancels the wrapped OkHttp call when invoked, whatever error argument it receives.
 */
package io.gitee.kotle.android.utils

import okhttp3.Call

private class DownloadCallCanceller(private val call: Call) : ((Throwable?) -> Unit) {
    override fun invoke(error: Throwable?) = call.cancel()
}
