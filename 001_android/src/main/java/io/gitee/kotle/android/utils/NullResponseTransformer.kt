/*
 * A response transformer that returns null, which awaitHttpResultOnIo treats as no custom
 * handling.
 */
package io.gitee.kotle.android.utils

import okhttp3.Response

private object NullResponseTransformer : ((Response) -> Any?) {
    override fun invoke(response: Response): Any? = null
}
