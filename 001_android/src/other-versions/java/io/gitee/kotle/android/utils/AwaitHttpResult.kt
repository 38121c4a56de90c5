/*
 * Runs an OkHttp request from a coroutine and turns the response into the reified type T. The
 * request blocks in execute inside suspendCancellableCoroutine, and only moves to Dispatchers.IO
 * when called on the main thread. Cancelling the coroutine cancels the call. The caller's
 * transformer is tried first. A null result leads to a status-code check and then a conversion
 * chosen by T's class.
 */
package io.gitee.kotle.android.utils

import com.google.gson.reflect.TypeToken
import io.gitee.kotle.android.BaseGlobalConst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

suspend inline fun <reified T> Request.awaitHttpResult(
    client: OkHttpClient,
    noinline callBlock: Call.() -> Unit,
    customType: GsonParameterizedType?,
    noinline transformer: Response.() -> T?
): T {
    val response = if (isMainThread()) {
        //在主线程中,切到IO线程中执行
        withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Response> { continuation ->
                val call = client.newCall(this@awaitHttpResult).apply(callBlock)
                // Registered before execute so that cancelling the coroutine also cancels the
                // blocking request.
                continuation.invokeOnCancellation { call.cancel() }
                try {
                    continuation.resume(call.execute())
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
        }
    } else {
        // Off the main thread, the call blocks the current thread and the dispatcher is not
        // switched.
        suspendCancellableCoroutine<Response> { continuation ->
            val call = client.newCall(this@awaitHttpResult).apply(callBlock)
            continuation.invokeOnCancellation { call.cancel() }
            try {
                continuation.resume(call.execute())
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
            }
        }
    }
    // A non-null transformer result is returned as is and skips the status check. The response is
    // not closed on that path.
    return response.transformer()           //自定义扩展内容转换
        ?: response.let {
            //先校验状态码,出错抛异常
            val errorCodeResult = checkHttpResponseCode(it.code)
            if (errorCodeResult != null) {
                // Closed because the response is never handed to the caller on this error path.
                it.close()
                throw OKHttpResponseException(
                    errorCodeResult.errorCode,
                    "${errorCodeResult.message}(${errorCodeResult.errorCode})"
                )
            }
            // Matching uses the erased class of T, so a generic type such as List<Foo> falls into
            // the else branch.
            when (T::class.java) {
                // The response is returned still open, so closing it is up to the caller.
                Response::class.java -> it as T                             //返回原始响应
                ResponseBody::class.java -> it.body as T                    //返回原始响应的内容
                String::class.java -> it.body!!.string() as T               //返回Body中的原始字符串信息
                else -> {  //自动解析响应体为对应的类
                    // A null or blank body throws with the HTTP code and message. Otherwise Gson
                    // parses the text, using customType when given and T's TypeToken type when
                    // not.
                    it.body?.string().also { v ->
                        if (v.isNullOrBlank()) {
                            throw OKHttpResponseException(response.code, response.message)
                        }
                    }.let { bodyStr ->
                        if (String::class.java == T::class.java) {
                            //返回的就是字符串,直接返回
                            bodyStr as T
                        } else {
                            //使用Gson解析为目标类型
                            BaseGlobalConst.gson.fromJson<T>(bodyStr, customType ?: object : TypeToken<T>() {}.type)
                        }
                    }
                }
            }
        }
}
