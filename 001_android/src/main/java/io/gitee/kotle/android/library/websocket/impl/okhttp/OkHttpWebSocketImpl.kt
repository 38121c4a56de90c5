/*
 * Adapts OkHttp's WebSocket to BaseWebSocket. connect opens a socket and turns OkHttp's open,
 * text-message and failure callbacks into listener calls; send and disConnect act on the socket it
 * stored. Closing and binary messages have no override, so listeners are not told of them.
 */
package io.gitee.kotle.android.library.websocket.impl.okhttp

import io.gitee.kotle.android.library.websocket.WebSocketConnectError
import io.gitee.kotle.android.library.websocket.WebSocketStatus
import io.gitee.kotle.android.library.websocket.impl.BaseWebSocket
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * OkHttp 的 WebSocket 实现，回调经 [eachListener] 在主线程分发
 */
class OkHttpWebSocketImpl(private val client: OkHttpClient) : BaseWebSocket() {

    private var webSocket: WebSocket? = null

    override fun connect(wsUrl: String) {
        val request = Request.Builder().url(wsUrl).build()
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                eachListener { onConnectStatus(WebSocketStatus.ConnectSuccess) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                eachListener { onMessage(text) }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // 没有响应(如连接被拒绝)时 code 为 -1
                val error = WebSocketConnectError(response?.code ?: -1, t.message ?: t.toString())
                eachListener { onConnectStatus(WebSocketStatus.ConnectFail(error)) }
            }
        })
    }

    /**
     * Returns false before connect or after disConnect, and whenever OkHttp refuses the message.
     */
    override fun send(message: String): Boolean {
        return webSocket?.send(message) ?: false
    }

    override fun disConnect() {
        // 1000 is the WebSocket normal-closure code; clearing the field makes later send calls
        // return false.
        webSocket?.close(1000, null)
        webSocket = null
    }
}
