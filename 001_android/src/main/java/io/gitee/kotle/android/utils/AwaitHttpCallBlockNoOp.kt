/*
 * Function object that accepts an OkHttp call and does nothing.
 */
package io.gitee.kotle.android.utils

import okhttp3.Call

object AwaitHttpCallBlockNoOp: (Call) -> Unit {
    override fun invoke(it: Call) {
    }
}
