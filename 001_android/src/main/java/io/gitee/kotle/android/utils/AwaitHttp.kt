/*
 * Runs an OkHttp request as a cancellable suspend function, executing it blocking on the calling
 * thread.
 */
package io.gitee.kotle.android.utils

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import kotlin.Result

suspend fun awaitHttp(
    client: OkHttpClient,
    request: Request,
    callBlock: (Call) -> Unit
): Response {
    return suspendCancellableCoroutine<Response> { co ->
        val call = client.newCall(request)
        callBlock(call)
        // Cancelling the coroutine cancels the call, which makes a blocked execute end early.
        co.invokeOnCancellation { call.cancel() }
        // Any exception thrown by execute resumes the caller as a failure.
        kotlin.runCatching {
            call.execute()
        }.onSuccess {
            co.resumeWith(Result.success(it))
        }.onFailure {
            co.resumeWith(Result.failure(it))
        }
    }
}
