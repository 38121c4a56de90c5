/*
 * Performs an OkHttp request from a coroutine and converts the response to the reified type T. A
 * non-null transformer result wins; otherwise the status code is checked and the body is returned
 * raw or parsed with Gson.
 */
package io.gitee.kotle.android.utils

import com.google.gson.reflect.TypeToken
import io.gitee.kotle.android.BaseGlobalConst
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

suspend inline fun <reified T> awaitHttpInlined(
    request: Request,
    client: OkHttpClient,
    noinline block: Call.() -> Unit = {},
    customType: GsonParameterizedType<*>? = null,
    transformer: Response.() -> Any? = { null }
): T = run {
    // On the main thread the blocking call goes to awaitHttp on the IO dispatcher; otherwise it
    // runs synchronously on the current thread.
    val response = if (isMainThread()) {
        withContext(Dispatchers.IO) {
            awaitHttp(client, request, block)
        }
    } else {
        suspendCancellableCoroutine<Response> {
            // newCall 不需要挂起函数
            val call = client.newCall(request)
            call.block()
            // Cancelling the coroutine cancels the OkHttp call so the blocking execute stops.
            it.invokeOnCancellation { call.cancel() }
            try {
                it.resume(call.execute())
            } catch (e: Throwable) {
                it.resumeWithException(e)
            }
        }
    }
    // A non-null result from the transformer replaces the default parsing
    response.transformer()?.let {
        return@run it as T
    }
    // 检查返回内容
    val httpCodeErrorMessage = checkHttpResponseCode(response.code)
    httpCodeErrorMessage?.let {
        // The response is closed before throwing; an errorCode of 500 yields a message ending in
        // "(500)".
        response.close()
        throw OKHttpResponseException(it.errorCode, "${it.message}(${it.errorCode})")
    }
    return@run when (T::class.java) {
        // Response and ResponseBody come back unclosed, so the caller must close them.
        Response::class.java -> response as T
        ResponseBody::class.java -> response.body as T
        String::class.java -> {
            response.body!!.string() as T
        }
        else -> {
            val bodyStr = response.body?.string()
            if (bodyStr.isNullOrBlank()) {
                throw OKHttpResponseException(response.code, response.message)
            }
            if (T::class.java == String::class.java) {
                bodyStr as T
            } else {
                // customType overrides the TypeToken from the reified T, which keeps generic
                // arguments such as List<User>.
                val type = customType ?: object : TypeToken<T>() {}.type
                BaseGlobalConst.gson.fromJson<T>(bodyStr, type)
            }
        }
    }
}
