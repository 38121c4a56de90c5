package io.gitee.kotle.android.utils

import okhttp3.Response

/**
 * 总是返回 null 的响应处理
 *
 * 等于 `{ null }`
 */
internal object AwaitHttpNullResponse: (Response) -> Nothing? {
    /**
     * Ignores the response; the Nothing? type allows only null as a result.
     */
    override fun invoke(response: Response): Nothing? {
        return null
    }
}
