/*
 * Marker type binding the player's model abstraction to ExoPlayer's MediaItem.
 */
package io.gitee.kotle.player.iplayer.impl.exo

import com.google.android.exoplayer2.MediaItem
import io.gitee.kotle.player.iplayer.IPlayer

interface ExoPlayerModel : IPlayer.IModel<MediaItem>
