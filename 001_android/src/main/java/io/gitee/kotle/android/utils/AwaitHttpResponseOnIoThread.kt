/*
 * Runs an OkHttp request as a suspend call on Dispatchers.IO. It creates the Call, hands it to
 * callBlock, then blocks on execute and resumes with the Response or the thrown error.
 */
package io.gitee.kotle.android.utils

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 在IO线程上执行整个HTTP请求, 直到有响应
 *
 * 适用于使用okhttp3库进行网络请求
 *
 * @param callBlock Call处理, 默认空的lambda为不做特殊处理,
 * 参数为`client.newCall`的返回值
 */
suspend fun Request.awaitHttpResponse(
    client: OkHttpClient,
    callBlock: (Call) -> Unit = AwaitHttpResponseCallNoOp
): Response = withContext(Dispatchers.IO) {
    suspendCancellableCoroutine<Response> { continuation ->

        val call = client.newCall(this@awaitHttpResponse)

        callBlock(call)

        // This is registered before execute, so cancelling the coroutine mid-request cancels the
        // Call and makes the blocking execute return early.
        continuation.invokeOnCancellation {
            call.cancel()
        }

        try {
            // execute是线程阻塞的,
            // 要在IO多线程上执行
            continuation.resume(call.execute())
        } catch (e: Throwable) {
            // Only transport failures land here, because non-2xx HTTP statuses still come back as
            // a normal Response.
            continuation.resumeWithException(e)
        }

    }
}
