/*
 * Base media browser service that owns one lazily built player and ties it to the media session
 * framework. onCreate adds the service as the player's listener, registers a receiver for the
 * noisy-audio broadcast, activates the player's media session and publishes its token. onDestroy
 * undoes this in reverse: it unregisters the receiver, deactivates and releases the session, then
 * releases the player. Browsing is kept minimal: other packages get an empty root, and every
 * parent id loads an empty list.
 */
package io.gitee.kotle.player.iplayer.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import io.gitee.kotle.player.iplayer.IPlayer

abstract class BasePlayerService<Media, Model : IPlayer.IModel<Media>> : MediaBrowserServiceCompat(), IPlayer.IListener<Media, Model> {

    //耳机|蓝牙断开时暂停播放
    inner class PhoneEarDisconnectReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                //当蓝牙耳机断开连接,暂停播放
                AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                    onPhoneEarDisconnect(context, intent)
                }
            }
        }
    }

    /**
     * Built on first access, which is create() during onCreate, so onCreatePlayer runs once the
     * service has a context; later reads return the same instance.
     */
    val player by lazy { onCreatePlayer() }

    abstract fun onCreatePlayer(): IPlayer<Media, Model>

    private val phoneEarDisconnectReceiver by lazy { PhoneEarDisconnectReceiver() }

    open fun onPhoneEarDisconnect(context: Context?, intent: Intent?) {
        player.pauseMedia()
    }

    open val mediaIdEmptyRoot = "__EMPTY_ROOT__"

    open val mediaIdRoot = "__ROOT__"

    override fun onCreate() {
        super.onCreate()
        create()
    }

    override fun onDestroy() {
        destroyPlayer()
        super.onDestroy()
    }

    private fun destroyPlayer() {
        //注销广播
        unregisterReceiver(phoneEarDisconnectReceiver)
        //MediaSessionCompat释放
        if (player.mediaSessionCompat.isActive) {
            player.mediaSessionCompat.isActive = false
        }
        // The receiver is already unregistered by this point, so no noisy-audio pause can reach
        // the player after the session and then the player are released.
        player.mediaSessionCompat.release()
        player.release()
    }

    private fun create() {
        //服务自身监听播放器, 子类重写的回调才会收到事件
        player.addListener(this)
        //注册耳机断开广播
        registerReceiver(phoneEarDisconnectReceiver, IntentFilter().apply {
            addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        })
        //激活MediaSessionCompat
        if (!player.mediaSessionCompat.isActive) {
            player.mediaSessionCompat.isActive = true
        }
        //MediaBrowserService set MediaSessionCompact的令牌
        sessionToken = player.mediaSessionCompat.sessionToken
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        //返回空的BrowserRoot,以拒绝来自外部的MediaSessionCompat图形接口请求
        return if (clientPackageName != this.packageName) {
            BrowserRoot(mediaIdEmptyRoot, null)
        } else {
            BrowserRoot(clientPackageName, null)
        }

    }

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        //空根目录,拒绝来自外部的MediaSessionCompat图形接口请求; 基类不提供媒体列表,本应用的根目录也返回空列表
        result.sendResult(arrayListOf())
    }

    //Activity及UI界面点击的自定义MediaSessionCompat事件监听
    override fun onCustomAction(action: String, extras: Bundle?, result: Result<Bundle>) {
        super.onCustomAction(action, extras, result)
    }
}
