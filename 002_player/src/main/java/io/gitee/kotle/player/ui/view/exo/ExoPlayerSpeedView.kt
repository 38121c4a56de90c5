/*
 * Shows the player's current playback speed as text and, when tapped, opens a dialog to pick a new
 * speed from a fixed list. The label is set when the config is created and again on each speed
 * change. While the dialog is open, the config's singleTapConfirmed value is held at null, and it
 * is set back to true when the dialog closes.
 */
package io.gitee.kotle.player.ui.view.exo

import android.content.Context
import android.util.AttributeSet

import com.google.android.exoplayer2.MediaItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import io.gitee.kotle.android.utils.onClick
import io.gitee.kotle.android.widget.BaseTextView
import io.gitee.kotle.player.iplayer.IPlayer
import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel

class ExoPlayerSpeedView : BaseTextView, IExoPlayerView {
    /**
     * Dialog item indexes map straight onto this list, so choosing the third item sets the speed
     * to 2f.
     */
    internal val speedList: List<Float> = mutableListOf(1f, 1.5f, 2f, 3f, 5f)

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
    }

    override fun onPlayerViewConfigCreated(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigCreated(player, config)
        // Sets the label from the player's current speed right away instead of waiting for a
        // change.
        onSpeedChange(player, player.playerSpeed)
        onClick {
            // The dismiss listener resets this to true whether the dialog closes through a list
            // item or the cancel button.
            config.singleTapConfirmed.value = null
            MaterialAlertDialogBuilder(it.context).setTitle("选择倍速").setItems(speedList.map { it.toString() }
                .toTypedArray()) { _, which -> player.playerSpeed = speedList[which] }
                .setCancelable(false).setPositiveButton(android.R.string.cancel, null)
                .setOnDismissListener {
                    config.singleTapConfirmed.value = true
                }.show()
        }
    }

    override fun onSpeedChange(player: IPlayer<MediaItem, ExoPlayerModel>, speed: Float) {
        super.onSpeedChange(player, speed)
        // Float.toString shows whole speeds with a decimal, for example 2f as "2.0".
        text = speed.toString()
    }

    override fun onPlayerViewConfigDestroyed(
        player: IPlayer<MediaItem, ExoPlayerModel>,
        config: ExoPlayerViewConfig<ExoPlayerModel>
    ) {
        super.onPlayerViewConfigDestroyed(player, config)
    }

    override fun needPlayerListener(): Boolean {
        return true
    }
}
