/*
 * Contract for a text websocket client: connect to a URL, send strings, disconnect, and get status
 * and messages through registered listeners.
 */
package io.gitee.kotle.android.library.websocket

interface IWebSocket {

     interface Listener {

        fun onConnectStatus(status: WebSocketStatus) {}

        fun onMessage(data: String) {}

    }

    val listeners: List<Listener>

    fun connect(wsUrl: String)

    fun send(message: String): Boolean

    fun disConnect()

    fun addListener(l: Listener?)

    fun removeListener(l: Listener?)

}
