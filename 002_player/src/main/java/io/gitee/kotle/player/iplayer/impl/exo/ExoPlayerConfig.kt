/*
 * Configures an ExoPlayer-backed player: it builds the real player and its media sources, and ties
 * a media session and a player notification to the current model. onPlayerNotification runs the
 * notification path in order: it makes sure the channel exists, activates the session, binds a new
 * connector, prepares a notification builder, stops the old notification manager and then creates
 * a new one bound to realPlayer. The two private fields hold the latest connector and notification
 * manager, so the next call can detach the old ones from their player. Texts, icons, intents and
 * queue descriptions are read from iPlayer.currentModel each time they are asked for, so they
 * follow model changes without a rebuild.
 */
package io.gitee.kotle.player.iplayer.impl.exo

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DataSource
import io.gitee.kotle.android.BaseGlobalConst
import io.gitee.kotle.android.utils.notificationGetChannel
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.buildMediaSourceFactory
import io.gitee.kotle.player.iplayer.impl.BaseConfig

open class ExoPlayerConfig<Model : ExoPlayerModel> : BaseConfig<MediaItem, Model>() {
    /**
     * Builds the ExoPlayer with a DefaultMediaSourceFactory; subclasses can override this to use
     * other player settings.
     */
    open fun createRealPlayer(context: Context, iPlayer: IPlayer<MediaItem, Model>): ExoPlayer {
        return ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(context))
            .build()
    }

    open fun onBuildMediaSource(
        context: Context,
        iPlayer: IPlayer<MediaItem, Model>,
        mediaItem: MediaItem,
        factory: DataSource.Factory?,
        overrideExtension: String?
    ): MediaSource {
        // Passes the data source factory and overrideExtension through to buildMediaSourceFactory
        // unchanged, so a null factory or extension is left to that helper to handle.
        return buildMediaSourceFactory(
            context,
            mediaItem,
            factory,
            overrideExtension
        ).createMediaSource(mediaItem)
    }

    /**
     * Holds the manager made by the last onPlayerNotification call; stopPlayerNotification
     * detaches it and sets this back to null.
     */
    private var playerNotificationManager: PlayerNotificationManager? = null

    /**
     * Replaced on each getMediaSessionConnector call; only the newest connector stays bound to a
     * player.
     */
    private var mediaSessionConnector: MediaSessionConnector? = null

    /**
     * The previous notification manager is stopped only after the new builder is ready and just
     * before the new manager is made, so at most one manager from this config stays bound to the
     * player. onNotify receives every posted notification with its id and ongoing flag.
     */
    open fun onPlayerNotification(
        context: Context,
        id: Int,
        channel: String,
        realPlayer: ExoPlayer,
        iPlayer: IPlayer<MediaItem, Model>,
        onNotify: (Int, Notification, Boolean) -> Unit
    ) {
        //通知：检查通知渠道
        onCheckNotificationChannel(channel, iPlayer)

        //通知：MediaSessionCompat
        val mediaSessionCompat: MediaSessionCompat = getMediaSessionCompat(iPlayer)
        // The session is switched on only when it is inactive, so repeated calls leave an active
        // session untouched.
        if (!mediaSessionCompat.isActive) {
            mediaSessionCompat.isActive = true
        }

        //通知：会话连接器
        getMediaSessionConnector(mediaSessionCompat, realPlayer, iPlayer)

        //通知：构建
        val notificationManagerBuild: ExoPlayerNotificationManager.Builder =
            getPlayerNotificationManagerBuild(context, id, channel, iPlayer, onNotify)

        //先停止"通知播放器"
        stopPlayerNotification(iPlayer)


        /**
         * 创建新的"通知播放器"
         *
         * 因为ExoPlayer这个框架是绑定播放器真实播放器的，所以需要重新创建
         */
        playerNotificationManager = getPlayerNotificationManager(
            mediaSessionCompat,
            realPlayer,
            iPlayer,
            notificationManagerBuild
        )
    }

    open fun getMediaSessionConnector(
        mediaSessionCompat: MediaSessionCompat,
        realPlayer: ExoPlayer,
        iPlayer: IPlayer<MediaItem, Model>
    ): MediaSessionConnector {
        // A new connector is made on every call and bound to realPlayer, so media controls and the
        // queue follow the player passed in now. The previous one is first detached from its
        // player, so it no longer updates the session.
        mediaSessionConnector?.setPlayer(null)
        return MediaSessionConnector(mediaSessionCompat).apply {
            mediaSessionConnector = this
            setPlayer(realPlayer)
            val timelineQueueNavigator =
                object : TimelineQueueNavigator(mediaSession) {
                    // Ignores player and windowIndex, so every timeline entry gets the current
                    // model's description; with no model, all fields are null.
                    override fun getMediaDescription(
                        player: Player,
                        windowIndex: Int
                    ): MediaDescriptionCompat {
                        val model = iPlayer.currentModel
                        val title = model?.getCurrentContentTitle(iPlayer)
                        val subTitle = model?.getCurrentSubText(iPlayer)
                        val artist = model?.getCurrentContentText(iPlayer)
                        val mediaId = model?.getMediaId(iPlayer)
                        // A null callback is passed, so only a bitmap the model returns right away
                        // is used here.
                        val builder = MediaDescriptionCompat.Builder()
                            .setIconBitmap(model?.getCurrentLargeIcon(iPlayer, null))
                            .setTitle(title)
                            .setSubtitle(subTitle)
                            .setDescription(artist)
                            .setMediaId(mediaId)
                        // The same values are also stored as extras under MediaMetadataCompat
                        // keys, for session clients that read metadata keys.
                        val bundle = Bundle().apply {
                            putCharSequence(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                            putCharSequence(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                            putCharSequence(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subTitle)
                            putCharSequence(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                        }
                        return builder.setExtras(bundle).build()
                    }
                }
			setQueueNavigator(timelineQueueNavigator)
        }
    }

    open fun getPlayerNotificationManagerBuild(
        context: Context,
        id: Int,
        channel: String,
        iPlayer: IPlayer<MediaItem, Model>,
        onNotify: (Int, Notification, Boolean) -> Unit
    ): ExoPlayerNotificationManager.Builder {
        return ExoPlayerNotificationManager.Builder(
            context, id, channel
        ).apply {
            // Low importance matches the channel that onCheckNotificationChannel creates.
            setChannelImportance(NotificationManagerCompat.IMPORTANCE_LOW)
            setNotificationListener(object : PlayerNotificationManager.NotificationListener {

                override fun onNotificationPosted(
                    notificationId: Int,
                    notification: Notification,
                    ongoing: Boolean
                ) {
                    // The interface default runs first, then the event is forwarded to the
                    // caller's onNotify.
                    super.onNotificationPosted(notificationId, notification, ongoing)
                    onNotify(notificationId, notification, ongoing)
                }
            })
            setMediaDescriptionAdapter(object : PlayerNotificationManager.MediaDescriptionAdapter {
                override fun getCurrentContentTitle(player: Player): CharSequence {
                    val model = iPlayer.currentModel
                    // The adapter must return a non-null title, so a missing model or title
                    // becomes an empty string.
                    return model?.getCurrentContentTitle(iPlayer) ?: ""
                }

                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    val model = iPlayer.currentModel
                    return model?.createCurrentContentIntent(iPlayer)
                }

                override fun getCurrentContentText(player: Player): CharSequence? {
                    val model = iPlayer.currentModel
                    return model?.getCurrentContentText(iPlayer)
                }

                override fun getCurrentSubText(player: Player): CharSequence? {
                    val model = iPlayer.currentModel
                    return model?.getCurrentSubText(iPlayer)
                }

                // The callback is handed on, so the model can return null now and give the bitmap
                // later through PlayerNotificationManager's BitmapCallback.
                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    val model = iPlayer.currentModel
                    return model?.getCurrentLargeIcon(iPlayer, callback)
                }
            })
        }
    }

    open fun getPlayerNotificationManager(
        mediaSessionCompat: MediaSessionCompat,
        realPlayer: ExoPlayer,
        iPlayer: IPlayer<MediaItem, Model>,
        notificationManagerBuild: ExoPlayerNotificationManager.Builder
    ): ExoPlayerNotificationManager {
        // The session token links the notification to the media session; previous and next buttons
        // are hidden, and public visibility shows the full content on the lock screen.
        return notificationManagerBuild.build().apply {
            setPlayer(realPlayer)
            setMediaSessionToken(mediaSessionCompat.sessionToken)
            setUsePreviousAction(false)
            setUseNextAction(false)
            setVisibility(Notification.VISIBILITY_PUBLIC)
        }
    }


    open fun onCheckNotificationChannel(channel: String, iPlayer: IPlayer<MediaItem, Model>) {
        // A channel is created only when none exists for this id, and the id is also used as its
        // visible name.
        if (notificationGetChannel(channel) == null) {
            val builder = NotificationChannelCompat.Builder(
                channel,
                NotificationManagerCompat.IMPORTANCE_LOW
            ).apply {
                setName(channel)
            }
            BaseGlobalConst.notificationManagerCompat.createNotificationChannel(builder.build())
        }
    }

    open fun stopPlayerNotification(iPlayer: IPlayer<MediaItem, Model>) {
        // Detaching the player from PlayerNotificationManager takes its notification down;
        // clearing the field lets the next onPlayerNotification start fresh.
        playerNotificationManager?.setPlayer(null)
        playerNotificationManager = null
    }

    override fun onDestroy(player: IPlayer<MediaItem, Model>) {
        super.onDestroy(player)
        // Runs after the base cleanup, so the notification manager is detached from the player
        // when the player is destroyed.
        stopPlayerNotification(player)
    }
}
