/*
 * Runs an OkHttp request synchronously inside a suspend call and converts the response to the type
 * the caller asks for. The call runs on Dispatchers.IO when isMainThread() is true. A transformer
 * gets the response first. Then any non-2xx code from checkHttpResponseCode becomes an exception.
 * Otherwise the result is the raw Response, its body, its text or a Gson-parsed object.
 */
package io.gitee.kotle.android.utils

import io.gitee.kotle.android.BaseGlobalConst
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend inline fun <reified T : Any> Request.awaitHttpResult(
    client: OkHttpClient,
    crossinline callBlock: (Call) -> Unit,
    customType: GsonParameterizedType<*>? = null,
    crossinline transformer: (Response) -> T? = { null }
): T {
    val request = this
    // Blocking call: moved off the main thread when invoked from it
    val response = if (isMainThread()) {
        withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Response> {
                val call = client.newCall(request)
                // callBlock receives the Call before it executes, so the caller can keep a handle
                // to it.
                callBlock(call)
                // Cancelling the coroutine cancels the Call, so a running execute() throws, and
                // that error is passed on through resumeWithException.
                it.invokeOnCancellation {
                    call.cancel()
                }
                try {
                    it.resume(call.execute())
                } catch (e: Throwable) {
                    it.resumeWithException(e)
                }
            }
        }
    } else {
        suspendCancellableCoroutine<Response> {
            val call = client.newCall(request)
            callBlock(call)
            it.invokeOnCancellation {
                call.cancel()
            }
            try {
                it.resume(call.execute())
            } catch (e: Throwable) {
                it.resumeWithException(e)
            }
        }
    }
    // A non-null transformer result is returned before the status is checked. For example, code
    // 404 gives an exception with message "请求失败(404)", while 204 passes on to conversion.
    return transformer(response) ?: checkHttpResponseCode(response.code)?.let {
        response.close()
        throw OKHttpResponseException(it.errorCode, "${it.message}(${it.errorCode})")
    } ?: run {
        // T picks the conversion. A Response or ResponseBody is returned unread, so the caller
        // must close it.
        when (T::class.java) {
            Response::class.java -> response as T
            ResponseBody::class.java -> response.body as T
            String::class.java -> response.body!!.string() as T
            else -> {
                val bodyStr = response.body?.string()
                if (bodyStr.isNullOrBlank()) {
                    // For parsed types, an empty or blank body is an error that carries the HTTP
                    // code and message.
                    throw OKHttpResponseException(response.code, response.message)
                } else {
                    if (T::class.java == String::class.java) {
                        return bodyStr as T
                    }
                    val gson = BaseGlobalConst.gson
                    // When customType is given, it replaces the type captured from T.
                    val type = customType ?: object : TypeToken<T>() {}.type
                    gson.fromJson<T>(bodyStr, type)
                }
            }
        }
    }
}

/**
 * HTTP 状态码的错误信息
 */
class HttpCodeErrorMessage(val errorCode: Int, val message: String)

/**
 * 检查 HTTP 状态码: 成功(2xx)时为 null, 否则为状态码和错误信息
 */
fun checkHttpResponseCode(code: Int): HttpCodeErrorMessage? =
    if (code in 200..299) null else HttpCodeErrorMessage(code, "请求失败")
