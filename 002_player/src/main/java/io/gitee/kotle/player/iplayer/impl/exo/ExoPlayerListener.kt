/*
 * Fixes the generic player listener to MediaItem media and ExoPlayerModel models.
 */
package io.gitee.kotle.player.iplayer.impl.exo

import com.google.android.exoplayer2.MediaItem
import io.gitee.kotle.player.iplayer.IPlayer

interface ExoPlayerListener<Model : ExoPlayerModel> : IPlayer.IListener<MediaItem, Model>
