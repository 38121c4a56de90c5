/*
 * Enum mirror of the four playback states, with UN_KNOW as a fallback value.
 */
package io.gitee.kotle.player.iplayer

/**
 * 播放器状态, 对应ExoPlayer的Player.STATE_*
 */
enum class PlayerPlaybackState {
    STATE_IDLE,
    STATE_BUFFERING,
    STATE_READY,
    STATE_ENDED,
    UN_KNOW
}
