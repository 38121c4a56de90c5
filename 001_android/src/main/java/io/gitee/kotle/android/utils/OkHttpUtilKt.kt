package io.gitee.kotle.android.utils

import com.google.gson.reflect.TypeToken
import io.gitee.kotle.android.BaseGlobalConst
import java.lang.reflect.Type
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

/**
 *
 * 异步请求http
 *
 */
@Throws(Throwable::class)
suspend inline fun <reified T> Request.awaitHttpResult(
    client: OkHttpClient,
    noinline transformer: (Response) -> T?,
    customType: GsonParameterizedType?,
    noinline callBlock: (Call) -> Unit
): T? {
    //主线程时切换到IO线程同步执行请求，取消协程时取消请求
    val response = if (isMainThread()) {
        withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Response> {
                val call = client.newCall(this@awaitHttpResult)
                callBlock(call)
                // The cancel hook is registered before execute() blocks, so cancelling the
                // coroutine aborts the running call, and execute() then throws into
                // resumeWithException.
                it.invokeOnCancellation { call.cancel() }
                try {
                    it.resume(call.execute())
                } catch (e: Throwable) {
                    it.resumeWithException(e)
                }
            }
        }
    } else {
        // Off the main thread the call runs on the caller's own thread, with no dispatcher switch.
        suspendCancellableCoroutine<Response> {
            val call = client.newCall(this@awaitHttpResult)
            callBlock(call)
            it.invokeOnCancellation { call.cancel() }
            try {
                it.resume(call.execute())
            } catch (e: Throwable) {
                it.resumeWithException(e)
            }
        }
    }
    // A non-null transformer result is returned as is, skipping the status check and the
    // conversion below; only a null result falls through to them.
    return transformer(response)
        ?: run {
            //http错误判断
            val checkResponseCode = checkHttpResponseCode(response.code())
            if (checkResponseCode != null) {
                //抛出异常
                throw OKHttpResponseException(
                    checkResponseCode.errorCode,
                    "${checkResponseCode.message}(${checkResponseCode.errorCode})"
                )
            }


            when (T::class.java) {
                Response::class.java -> response as T
                ResponseBody::class.java -> response.body() as T
                String::class.java -> response.body()!!.string() as T
                else -> {
                    //默认规则，json，兼容其他http请求
                    //先获取http消息体
                    val body = response.body()?.string()
                    // A blank body fails even when the status code passed the check.
                    if (body.isNullOrBlank()) {
                        //body数据为空
                        throw OKHttpResponseException(response.code(), "${response.message()}")
                    }
                    if (T::class.java == String::class.java) {
                        //body数据转为String
                        body as T
                    } else {
                        //将请求数据按照T类型转换
                        val type: Type = customType ?: object : TypeToken<T>() {}.type
                        // customType, when given, replaces the type taken from T.
                        BaseGlobalConst.gson.fromJson<T>(body, type)
                    }
                }
            }

        }

}
