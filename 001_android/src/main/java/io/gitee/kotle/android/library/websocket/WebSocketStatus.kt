/*
 * Connection outcomes for listeners: one shared success object, or a failure carrying its error.
 */
package io.gitee.kotle.android.library.websocket

sealed class WebSocketStatus() {
    object ConnectSuccess : WebSocketStatus()
    class ConnectFail(val error: WebSocketConnectError) : WebSocketStatus()
}
