/*
 * Runs an OkHttp call synchronously inside a cancellable coroutine, handing each chunk of the
 * response body to block and reporting progress after each chunk. Cancelling the coroutine cancels
 * the call. A 200 response with a body resumes with null after a final 100 percent report; any
 * other response resumes with an exception holding the response message.
 */
package io.gitee.kotle.android.utils

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun downloadRequestBlock(
    client: OkHttpClient, request: Request, byteArraySize: Int, block: (ByteArray, Int, Int) -> Unit, progressListener: ((downloadSize: Long, totalSize: Long, percent: Float) -> Unit)
) = suspendCancellableCoroutine<Throwable?> {
    val call = client.newCall(request)
    it.invokeOnCancellation {
        call.cancel()
    }
    // The response is closed however the download ends.
    call.execute().use { response ->
        val body = response.body
        if (response.code == 200 && body != null) {
            val input = body.byteStream()
            val total = body.contentLength()
            val readBuffer = ByteArray(byteArraySize)
            var value: Int
            var download: Long = 0
            while (input.read(readBuffer).also { value = it } > 0) {
                // The buffer is reused, so only its first value bytes belong to this chunk.
                block(readBuffer, 0, value)
                download += value.toLong()
                // E.g. 512 of 2048 bytes gives 25.0; an unknown length (-1) gives 0 until the end.
                progressListener(download, total, if (total > 0) 100.0f * download / total.toFloat() else 0f)
            }
            progressListener(download, total, 100.0f)
            it.resume(null)
        } else {
            it.resumeWithException(Throwable(response.message))
        }
    }
}
