/*
 * Client side of BasePlayerService: it wraps a MediaBrowserCompat bound to the given service class
 * and turns its connection callbacks into one boolean listener. connect() keeps only the latest
 * listener and uses isConnecting so that overlapping calls start a single connection. Each
 * callback clears that flag and reports true on connect, or false on suspension or failure.
 * requireConnected and sendCustomAction check isConnected() so they run work or send actions only
 * over a live connection.
 */
package io.gitee.kotle.player.iplayer.service

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import io.gitee.kotle.player.iplayer.IPlayer

/**
 * 媒体播放服务辅助工具
 */
class PlayerServiceHelper<MEDIA, MODEL : IPlayer.IModel<MEDIA>, SERVICE : BasePlayerService<MEDIA, MODEL>>(
    context: Context,
    serviceCls: Class<SERVICE>,
    rootHints: Bundle? = null
) {

    //媒体浏览器
    val mediaBrowserCompat = MediaBrowserCompat(
        context, ComponentName(context, serviceCls), object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                super.onConnected()
                // Every callback clears the flag, so a later connect() can start a fresh attempt.
                isConnecting = false
                //可连接
                connectListener?.invoke(true)
            }

            override fun onConnectionSuspended() {
                super.onConnectionSuspended()
                isConnecting = false
                //不可连接
                connectListener?.invoke(false)
            }

            override fun onConnectionFailed() {
                super.onConnectionFailed()
                isConnecting = false
                //连接失败
                connectListener?.invoke(false)
            }
        }, rootHints
    )

    //是否正在连接
    private var isConnecting: Boolean = false

    //连接监听函数
    private var connectListener: ((isConnected: Boolean) -> Unit)? = null

    /**
     * 是否已连接
     */
    fun isConnected(): Boolean {
        return mediaBrowserCompat.isConnected
    }

    /**
     * 连接
     * connect->onGetRoot&onLoadChildren(通过)
     * -> ConnectionCallback.onConnected(通过)
     */
    fun connect(listener: ((isConnected: Boolean) -> Unit)? = null) {
        if (isConnected()) {
            listener?.invoke(true)
            return
        }
        // This is stored before the pending check, so calling connect(a) and then connect(b)
        // before onConnected leaves only b to hear the outcome.
        connectListener = listener
        if (isConnecting) return
        isConnecting = true
        mediaBrowserCompat.connect()
    }

    /**
     * 必须连接
     */
    inline fun requireConnected(noinline block: PlayerServiceHelper<MEDIA, MODEL, SERVICE>.() -> Unit) {
        if (isConnected()) {
            block()
        } else {
            connect {
                // On false the block is dropped without running, and this listener replaces any
                // one set by an earlier connect.
                if (it) block()
            }
        }
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        // A pending connect gets no callback once disconnected, so the flag is cleared here.
        isConnecting = false
        mediaBrowserCompat.disconnect()
    }

    /**
     * 发送Custom请求
     * 对应的方法签名为:[onCustomAction]
     * 返回是否发送请求成功
     */
    fun sendCustomAction(
        action: String,
        extras: Bundle? = null,
        callback: MediaBrowserCompat.CustomActionCallback? = null,
    ): Boolean {
        // Returns false without sending when not connected; it does not try to connect first.
        if (!isConnected()) return false
        mediaBrowserCompat.sendCustomAction(action, extras, callback)
        return true
    }
}
