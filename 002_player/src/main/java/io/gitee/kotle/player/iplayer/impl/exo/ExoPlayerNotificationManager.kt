/*
 * Extends ExoPlayer's PlayerNotificationManager so callers can choose which actions appear in the
 * compact notification view, and provides a Builder that produces this subclass instead of the
 * base class. The constructor passes every argument to the base class unchanged. A companion
 * helper builds action buttons that fire broadcast PendingIntents tagged with a player instance
 * id. The compact-view hook can be set or cleared at any time; while it is null, the base class's
 * default selection is used.
 */
package io.gitee.kotle.player.iplayer.impl.exo

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util

open class ExoPlayerNotificationManager(
    context: Context,
    channelId: String,
    notificationId: Int,
    mediaDescriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter,
    notificationListener: PlayerNotificationManager.NotificationListener?,
    customActionReceiver: PlayerNotificationManager.CustomActionReceiver?,
    smallIconResourceId: Int,
    playActionIconResourceId: Int,
    pauseActionIconResourceId: Int,
    stopActionIconResourceId: Int,
    rewindActionIconResourceId: Int,
    fastForwardActionIconResourceId: Int,
    previousActionIconResourceId: Int,
    nextActionIconResourceId: Int,
    groupKey: String?,
) : PlayerNotificationManager(
    context,
    channelId,
    notificationId,
    mediaDescriptionAdapter,
    notificationListener,
    customActionReceiver,
    smallIconResourceId,
    playActionIconResourceId,
    pauseActionIconResourceId,
    stopActionIconResourceId,
    rewindActionIconResourceId,
    fastForwardActionIconResourceId,
    previousActionIconResourceId,
    nextActionIconResourceId,
    groupKey
) {
    companion object {
        /**
         * Creates a [NotificationCompat.Action.Builder] for an intent with the specified action.
         *
         * @param context The [Context].
         * @param instanceId The player instance id.
         * @param action The intent action.
         * @param drawableRes The resource id of an icon to use for the action.
         * @param title The content description of the action.
         * @param block 实现拓展
         * @return The [NotificationCompat.Action.Builder] for the action.
         */
        inline fun createBroadcastActionBuild(
            context: Context,
            instanceId: Int,
            action: String,
            @DrawableRes @IdRes drawableRes: Int,
            title: CharSequence?,
            block: Intent.() -> Unit = {}
        ): NotificationCompat.Action.Builder {
            // The instance id goes into the extras under "INSTANCE_ID" so a receiver can tell
            // which player the broadcast targets.
            val intent: Intent = Intent(action).also { it.putExtra("INSTANCE_ID", instanceId) }
            // The block runs after the id is set, so it can add further extras or overwrite
            // "INSTANCE_ID".
            block(intent)
            // The instance id is the request code. Intent matching ignores extras, so two calls
            // with the same action and instance id share one PendingIntent. FLAG_UPDATE_CURRENT
            // then replaces the extras from the earlier call with those of the later one.
            // FLAG_IMMUTABLE is added only on API 23 and above.
            val pendingIntent: PendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    instanceId,
                    intent,
                    if (Util.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    else PendingIntent.FLAG_UPDATE_CURRENT
                )
            // Returns a Builder rather than a built Action, so callers can still add extras or
            // options before calling build.
            return NotificationCompat.Action.Builder(
                drawableRes,
                title,
                pendingIntent
            )
        }
    }

    /**
     * Receives the action names in notification order and returns indices into that list for the
     * compact view.
     */
    interface CustomActionIndicesForCompactView {
        fun getActionIndicesForCompactView(
            actionNames: List<String>,
            player: Player
        ): IntArray
    }

    /**
     * Null means no override is set, and getActionIndicesForCompactView falls back to the base
     * implementation.
     */
    private var customActionIndicesForCompactView: CustomActionIndicesForCompactView? = null

    fun setCustomActionIndicesForCompactView(listener: CustomActionIndicesForCompactView?) {
        customActionIndicesForCompactView = listener
    }

    override fun getActionIndicesForCompactView(
        actionNames: List<String>,
        player: Player
    ): IntArray {
        // Because the interface returns a non-null IntArray, the elvis fallback runs only when no
        // listener is set. Otherwise the listener's result is used as-is, with no check that the
        // indices lie within actionNames.
        return customActionIndicesForCompactView?.getActionIndicesForCompactView(
            actionNames,
            player
        ) ?: super.getActionIndicesForCompactView(actionNames, player)
    }

    /** A builder for [PlayerNotificationManager] instances.  */
    open class Builder(
        context: Context,
        notificationId: Int,
        channelId: String,
    ) : PlayerNotificationManager.Builder(context, notificationId, channelId) {

        /** Builds and returns a [PlayerNotificationManager] with the specified builder values.  */
        override fun build(): ExoPlayerNotificationManager {
            // A zero channel name resource means no channel is created here.
            if (channelNameResourceId != 0) {
                NotificationUtil.createNotificationChannel(
                    context,
                    channelId,
                    channelNameResourceId,
                    channelDescriptionResourceId,
                    channelImportance
                )
            }
            // Builds this subclass from the base builder's stored values, in the same order as the
            // constructor parameters, so the compact-view hook is available on the result.
            return ExoPlayerNotificationManager(
                context,
                channelId,
                notificationId,
                mediaDescriptionAdapter,
                notificationListener,
                customActionReceiver,
                smallIconResourceId,
                playActionIconResourceId,
                pauseActionIconResourceId,
                stopActionIconResourceId,
                rewindActionIconResourceId,
                fastForwardActionIconResourceId,
                previousActionIconResourceId,
                nextActionIconResourceId,
                groupKey
            )
        }
    }
}
