/*
 * Provides a shared identity function for Request.Builder: it returns the same builder untouched,
 * so callers can skip request customization.
 */
package io.gitee.kotle.android.utils

import okhttp3.Request

/**
 * 返回原本参数的请求构建器
 *
 * 等于 `{ it }`
 */
internal object AwaitHttpRequestBuilderIdentity: (Request.Builder) -> Request.Builder {
    override fun invoke(requestBuilder: Request.Builder): Request.Builder {
        return requestBuilder
    }
}
