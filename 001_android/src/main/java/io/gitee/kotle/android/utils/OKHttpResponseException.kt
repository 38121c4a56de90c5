/*
 * Exception pairing a mutable integer errorCode with its message.
 */
package io.gitee.kotle.android.utils

class OKHttpResponseException(
    var errorCode: Int,
    msg: String
) : Exception(msg)
