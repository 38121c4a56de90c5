/*
 * Response mapper that ignores the response and always returns null.
 */
package io.gitee.kotle.android.utils

import okhttp3.Response

object NullResponseMapper : (Response) -> Void? {
    override fun invoke(response: Response): Void? {
        return null
    }
}
