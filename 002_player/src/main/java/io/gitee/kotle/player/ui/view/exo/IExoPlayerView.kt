/*
 * Fixes the generic player view contract to MediaItem, ExoPlayerModel and its matching view config
 * type.
 */
package io.gitee.kotle.player.ui.view.exo

import io.gitee.kotle.player.ui.IPlayerView

import com.google.android.exoplayer2.MediaItem

import io.gitee.kotle.player.iplayer.impl.exo.ExoPlayerModel

interface IExoPlayerView: IPlayerView<MediaItem,ExoPlayerModel,ExoPlayerViewConfig<ExoPlayerModel>>{
}
