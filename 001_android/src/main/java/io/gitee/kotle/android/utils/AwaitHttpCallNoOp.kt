/*
 * Provides a shared do-nothing function object for any parameter typed (Call) -> Unit.
 */
package io.gitee.kotle.android.utils

import okhttp3.Call

/**
 * 无操作的 Call
 *
 * 等于 `{ }`
 */
internal object AwaitHttpCallNoOp: (Call) -> Unit {
    override fun invoke(call: Call) {
    }
}
