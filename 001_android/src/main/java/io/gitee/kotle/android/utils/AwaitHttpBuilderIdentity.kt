/*
 * Function object that returns the given request builder unchanged.
 */
package io.gitee.kotle.android.utils

import okhttp3.Request

object AwaitHttpBuilderIdentity: (Request.Builder) -> Request.Builder {
    override fun invoke(it: Request.Builder): Request.Builder {
        return it
    }
}
