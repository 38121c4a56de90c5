/*
 * Shared listener bookkeeping for websocket implementations. Listeners are kept once each, in
 * registration order, and nulls are ignored. Subclasses report events through eachListener, which
 * posts each listener's callback separately through postMainHandler.
 */
package io.gitee.kotle.android.library.websocket.impl

import io.gitee.kotle.android.library.websocket.IWebSocket
import io.gitee.kotle.android.utils.postMainHandler

abstract class BaseWebSocket : IWebSocket {

    private val _listeners = mutableListOf<IWebSocket.Listener>()

    final override val listeners: List<IWebSocket.Listener>
        get() = _listeners

    final override fun addListener(l: IWebSocket.Listener?) {
        if (l == null) return
        if (!_listeners.contains(l)) {
            _listeners.add(l)
        }
    }

    final override fun removeListener(l: IWebSocket.Listener?) {
        _listeners.remove(l)
    }

    fun eachListener(block: IWebSocket.Listener.() -> Unit) {
        // Copying the list first fixes which listeners get this event, even if the list changes
        // before the posted callbacks run.
        listeners.toList().forEach { l ->
            postMainHandler {
                block(l)
            }
        }
    }
}
