/*
 * A no-op callback that accepts an OkHttp Call and ignores it.
 */
package io.gitee.kotle.android.utils

import okhttp3.Call

private object AwaitHttpResultCallListener : ((Call) -> Unit) {
    override fun invoke(call: Call) = Unit
}
