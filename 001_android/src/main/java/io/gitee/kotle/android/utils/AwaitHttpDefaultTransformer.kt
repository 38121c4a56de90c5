/*
 * Response transformer that always yields null, so awaitHttpResult uses its built-in conversion.
 */
package io.gitee.kotle.android.utils

import okhttp3.Response

object AwaitHttpDefaultTransformer: (Response) -> Any? {
    override fun invoke(it: Response): Any? {
        return null
    }
}
