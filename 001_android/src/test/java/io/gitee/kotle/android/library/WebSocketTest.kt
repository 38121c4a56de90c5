/*
 * Tests the OkHttp-backed socket made by createWebSocket against a local MockWebServer:
 * connecting, receiving, sending, closing and keeping track of listeners. Server-side events go
 * into blocking queues read with a five-second timeout. Client listener events are polled with
 * waitUntil, which idles the main looper between tries. The second test connects to a closed port
 * to check that the failure status reaches only listeners still registered.
 */
package io.gitee.kotle.android.library

import android.os.Looper
import io.gitee.kotle.android.library.websocket.IWebSocket
import io.gitee.kotle.android.library.websocket.WebSocketStatus
import io.gitee.kotle.android.library.websocket.createWebSocket
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class WebSocketTest {

    /**
     * Each test instance gets a fresh server, which is shut down after the test.
     */
    private val server = MockWebServer()

    private class Recorder : IWebSocket.Listener {
        val statuses = mutableListOf<WebSocketStatus>()
        val messages = mutableListOf<String>()
        override fun onConnectStatus(status: WebSocketStatus) { statuses += status }
        override fun onMessage(data: String) { messages += data }
    }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (condition()) return; Thread.sleep(10) }
        fail("condition not reached")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun connectSendReceiveAndDisconnect() {
        val received = LinkedBlockingQueue<String>()
        val closing = LinkedBlockingQueue<Int>()
        // The server greets with hello on open, queues what it receives, and answers a close with
        // the same code.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { webSocket.send("hello") }
            override fun onMessage(webSocket: WebSocket, text: String) { received += text }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                closing += code
                webSocket.close(code, null)
            }
        }))
        // Port 0 lets the system choose a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val socket = createWebSocket(OkHttpClient())
        val recorder = Recorder()
        socket.addListener(recorder)
        socket.addListener(recorder) // a second add is ignored
        socket.connect("ws://127.0.0.1:${server.port}/")

        waitUntil { recorder.messages.isNotEmpty() }
        // One status and one message despite the double add confirm that the listener is held only
        // once.
        assertEquals(listOf(WebSocketStatus.ConnectSuccess), recorder.statuses)
        assertEquals(listOf("hello"), recorder.messages)
        assertTrue(socket.send("ping"))
        assertEquals("ping", received.poll(5, SECONDS))

        socket.disConnect()
        // Disconnecting closes with code 1000, the normal closure code of the WebSocket protocol.
        assertEquals(1000, closing.poll(5, SECONDS))
        // send returns false once the socket is closed.
        assertFalse(socket.send("late"))
    }

    @Test
    fun refusedConnectReportsFailureToRemainingListeners() {
        // Binds a free port and closes it at once, so nothing listens there and the connect is
        // refused.
        val refusedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val socket = createWebSocket(OkHttpClient())
        val kept = Recorder()
        val removed = Recorder()
        socket.addListener(kept)
        socket.addListener(removed)
        socket.removeListener(removed)

        socket.connect("ws://127.0.0.1:$refusedPort/")
        waitUntil { kept.statuses.isNotEmpty() }
        // A refused connect reports ConnectFail with error code -1.
        assertEquals(-1, (kept.statuses.single() as WebSocketStatus.ConnectFail).error.code)
        assertTrue(removed.statuses.isEmpty())
    }
}
