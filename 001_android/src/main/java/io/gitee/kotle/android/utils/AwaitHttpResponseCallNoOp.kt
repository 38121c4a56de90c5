/*
 * Serves as the default callBlock of Request.awaitHttpResponse, leaving the newly created Call
 * untouched.
 */
package io.gitee.kotle.android.utils

import okhttp3.Call

/**
 * 无操作的 Call
 *
 * 等于 `{ }`
 */
internal object AwaitHttpResponseCallNoOp: (Call) -> Unit {
    override fun invoke(call: Call) {
    }
}
