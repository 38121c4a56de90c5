package io.gitee.kotle.player.iplayer.impl.exo

import com.google.android.exoplayer2.Player

/**
 * ExoPlayer的监听, 所有回调都有默认实现
 */
interface DefaultPlayerListener : Player.Listener
