/*
 * Holds a numeric code and message describing a failed websocket connection.
 */
package io.gitee.kotle.android.library.websocket

data class WebSocketConnectError(
    val code: Int,
    val msg: String
)
