/*
 * Runs an OkHttp request synchronously inside a cancellable coroutine and converts the response to
 * T. The call is created, handed to callBlock and tied to cancellation before it executes. A
 * non-null transformer result is returned at once; otherwise the status is checked, then the body
 * is returned raw, as text or parsed with Gson.
 */
package io.gitee.kotle.android.utils

import com.google.gson.reflect.TypeToken
import io.gitee.kotle.android.BaseGlobalConst
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

private suspend inline fun <reified T> awaitHttpResultOnIo(
    request: Request,
    client: OkHttpClient,
    noinline callBlock: (Call) -> Unit,
    customType: GsonParameterizedType?,
    noinline transformer: (Response) -> T?
): T {
    // execute() blocks, so when isMainThread() is true the wait moves to Dispatchers.IO; otherwise
    // it blocks the current thread.
    val response: Response = if (isMainThread()) withContext(Dispatchers.IO) {
        suspendCancellableCoroutine<Response> { continuation ->
            val call = client.newCall(request)
            callBlock(call)
            // Registered before execute() so that cancelling the coroutine cancels the in-flight
            // call.
            continuation.invokeOnCancellation { call.cancel() }
            try {
                continuation.resume(call.execute())
            }
            catch (e: Throwable) {
                continuation.resumeWithException(e)
            }
        }
    }
    else suspendCancellableCoroutine { continuation ->
        val call = client.newCall(request)
        callBlock(call)
        continuation.invokeOnCancellation { call.cancel() }
        try {
            continuation.resume(call.execute())
        }
        catch (e: Throwable) {
            continuation.resumeWithException(e)
        }
    }
    // The transformer's result is returned even for error status codes, and the response is not
    // closed here.
    val handled = transformer(response)
    if (handled != null) return handled
    // The response is closed before throwing so its connection is released.
    checkHttpResponseCode(response.code())?.apply {
        response.close()
        throw OKHttpResponseException(errorCode, "${message}(${errorCode})")
    }
    // Raw OkHttp types and plain strings are returned as they are; anything else is parsed as JSON
    return when (T::class.java) {
        Response::class.java -> response as T
        ResponseBody::class.java -> response.body() as T
        String::class.java -> response.body()!!.string() as T
        else -> {
            val bodyStr = response.body()?.string()
            // An empty or whitespace-only body fails with the HTTP code and message.
            if (bodyStr.isNullOrBlank()) throw OKHttpResponseException(
                response.code(),
                response.message()
            )
            if (T::class.java == String::class.java) {
                bodyStr as T
            } else {
                // A TypeToken keeps generic arguments, so a T of List<User> parses into User
                // objects; customType replaces it when given.
                val type: Type = customType ?: object : TypeToken<T>() {}.type
                BaseGlobalConst.gson.fromJson(bodyStr, type)
            }
        }
    }
}
